/*
 * Runs the app's server jobs end to end against a local VendorServer that each test starts, points
 * the app at and stops afterwards. The jobs are the start-up guest login and its game list, a
 * refused login's message, a newer request cancelling an older one, the game zone download and the
 * update check. Tests drive the app's own classes under Robolectric and poll app state with
 * AppHost.until instead of sleeping, giving up after ten seconds per wait.
 */
package com.galterex.aiwi.HttpDownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;
import com.galterex.aiwi.AsyncTask.DownloadGameZoneInfoTask;
import com.galterex.aiwi.R;
import com.galterex.aiwi.UI.data.GameItem;
import com.galterex.aiwi.UI.data.UserData;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;
import com.galterex.aiwi.updater.APKUpdater;
import host.AppHost;
import host.VendorServer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's jobs against the vendor's servers (the stand-in VendorServer), through its own classes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VendorServerTest {
	private VendorServer server;

	@Before
	public void startServer() throws Exception {
		// The server is started and the app pointed at it before any app code runs in the test.
		server = VendorServer.start();
		server.pointApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void startUpGuestLoginTakesTheServersGameList() {
		startMainAfterGuestLogin();
		List<GameItem> games = GlobalInfo.getInstance().m_lstAllGame;
		// The server's list holds six games; the first allows two players and the fourth does not.
		assertEquals(6, games.size());
		// A guest login fills the game list but leaves IsLoginSuccess false.
		assertFalse(GlobalInfo.getInstance().clsUserData.IsLoginSuccess);
		assertTrue(games.get(0).IsSupport2P);
		assertFalse(games.get(3).IsSupport2P);
	}

	@Test
	public void wrongPasswordShowsTheMessageOfItsErrorCode() {
		main app = startMainAfterGuestLogin();
		// The login screen is the ViewUserAccount activity inside the account tab group's own
		// LocalActivityManager.
		Activity account = ((ActivityGroup) app.getLocalActivityManager().getActivity("aiwiAccount"))
				.getLocalActivityManager().getActivity("ViewUserAccount");
		((EditText) account.findViewById(R.id.txtID)).setText("demo");
		((EditText) account.findViewById(R.id.txtPassword)).setText("wrong");
		account.findViewById(R.id.btnLogin).performClick();
		TextView message = (TextView) account.findViewById(R.id.lblMessage);
		String refused = account.getString(R.string.viewuseraccount_error_257);
		// The reply comes asynchronously, so the label is polled until it shows error 257's
		// message.
		waitFor(() -> message.getText().toString().equals(refused));
		assertFalse(GlobalInfo.getInstance().clsUserData.IsLoginSuccess);
		// A refused login leaves no password in the user data.
		assertEquals("", GlobalInfo.getInstance().clsUserData.Password);
	}

	@Test
	public void aNewRequestStopsTheOneInFlightWhichAnswersNothing() {
		aiwi.InitAIWIValue(RuntimeEnvironment.getApplication());
		GlobalInfo.getInstance().clsUserData = new UserData();
		List<String> replies = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				replies.add(msg.getData().getString("LoginData"));
			}
		};
		HTTPLogin login = HTTPLogin.getInstance();
		login.LoginGuest(handler);
		// Sent right after the guest login, while that one is still in flight.
		login.LoginUser("demo", "wrong", handler);
		waitFor(() -> !replies.isEmpty());
		// Another 500 ms after the first reply gives a late answer to the stopped guest request
		// time to show up as a second entry.
		AppHost.loop(500);
		assertEquals(1, replies.size());
		// The one reply is the user login's refusal, not the guest login's game list.
		assertTrue(replies.get(0).contains("ErrorCode=257"));
	}

	@Test
	public void gameZoneInfoAndPicturesAreDownloadedIntoTheAppsFiles() {
		Application app = RuntimeEnvironment.getApplication();
		aiwi.InitAIWIValue(app);
		// The default game list gives the task the games whose versions it updates.
		GlobalInfo.getInstance().m_lstAllGame = aiwi.getDefaultAllGameItem(app);
		new DownloadGameZoneInfoTask(aiwi.PATH_APP_FILES, aiwi.GAME_ZONE_INFO_FILENAME)
				.execute(aiwi.BASE_URL_GAME_APK + aiwi.OEM_CODE + "/" + aiwi.GAME_ZONE_INFO_FILENAME);
		File picture = new File(app.getFilesDir(), aiwi.FOLDER_NAME_GAME_ZONE_PIC + "/A00000126.png");
		// The game's picture file appearing is the sign the task has got through its work.
		waitFor(picture::isFile);
		GameItem jetSki = GlobalInfo.getInstance().m_lstAllGame.get(1);
		// The second game takes version code 1 and name "1.0" from the downloaded info.
		assertEquals(1, jetSki.LastVerCode);
		assertEquals("1.0", jetSki.LastVerName);
	}

	@Test
	public void updateCheckOffersTheServersNewerVersion() {
		Application app = RuntimeEnvironment.getApplication();
		aiwi.InitAIWIValue(app);
		APKUpdater updater = new APKUpdater(app);
		// The check runs on the test thread and asks the server directly.
		assertTrue(updater.IsHasNewVersion());
		// The dialog text carries the server's version string.
		assertTrue(updater.GetUpdateDlgDesc().contains("1.1(029)"));
	}

	/** Starts main as the TV does and waits until its start-up guest login got the server's game list. */
	private static main startMainAfterGuestLogin() {
		// Clearing the list makes ViewUserAccount fill in the defaults again, so the wait below
		// cannot be met by a list left over from an earlier test.
		GlobalInfo.getInstance().m_lstAllGame = null; // ViewUserAccount fills in the defaults again
		main app = AppHost.startMain(null);
		// The first game's description is the server's, not the default's, so the login reply has
		// been applied.
		waitFor(() -> "Box against the computer or a friend.".equals(GlobalInfo.getInstance().m_lstAllGame.get(0).GameDesc));
		return app;
	}

	private static void waitFor(BooleanSupplier done) {
		// until returns false when the time runs out, and the assert then fails the test.
		assertTrue(AppHost.until(done, 10000));
	}
}

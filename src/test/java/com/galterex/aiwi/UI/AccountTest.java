/*
 * Drives the account tab's screens through main against a local VendorServer with two known users.
 * It covers start-up login of a saved user, login and register errors, login later and the
 * screen's options, user info and logout, changing details and password, purchase history, serial
 * number, device deletion and re-login. Helpers find the screen the account group shows by
 * matching decor views, fill in fields, click, then poll until a reply changes the screen or a
 * label. Each test starts its own server and stops it afterwards.
 */
package com.galterex.aiwi.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.galterex.aiwi.R;
import com.galterex.aiwi.UI.data.GameItem;
import com.galterex.aiwi.UI.data.UserData;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.file.FileManager;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;
import com.galterex.aiwi.security.AIWISecurity;
import com.lanvezo.ott.aidl.IAidlOttCService;
import com.lanvezo.ott.aidl.OttResult;
import com.lanvezo.ott.framework.services.UserService;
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
import org.robolectric.shadows.ShadowToast;

// The account screens as GroupAccount starts them (its menu button is hidden for OEM 029), against
// the vendor stand-in: users demo/demo1234 and gina/gina5678 (stubs/data/account.txt).
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AccountTest {
	private VendorServer server;
	private main app;

	@Before
	public void startServer() throws Exception {
		server = VendorServer.start();
		server.pointApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void waitFor(BooleanSupplier condition) {
		// A ten-second limit, and the test fails with "timed out" when it is reached.
		assertTrue("timed out", AppHost.until(condition, 10000));
	}

	/** The screen the account tab group shows. */
	static Activity child(main app) {
		// The account group's own activity manager holds one activity per screen, keyed by its
		// class's simple name.
		TabGroupActivity group = (TabGroupActivity) app.getLocalActivityManager().getActivity("aiwiAccount");
		View shown = ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
		for (Class<?> screen : new Class<?>[] {ViewUserAccount.class, ViewUserInfo.class, ViewUserModifyInfo.class,
				ViewUserModifyPassword.class, ViewUserPurchaseHistory.class, ViewUserSerial.class, ViewUserDevices.class}) {
			Activity activity = group.getLocalActivityManager().getActivity(screen.getSimpleName());
			// The shown screen is the one whose decor view is the content's first child; null
			// comes back when none match.
			if (activity != null && activity.getWindow().getDecorView() == shown) {
				return activity;
			}
		}
		return null;
	}

	private Activity child() {
		return child(app);
	}

	/** Starts main with no saved user and waits until the start-up guest login is answered (and saved). */
	private void startAsGuest() {
		app = AppHost.startMain(null);
		// The guest login's reply is taken as applied once its file has been saved.
		waitFor(() -> new File(aiwi.PATH_APP_FILES, aiwi.ALL_GAME_ITEM_FILENAME).exists());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private Activity login(String id, String password) {
		Activity screen = child();
		type(screen, R.id.txtID, id);
		type(screen, R.id.txtPassword, password);
		// Polls until the info screen replaces the login screen, so a refused login times out the
		// test.
		screen.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> child() instanceof ViewUserInfo);
		return child();
	}

	/** Clicks a button of the user info screen and returns the screen it opens. */
	private Activity open(int button) {
		Activity info = child();
		info.findViewById(button).performClick();
		// Opening a screen takes effect at once, so no wait is needed.
		assertTrue(child() != info);
		return child();
	}

	private void waitForText(Activity screen, int id, String text) {
		waitFor(() -> text(screen, id).equals(text));
	}

	@Test
	public void startUpLogsInTheSavedUserAndTheAccountButtonShowsIt() {
		UserData saved = new UserData();
		saved.UserID = "demo";
		saved.Password = "demo1234";
		// The save below writes under PATH_APP_FILES, so it is set to the app's files folder
		// before main starts.
		aiwi.PATH_APP_FILES = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		GlobalInfo.getInstance().m_lstAllGame = new ArrayList<GameItem>();
		// Saves the user in the same encrypted file main reads at start.
		aiwi.SaveUserDataAndAllGameItem(saved);
		app = AppHost.startMain(null);
		waitFor(() -> child() instanceof ViewUserInfo);
		assertTrue(GlobalInfo.getInstance().clsUserData.IsLoginSuccess);
		assertEquals("demo", text(child(), R.id.lblID));
		ImageButton account = (ImageButton) app.findViewById(R.id.btnAccount);
		// The account button changes to its other image once a user is logged in.
		assertEquals(R.drawable.aiwi_flagbtn_01b, shadowOf(account.getDrawable()).getCreatedFromResId());
		// The empty saved list is replaced by the server's six games.
		assertEquals(6, GlobalInfo.getInstance().m_lstAllGame.size());
		waitFor(() -> new File(aiwi.PATH_APP_FILES, aiwi.GAME_ZONE_INFO_FILENAME).exists());
	}

	@Test
	public void theSignInServiceAnswersThroughItsLatestConnection() {
		// The first connection's getProfile throws. A new connection with a null binder must then
		// answer an empty user ID, so the answer comes from the newest connection, not the one
		// that fails.
		UserService.getInstance(new IAidlOttCService() {
			public OttResult getProfile() throws RemoteException {
				throw new DeadObjectException();
			}
		});
		assertEquals("", UserService.getInstance(IAidlOttCService.Stub.asInterface(null)).getUserID());
	}

	@Test
	public void loginScreenLogsInOrSaysWhyNot() throws Exception {
		startAsGuest();
		Activity screen = child();
		screen.findViewById(R.id.btnLogin).performClick();
		// Empty fields are refused on the screen itself, so the message is there without waiting.
		assertEquals(app.getString(R.string.viewuseraccount_id_password_empty), text(screen, R.id.lblMessage));

		type(screen, R.id.txtID, "demo");
		type(screen, R.id.txtPassword, "wrong");
		screen.findViewById(R.id.btnLogin).performClick();
		// The server refuses the wrong password, and the label shows error 257's message.
		waitForText(screen, R.id.lblMessage, app.getString(R.string.viewuseraccount_error_257));

		// With the server down the login fails with the general message, and a new server must be
		// pointed at again before the next login.
		server.stop();
		screen.findViewById(R.id.btnLogin).performClick();
		waitForText(screen, R.id.lblMessage, app.getString(R.string.viewuseraccount_login_fail));
		server = VendorServer.start();
		server.pointApp();

		Activity info = login("demo", "demo1234");
		assertEquals("demo", text(info, R.id.lblID));
		assertTrue(GlobalInfo.getInstance().clsUserData.IsLoginSuccess);
		// A toast confirms the successful login.
		assertEquals(app.getString(R.string.viewuseraccount_login_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerTakesANewIdAndLogsItIn() {
		startAsGuest();
		Activity screen = child();
		type(screen, R.id.txtID, "demo");
		type(screen, R.id.txtPassword, "new-pass");
		screen.findViewById(R.id.btnNewUser).performClick();
		// Registering an id that is already taken shows error 250's message.
		waitForText(screen, R.id.lblMessage, app.getString(R.string.viewuseraccount_error_250));

		type(screen, R.id.txtID, "newcomer");
		type(screen, R.id.txtPassword, "new-pass");
		screen.findViewById(R.id.btnNewUser).performClick();
		waitFor(() -> child() instanceof ViewUserInfo);
		assertEquals("newcomer", text(child(), R.id.lblID));
		// The new user's password is kept in the user data after registering.
		assertEquals("new-pass", GlobalInfo.getInstance().clsUserData.Password);
	}

	@Test
	public void loginLaterGoesToTheGameZoneAndTheOptionsApply() {
		startAsGuest();
		View account = app.findViewById(R.id.btnAccount);
		// Calling main's onClick directly switches to the account tab.
		app.onClick(account);
		FrameLayout content = (FrameLayout) app.findViewById(R.id.contentFrame);
		assertSame(app.getLocalActivityManager().getActivity("aiwiAccount").getWindow().getDecorView(), content.getChildAt(0));
		Activity screen = child();

		screen.findViewById(R.id.chkShowPassword).performClick();
		EditText password = (EditText) screen.findViewById(R.id.txtPassword);
		// Ticking show-password removes the masking, and unticking puts a
		// PasswordTransformationMethod back.
		assertNull(password.getTransformationMethod());
		screen.findViewById(R.id.chkShowPassword).performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		// Login later shows the game tab again.
		screen.findViewById(R.id.btnLoginLater).performClick();
		assertSame(app.getLocalActivityManager().getActivity("aiwiGames").getWindow().getDecorView(), content.getChildAt(0));
		assertEquals(View.VISIBLE, app.findViewById(R.id.txtGame).getVisibility());

		// Without auto login, the user saved by this login is not logged in at the next start.
		screen.findViewById(R.id.chkAutoLogin).performClick();
		// The preference is saved as soon as the box is clicked.
		assertFalse(aiwi.GetBooleanPreferences(app, "AutoLogin"));
		login("demo", "demo1234");
		main restarted = AppHost.startMain(null);
		// The restarted main sets the user asynchronously, so the empty UserID is polled for.
		waitFor(() -> GlobalInfo.getInstance().clsUserData.UserID.isEmpty());
		assertFalse(GlobalInfo.getInstance().clsUserData.IsLoginSuccess);
		assertTrue(child(restarted) instanceof ViewUserAccount);
	}

	@Test
	public void userInfoShowsTheUserAndLogoutReturnsToTheLoginScreenAsGuest() {
		startAsGuest();
		Activity info = login("gina", "gina5678");
		assertEquals("Gina", text(info, R.id.lblFirstName));
		assertEquals("Player", text(info, R.id.lblLastName));
		assertEquals("gina", text(info, R.id.lblID));
		assertEquals("F", text(info, R.id.lblSex));
		assertEquals("1995/06/15", text(info, R.id.lblBirthday));
		assertEquals("500", text(info, R.id.lblAWIMoney));
		// These values come from the server's record for this user.
		assertEquals(app.getString(R.string.user_info_aiwi_month_yes), text(info, R.id.lblAWIMonth));

		info.findViewById(R.id.btnLogout).performClick();
		// Logout returns to the login screen at once, while the user data is cleared
		// asynchronously.
		assertTrue(child() instanceof ViewUserAccount);
		UserData user = GlobalInfo.getInstance().clsUserData;
		assertFalse(user.IsLoginSuccess);
		// The user ID is emptied when logout's guest login completes.
		waitFor(() -> user.UserID.isEmpty());
		// Logout made every game 1P; the guest login's reply gives King of Boxing its 2P again.
		waitFor(() -> aiwi.GetGameItemByID("A00000102").IsSupport2P);
	}

	@Test
	public void modifyInfoChecksThePasswordSendsTheDetailsAndReturns() {
		startAsGuest();
		login("demo", "demo1234");
		Activity modify = open(R.id.btnModifyUserInfo);
		assertEquals("Demo", text(modify, R.id.txtFirstName));
		type(modify, R.id.txtFirstName, "Dora");
		type(modify, R.id.txtPassword, "wrong");
		modify.findViewById(R.id.btnInfoSubmit).performClick();
		// The password is checked on the screen before anything is sent, so the message is there
		// without waiting.
		assertEquals(app.getString(R.string.user_modify_info_error_password), text(modify, R.id.lblMessage));
		type(modify, R.id.txtPassword, "demo1234");
		// Month 13 is rejected as a birthday on the screen itself.
		type(modify, R.id.txtMonth, "13");
		modify.findViewById(R.id.btnInfoSubmit).performClick();
		assertEquals(app.getString(R.string.user_modify_info_error_birthday), text(modify, R.id.lblMessage));

		type(modify, R.id.txtMonth, "06");
		modify.findViewById(R.id.btnInfoSubmit).performClick();
		// After the server accepts, the info screen comes back showing the new first name.
		waitFor(() -> child() instanceof ViewUserInfo);
		assertEquals("Dora", text(child(), R.id.lblFirstName));
		assertEquals(app.getString(R.string.user_modify_info_success_modify), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modifyPasswordChecksTheOldOneAndSavesTheNewOne() {
		startAsGuest();
		login("demo", "demo1234");
		Activity modify = open(R.id.btnModifyPassword);
		type(modify, R.id.txtOldPassword, "wrong");
		// The old password is checked on the screen, without a request.
		modify.findViewById(R.id.btnPasswordSubmit).performClick();
		assertEquals(app.getString(R.string.user_modify_password_error_old_password), text(modify, R.id.lblMessage));

		type(modify, R.id.txtOldPassword, "demo1234");
		type(modify, R.id.txtNewPassword, "demo5678");
		// The two new passwords differ by one character, so they are refused as not matching.
		type(modify, R.id.txtNewPasswordAgain, "demo567");
		modify.findViewById(R.id.btnPasswordSubmit).performClick();
		assertEquals(app.getString(R.string.user_modify_password_error_input_password), text(modify, R.id.lblMessage));

		type(modify, R.id.txtNewPasswordAgain, "demo5678");
		modify.findViewById(R.id.btnPasswordSubmit).performClick();
		waitFor(() -> child() instanceof ViewUserInfo);
		assertEquals(app.getString(R.string.user_modify_password_success_modify), ShadowToast.getTextOfLatestToast());
		UserData saved = new UserData();
		// Decrypts the saved file with ENCRYPT_KEY and parses it, to show that the new password
		// was saved.
		aiwi.ParseFileAllGameItem(AIWISecurity.StringDecrypt(aiwi.ENCRYPT_KEY,
				FileManager.ReadUTF8File(aiwi.PATH_APP_FILES + "/" + aiwi.ALL_GAME_ITEM_FILENAME)), saved);
		assertEquals("demo5678", saved.Password);
	}

	@Test
	public void purchaseHistoryFillsTheTableFromTheReply() {
		startAsGuest();
		login("gina", "gina5678");
		Activity history = open(R.id.btnPurchaseHistory);
		TableLayout table = (TableLayout) history.findViewById(R.id.tableHistory);
		// A header row plus this user's single purchase makes two rows once the reply has filled
		// the table.
		waitFor(() -> table.getChildCount() == 2);
		TableRow row = (TableRow) table.getChildAt(1);
		assertEquals("2013/06/12", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("Jet Ski", ((TextView) row.getChildAt(1)).getText().toString());
		assertEquals("200", ((TextView) row.getChildAt(2)).getText().toString());
		assertEquals("AIWI Money", ((TextView) row.getChildAt(3)).getText().toString());
		history.findViewById(R.id.btnHistoryExit).performClick();
		assertTrue(child() instanceof ViewUserInfo);
	}

	@Test
	public void serialNumberNeedsFourPartsAndTheServerRefusesIt() {
		startAsGuest();
		login("demo", "demo1234");
		Activity serial = open(R.id.btnSerialNo);
		type(serial, R.id.txtSerial_1, "AAAA");
		type(serial, R.id.txtSerial_2, "BBBB");
		type(serial, R.id.txtSerial_3, "CCCC");
		serial.findViewById(R.id.btnSerialSubmit).performClick();
		// Three of the four parts are filled, so the screen refuses it without sending.
		assertEquals(app.getString(R.string.user_serial_error_serial_not_full), text(serial, R.id.lblMessage));

		type(serial, R.id.txtSerial_4, "DDDD");
		serial.findViewById(R.id.btnSerialSubmit).performClick();
		// With all four parts filled the serial number is sent, and the server refuses it.
		waitForText(serial, R.id.lblMessage, app.getString(R.string.user_serial_error_modify));
		serial.findViewById(R.id.btnSerialExit).performClick();
		assertTrue(child() instanceof ViewUserInfo);
	}

	@Test
	public void myDevicesListsTheUsersDevicesAndDeletesOne() {
		startAsGuest();
		login("gina", "gina5678");
		Activity devices = open(R.id.btnMyDevice);
		assertEquals("Gina's phone", text(devices, R.id.lblDeviceName_1));
		assertEquals("pad-02", text(devices, R.id.lblDeviceUDID_2));
		// This user has two devices, so the third slot's delete button is hidden.
		assertEquals(View.INVISIBLE, devices.findViewById(R.id.btnDelete_3).getVisibility());

		devices.findViewById(R.id.btnDelete_1).performClick();
		// After the first device is deleted, the second moves up into the first slot.
		waitForText(devices, R.id.lblDeviceUDID_1, "pad-02");
		assertEquals(View.INVISIBLE, devices.findViewById(R.id.btnDelete_2).getVisibility());
		// Devices are kept as the id and name joined by "####"; only the remaining device is left.
		assertEquals("pad-02####Living room pad", GlobalInfo.getInstance().clsUserData.UDIDs);
		assertEquals(app.getString(R.string.user_modify_devices_success_delete), ShadowToast.getTextOfLatestToast());
		devices.findViewById(R.id.btnDevicesExit).performClick();
		assertTrue(child() instanceof ViewUserInfo);
	}

	@Test
	public void reLoginFetchesTheUserAgainAndItsSavedFileLoadsBack() {
		startAsGuest();
		Activity info = login("gina", "gina5678");
		// The monthly pass ends on the server (the user is set up afresh there).
		server.addUser("gina", "gina5678");
		// Fetches the user from the server again and updates the info screen that is still shown.
		aiwi.ReLogin();
		waitForText(info, R.id.lblAWIMonth, app.getString(R.string.user_info_aiwi_month_no));
		assertEquals("0", text(info, R.id.lblAWIMoney));
		assertTrue(GlobalInfo.getInstance().clsUserData.IsLoginSuccess);

		List<GameItem> games = GlobalInfo.getInstance().m_lstAllGame;
		String before = "";
		for (GameItem game : games) {
			before += game.GameID + game.IsSupport2P + game.LastVerCode + " ";
		}
		UserData loaded = new UserData();
		// Parsing returns 0 on success, and reading the file back must leave the game list in
		// memory as it was.
		assertEquals(0, aiwi.ParseFileAllGameItem(AIWISecurity.StringDecrypt(aiwi.ENCRYPT_KEY,
				FileManager.ReadUTF8File(aiwi.PATH_APP_FILES + "/" + aiwi.ALL_GAME_ITEM_FILENAME)), loaded));
		String after = "";
		for (GameItem game : games) {
			after += game.GameID + game.IsSupport2P + game.LastVerCode + " ";
		}
		assertEquals("gina", loaded.UserID);
		assertEquals("gina5678", loaded.Password);
		assertEquals(before, after);
	}
}

/*
 * Checks main's own jobs under Robolectric on a 1280x720 landscape screen. These are tab switching
 * by focus, click and touch, back navigation and the exit dialog, the welcome dialog's preference,
 * copying bundled files and removing leftover APKs, the update offer and its signature check, and
 * the home-screen widget's buttons. Each test starts a VendorServer, points the app at it and
 * resets the gallery's handler, so that main publishes a new one. Dialogs are found by polling
 * Robolectric's list of shown dialogs for one whose context unwraps to the given activity.
 */
package com.galterex.aiwi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import com.galterex.aiwi.UI.TabGroupActivity;
import com.galterex.aiwi.UI.ViewGameDetail;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.common.widgetProvider;
import com.galterex.aiwi.info.GlobalInfo;
import host.AppHost;
import host.VendorServer;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainJobsTest {
	private VendorServer server;

	@Before
	public void pointAppAtServer() throws Exception {
		server = VendorServer.start();
		server.pointApp();
		// as in a fresh process: the gallery publishes its handler only while none is set
		GlobalInfo.getInstance().handlerOfGameGallery = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Polls until a dialog of owner that matches is showing; null after ms. */
	private static Dialog await(Activity owner, Predicate<Dialog> what, long ms) {
		// The deadline is on the wall clock, and do-while makes at least one pass even when ms is
		// 0.
		long end = System.currentTimeMillis() + ms;
		do {
			// The looper runs first, so a dialog posted by the app gets the chance to show.
			AppHost.loop(50);
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// Searched newest first, so the latest matching dialog wins while earlier ones still
			// show.
			for (int i = shown.size() - 1; i >= 0; i--) {
				Dialog d = shown.get(i);
				Context c = d.getContext();
				// A dialog's context can wrap the activity, so base contexts are unwrapped until
				// the owner or a non-wrapper is reached.
				while (c != owner && c instanceof ContextWrapper)
					c = ((ContextWrapper) c).getBaseContext();
				if (c == owner && d.isShowing() && what.test(d))
					return d;
			}
		} while (System.currentTimeMillis() < end);
		return null;
	}

	private static Predicate<Dialog> saying(String text) {
		// String.valueOf turns a null message into "null" instead of throwing.
		return d -> d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text);
	}

	private static void assertTab(main app, String activityId, int labelId, int buttonId, int highlightId) {
		FrameLayout content = (FrameLayout) app.findViewById(R.id.contentFrame);
		// Exactly one child: the selected tab's window replaces the previous one instead of
		// sitting beside it.
		assertEquals(1, content.getChildCount());
		assertSame(app.getLocalActivityManager().getActivity(activityId).getWindow().getDecorView(), content.getChildAt(0));
		assertEquals(View.VISIBLE, app.findViewById(labelId).getVisibility());
		// Only the game and device labels exist, and selecting one hides the other.
		int other = labelId == R.id.txtGame ? R.id.txtDevice : R.id.txtGame;
		assertEquals(View.INVISIBLE, app.findViewById(other).getVisibility());
		ImageButton button = (ImageButton) app.findViewById(buttonId);
		// The resource id the button's drawable came from tells which image, highlighted or not,
		// is shown.
		assertEquals(highlightId, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void focusClickAndTouchSwitchTabs() {
		main app = AppHost.startMain(null);
		AppHost.loop(100);
		// These five buttons are hidden, leaving only the game and device tabs.
		for (int id : new int[] { R.id.btnAccount, R.id.btnWelcome, R.id.btnMarket, R.id.btnNews, R.id.btnAbout })
			assertEquals(View.INVISIBLE, app.findViewById(id).getVisibility());

		// Focus alone, with no click, selects the device tab.
		assertTrue(app.findViewById(R.id.btnMyDevice).requestFocus());
		assertTab(app, "aiwiDevice", R.id.txtDevice, R.id.btnMyDevice, R.drawable.aiwi_flagbtn_02a);
		// The game button falls back to its other image once it is no longer selected.
		assertEquals(R.drawable.aiwi_flagbtn_04b, shadowOf(((ImageButton) app.findViewById(R.id.btnGame)).getDrawable()).getCreatedFromResId());

		assertTrue(app.findViewById(R.id.btnGame).performClick());
		assertTab(app, "aiwiGames", R.id.txtGame, R.id.btnGame, R.drawable.aiwi_flagbtn_04a);

		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent: a touch down on the button is enough to switch tabs.
		app.findViewById(R.id.btnMyDevice).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertTab(app, "aiwiDevice", R.id.txtDevice, R.id.btnMyDevice, R.drawable.aiwi_flagbtn_02a);
	}

	@Test
	public void backReturnsToTheFirstScreenThenAsksBeforeExit() {
		main app = AppHost.startMain(null);
		// Gives the gallery time to publish its handler to GlobalInfo.
		AppHost.loop(200);
		// main's connection handler opens a game's detail on the game tab this way.
		Message m = new Message();
		Bundle b = new Bundle();
		b.putString("GameID", "A00000102");
		m.setData(b);
		// obj holds the message type, and the data carries the game id that the detail screen's
		// activity is registered under.
		m.obj = aiwi.HandlerType.MSG_NOFITY_PLAY_GAME_GAMEZONE;
		GlobalInfo.getInstance().handlerOfGameGallery.sendMessage(m);
		AppHost.loop(200);
		TabGroupActivity games = (TabGroupActivity) app.getLocalActivityManager().getActivity("aiwiGames");
		ViewGroup shown = (ViewGroup) games.findViewById(android.R.id.content);
		// The detail activity is registered under the game id.
		Activity detail = games.getLocalActivityManager().getActivity("A00000102");
		assertTrue(detail instanceof ViewGameDetail);
		assertSame(detail.getWindow().getDecorView(), shown.getChildAt(0));

		// The first back closes the detail, removes it from the group and shows the gallery again.
		app.onBackPressed();
		AppHost.loop(100);
		assertNull(games.getLocalActivityManager().getActivity("A00000102"));
		shown = (ViewGroup) games.findViewById(android.R.id.content);
		assertSame(games.getLocalActivityManager().getActivity("ViewGameGallery").getWindow().getDecorView(), shown.getChildAt(0));

		// On the first screen, back asks before exiting instead of finishing.
		app.onBackPressed();
		AlertDialog exit = (AlertDialog) await(app, saying(app.getString(R.string.app_exit_content)), 100);
		assertEquals(app.getString(R.string.app_exit_title), shadowOf(exit).getTitle());
		assertEquals("Yes", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// No closes the dialog and keeps the app running; Yes below finishes it.
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppHost.loop(50);
		assertFalse(exit.isShowing());
		assertFalse(app.isFinishing());

		app.onBackPressed();
		exit = (AlertDialog) await(app, saying(app.getString(R.string.app_exit_content)), 100);
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.loop(50);
		assertTrue(app.isFinishing());
	}

	@Test
	public void welcomeShowsUntilItsBoxIsTicked() {
		main app = AppHost.startMain(null);
		// Allows up to 5 s for the start-up work to show the welcome dialog.
		Dialog welcome = await(app, d -> d.findViewById(R.id.chkShowWelcome) != null, 5000);
		assertNotNull(welcome);
		welcome.findViewById(R.id.chkShowWelcome).performClick();
		// Ticking the box saves false under "ShowWelcome" at once, before the dialog is closed.
		assertFalse(aiwi.GetBooleanPreferences(app, "ShowWelcome"));
		welcome.findViewById(R.id.btnClose).performClick();
		assertFalse(welcome.isShowing());

		main again = AppHost.startMain(null);
		// A second main reads the saved preference and shows no welcome within 1.5 s.
		assertNull(await(again, d -> d.findViewById(R.id.chkShowWelcome) != null, 1500));
	}

	@Test
	public void firstStartCopiesBundledFilesAndRemovesLeftoverApks() throws Exception {
		Application ctx = RuntimeEnvironment.getApplication();
		File files = ctx.getFilesDir();
		// External storage reads as mounted, so the clean-up also reaches the APK there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sdApk = new File(Environment.getExternalStorageDirectory(), "aiwi/old.apk");
		File nestedApk = new File(files, "A00000126/old.apk");
		// Leftover APKs go in three places: the top of the files folder, a game's folder and the
		// aiwi folder on external storage.
		for (File f : new File[] { new File(files, "old.apk"), nestedApk, sdApk }) {
			f.getParentFile().mkdirs();
			assertTrue(f.createNewFile());
		}
		AppHost.startMain(null);
		File last = new File(files, "A00000149/aiwi_baseball_yes.png");
		// Copying runs asynchronously, and this picture is waited for as the last file copied, for
		// up to 20 s, then 200 ms more.
		for (long end = System.currentTimeMillis() + 20000; !last.exists() && System.currentTimeMillis() < end; )
			AppHost.loop(100);
		AppHost.loop(200);

		assertFalse(new File(files, "old.apk").exists());
		assertFalse(nestedApk.exists());
		assertFalse(sdApk.exists());
		// The app_remote folder ends up holding seventeen files.
		assertEquals(17, new File(files, "app_remote").list().length);
		assertCopied(ctx, new File(files, "app_remote/setting.config_2p"), R.raw.aiwi_app_remote_setting_2p);
		assertCopied(ctx, new File(files, "app_remote/aiwi_app_remote_ok01.png"), R.raw.aiwi_app_remote_ok01);
		assertCopied(ctx, new File(files, "A00000102/kob_b_07.png"), R.raw.kob_b_07);
		// other apps may not change them
		for (String path : new String[] { "app_remote", "app_remote/setting.config_2p" })
			assertFalse(path, Files.getPosixFilePermissions(new File(files, path).toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		// Each of the eight bundled games gets its setting.config and its gallery picture.
		for (String game : new String[] { "A00000102", "A00000128", "A00000126", "A00000124", "A00000153", "A00000154", "A00000150", "A00000149" }) {
			assertTrue(game, new File(files, game + "/setting.config").isFile());
			assertTrue(game, new File(files, "game_zone_pic/" + game + ".png").isFile());
		}
	}

	private static void assertCopied(Application ctx, File file, int rawId) throws Exception {
		// Compares the copy byte for byte with the raw resource it came from.
		try (InputStream in = ctx.getResources().openRawResource(rawId)) {
			assertArrayEquals(file.getPath(), in.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
	}

	@Test
	public void updateIsOfferedOnlyForAHigherVersionAndRefusedUnlessSignedAlike() throws Exception {
		main app = AppHost.startMain(null);
		// the server offers verCode 2; an installed 2 has nothing newer
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		assertFalse(app.m_clsAPKUpdater.IsHasNewVersion());
		// Back to 1, so the start-up check finds the server's version newer and offers it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 1;

		// The offer is found by the server's version string in its message.
		AlertDialog offer = (AlertDialog) await(app, saying("1.1(029)"), 10000);
		assertNotNull(offer);
		assertEquals("Update", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After Update, installing is refused because the downloaded APK is signed with a
		// different certificate.
		assertNotNull(await(app, saying("not signed with the certificate of the installed application"), 10000));
		// The refused APK is left in neither the files folder nor external storage.
		assertFalse(new File(app.getFilesDir(), "aiwiupdate.apk").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "aiwi/aiwiupdate.apk").exists());
		// No installer activity is started, the process is not killed and the app keeps running.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertFalse(app.isFinishing());
	}

	@Test
	public void widgetButtonsStartMainWithTheirGame() {
		Application ctx = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
		// Robolectric creates the widget from its layout and renders its view.
		View widget = widgets.getViewFor(widgets.createWidget(widgetProvider.class, R.layout.widget));
		int[] buttons = { R.id.film_button0, R.id.film_button1, R.id.film_button2, R.id.film_button3,
				R.id.film_button4, R.id.film_button5, R.id.film_button6 };
		for (int id : buttons)
			assertTrue(widget.findViewById(id).hasOnClickListeners());

		// The fourth button starts main with its game's package name in the "GameName" extra.
		widget.findViewById(R.id.film_button3).performClick();
		AppHost.loop(50);
		Intent started = shadowOf(ctx).getNextStartedActivity();
		assertEquals(new ComponentName(ctx, main.class), started.getComponent());
		assertEquals("com.galterex.kingofboxing", started.getStringExtra("GameName"));
	}
}

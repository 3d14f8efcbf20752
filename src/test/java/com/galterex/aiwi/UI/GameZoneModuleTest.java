package com.galterex.aiwi.UI;

import static com.galterex.aiwi.UI.GameZoneTest.click;
import static com.galterex.aiwi.UI.GameZoneTest.gallery;
import static com.galterex.aiwi.UI.GameZoneTest.startGallery;
import static com.galterex.aiwi.UI.GameZoneTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Gallery;
import com.galterex.aiwi.R;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.main;
import host.AppHost;
import host.ShadowAiwigameinterface;
import host.StandInPhone;
import host.VendorServer;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** With 1P connected from the start: the module's messages, updating, a module that fails, a game no longer installed (one main). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameZoneModuleTest {
	/**
	 * Fails unless the latest dialog's message equals the given string resource, and returns the
	 * dialog so the caller can press a button or dismiss it.
	 */
	static AlertDialog dialog(main app, int message) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void moduleMessagesUpdateAndFailuresWith1PConnected() throws Exception {
		VendorServer server = VendorServer.start();
		server.pointApp();
		// An empty libkob.so under A00000102 is enough for King of Boxing's module to load;
		// A00000126 gets no such file, so its Play fails later.
		File module = new File(RuntimeEnvironment.getApplication().getFilesDir(), "A00000102/libkob.so");
		module.getParentFile().mkdirs();
		module.createNewFile();
		// Jet Ski is installed at version 0, which the test expects to be below the server's
		// version so the update question appears.
		AppHost.installGame("com.Galterex.JetSki", 0);
		StandInPhone phone = new StandInPhone("Phone", "0");
		phone.start();
		// A one-slot array lets startGallery hand back the main it starts.
		main[] app = new main[1];
		Gallery g = startGallery(app);
		ViewGameGallery gallery = gallery(app[0]);
		waitFor(() -> phone.isConnected() && aiwi.IsPlayerConnectedByIndex(aiwi.PLAYER_1P_INDEX, gallery.m_clsGlobalInfo));

		// Module messages: switchview goes to the phone; GetFullVersion unloads and shows the notice
		click(g, "A00000102");
		waitFor(() -> module.getPath().equals(ShadowAiwigameinterface.bridge.module));
		// Both lists are cleared together so their indexes stay aligned, and indexOf(3) below
		// picks the matching packet.
		phone.receivedTypes.clear();
		phone.receivedPackets.clear();
		ShadowAiwigameinterface.bridge.notifyGameInfo(0, "kob_1p_switchview_10");
		waitFor(() -> phone.receivedTypes.contains(3));
		byte[] view = phone.receivedPackets.get(phone.receivedTypes.indexOf(3));
		// The 10 from "kob_1p_switchview_10" must arrive as a little-endian short at byte 17 of
		// the type-3 packet.
		assertEquals(10, ByteBuffer.wrap(view).order(ByteOrder.LITTLE_ENDIAN).getShort(17));
		ShadowAiwigameinterface.bridge.notifyGameInfo(0, "GetFullVersion");
		AppHost.loop(100);
		assertEquals(null, ShadowAiwigameinterface.bridge.module);
		dialog(app[0], R.string.viewgamegallery_getfullversion_desc).dismiss();

		// Jet Ski 0 < 1 asks Update or Play: Play fails to load its module (no module file), Update downloads
		waitFor(() -> !gallery.m_bClickGallery);
		click(g, "A00000126");
		AppHost.loop(100);
		// The negative button is Play, which fails because there is no module file; the positive
		// button at 438 is Update.
		dialog(app[0], R.string.viewgamegallery_play_or_update_game_desc).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.loop(100);
		dialog(app[0], R.string.viewgamegallery_fail_loadmodule).dismiss();
		// Earlier started activities are dropped so the next one peeked is the installer that
		// Update starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		waitFor(() -> !gallery.m_bClickGallery);
		click(g, "A00000126");
		AppHost.loop(100);
		dialog(app[0], R.string.viewgamegallery_play_or_update_game_desc).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(new File(aiwi.PATH_APP_FILES + "/A00000126/A00000126.apk").getPath(), installer.getData().getPath());

		// King of Boxing removed since the gallery was shown: its message
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// With its activity and package gone, the click on its tile shows a toast with the game's
		// name in place of %1.
		pm.removeActivity(new ComponentName("com.galterex.kingofboxing", "com.galterex.kingofboxing.MainActivity"));
		pm.removePackage("com.galterex.kingofboxing");
		waitFor(() -> !gallery.m_bClickGallery);
		click(g, "A00000102");
		assertEquals(app[0].getString(R.string.viewgamegallery_game_not_exist).replace("%1", "King of Boxing"),
				ShadowToast.getTextOfLatestToast());
		phone.stop();
		server.stop();
	}
}

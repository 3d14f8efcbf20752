package com.galterex.aiwi.UI;

import static com.galterex.aiwi.UI.GameZoneTest.click;
import static com.galterex.aiwi.UI.GameZoneTest.serverPicture;
import static com.galterex.aiwi.UI.GameZoneTest.startGallery;
import static com.galterex.aiwi.UI.GameZoneTest.waitFor;
import static com.galterex.aiwi.UI.GameZoneTest.zone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import com.galterex.aiwi.R;
import com.galterex.aiwi.main;
import host.AppHost;
import host.ShadowAiwigameinterface;
import host.StandInPhone;
import host.VendorServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Play with no phone, then with 1P connected through the game's detail; the detail's Return (one main: the connection is static). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameZonePlayTest {
	static boolean shows(main app, String tab) {
		FrameLayout content = (FrameLayout) app.findViewById(R.id.contentFrame);
		return content.getChildAt(0) == app.getLocalActivityManager().getActivity(tab).getWindow().getDecorView();
	}

	static Activity detail(main app, String id) {
		return zone(app).getLocalActivityManager().getActivity(id);
	}

	@Test
	public void playAsksToConnectFirstThenTheDetailsPlayStartsTheGameWithItsModule() throws Exception {
		VendorServer server = VendorServer.start();
		server.pointApp();
		// files come without Content-Type and Last-Modified: the gallery still gets the server's pictures
		server.fileHeaders = false;
		File module = new File(RuntimeEnvironment.getApplication().getFilesDir(), "A00000102/libkob.so");
		module.getParentFile().mkdirs();
		module.createNewFile();
		main[] app = new main[1];
		Gallery g = startGallery(app);

		// No phone: "connect first"; its OK goes to the device tab, and the detail opens once 1P connects
		click(g, "A00000102");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app[0].getString(R.string.viewgamedetail_connect_first), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shows(app[0], "aiwiDevice"));
		StandInPhone phone = new StandInPhone("Phone", "0");
		phone.start();
		waitFor(() -> detail(app[0], "A00000102") != null);
		assertTrue(phone.isConnected() && shows(app[0], "aiwiGames"));

		// The detail: picture, name, description
		Activity d = detail(app[0], "A00000102");
		assertTrue(((BitmapDrawable) ((ImageView) d.findViewById(R.id.imgGame)).getDrawable()).getBitmap().sameAs(serverPicture("A00000102")));
		assertEquals("King of Boxing", ((TextView) d.findViewById(R.id.lblGameName)).getText().toString());
		assertEquals("Box against the computer or a friend.", ((TextView) d.findViewById(R.id.lblGameDesc)).getText().toString());

		// Play: the module on 1P, the play report, the game's launcher activity
		d.findViewById(R.id.btnPlayGame).performClick();
		waitFor(() -> server.playReports.size() == 1);
		assertEquals(module.getPath(), ShadowAiwigameinterface.bridge.module);
		assertTrue(server.playReports.get(0).startsWith("oemcode=029&gameid=A00000102&macaddress="));
		Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.galterex.kingofboxing.MainActivity", game.getComponent().getClassName());
		assertEquals("com.galterex.kingofboxing", game.getStringExtra("FromAIWI"));

		// The module says CloseGame: unloaded, the detail closes
		ShadowAiwigameinterface.bridge.notifyGameInfo(0, "CloseGame");
		waitFor(() -> detail(app[0], "A00000102") == null);
		assertEquals(null, ShadowAiwigameinterface.bridge.module);

		// Back from the game, its detail again; Return goes back to the gallery
		Robolectric.buildActivity(main.class, new Intent().putExtra("GameName", "com.galterex.kingofboxing")).create();
		waitFor(() -> detail(app[0], "A00000102") != null);
		detail(app[0], "A00000102").findViewById(R.id.btnReturn).performClick();
		waitFor(() -> detail(app[0], "A00000102") == null);
		assertTrue(((FrameLayout) zone(app[0]).findViewById(android.R.id.content)).getChildAt(0)
				== GameZoneTest.gallery(app[0]).getWindow().getDecorView());
		phone.stop();
		server.stop();
	}
}

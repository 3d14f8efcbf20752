/*
 * Starts main with no saved user and checks that the guest login's reply reaches the game
 * gallery's adapter. The adapter must hold six games in the server's order with their two-player
 * flags, no user may be logged in, the account tab must show the login screen, and the game zone
 * info file must be downloaded. It borrows AccountTest's wait and screen helpers.
 */
package com.galterex.aiwi.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Adapter;
import android.widget.Gallery;
import com.galterex.aiwi.R;
import com.galterex.aiwi.UI.data.GameItem;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;
import host.AppHost;
import host.VendorServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Alone in its class: the game gallery's handler is kept from the first main a JVM starts.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AccountStartTest {
	@Test
	public void withoutSavedUserTheGuestPermissionsReachTheGalleryAndTheGameZoneDownloads() throws Exception {
		VendorServer server = VendorServer.start();
		server.pointApp();
		main app = AppHost.startMain(null);
		Adapter games = ((Gallery) ((TabGroupActivity) app.getLocalActivityManager().getActivity("aiwiGames"))
				.getLocalActivityManager().getActivity("ViewGameGallery").findViewById(R.id.gameGallery)).getAdapter();
		// The first item carries the server's description only once the guest reply has been
		// applied.
		AccountTest.waitFor(() -> ((GameItem) games.getItem(0)).GameDesc.equals("Box against the computer or a friend."));
		String shown = "";
		for (int i = 0; i < 6; i++) {
			GameItem game = (GameItem) games.getItem(i);
			shown += game.GameID + (game.IsSupport2P ? ":2P " : " ");
		}
		// ":2P" marks the games the guest may play with two players.
		assertEquals("A00000102:2P A00000126:2P A00000124:2P A00000128 A00000153 A00000154:2P ", shown);
		assertFalse(GlobalInfo.getInstance().clsUserData.IsLoginSuccess);
		assertTrue(AccountTest.child(app) instanceof ViewUserAccount);
		AccountTest.waitFor(() -> new File(aiwi.PATH_APP_FILES, aiwi.GAME_ZONE_INFO_FILENAME).exists());
		server.stop();
	}
}

/*
 * Robolectric tests of the game zone's gallery tab. Each test starts its own main, with no phone,
 * against a VendorServer that the @Before starts and points the app at. startGallery installs King
 * of Boxing, starts main and waits until the gallery item for A00000102 shows the picture from the
 * server's zip, so the test's checks run only after the game-zone download has refreshed the
 * gallery. The static helpers go from main's local activity manager to the "aiwiGames"
 * ActivityGroup and its "ViewGameGallery" child, then to gallery children by game id.
 * GameZonePlayTest imports and reuses them.
 */
package com.galterex.aiwi.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;
import com.galterex.aiwi.R;
import com.galterex.aiwi.UI.data.GameGalleryItem;
import com.galterex.aiwi.UI.data.GameItem;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;
import host.AppHost;
import host.VendorServer;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The gallery, installing and the return from a game, each on its own main (no phone). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameZoneTest {
	/**
	 * A fresh server for each test, started in startServer and stopped in stopServer.
	 */
	VendorServer server;

	/**
	 * The handler is cleared before the server starts and before any test builds a main, so the
	 * new main's gallery is the one the handler belongs to.
	 */
	@Before
	public void startServer() throws Exception {
		// A new main is a new process: the gallery of an earlier test's main must not keep the handler.
		GlobalInfo.getInstance().handlerOfGameGallery = null;
		server = VendorServer.start();
		server.pointApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Fails the test through assertTrue if the condition is still false after 10 s of real time.
	 * Meanwhile AppHost.until runs the main looper in 50 ms steps, so downloads and posted
	 * messages keep moving.
	 */
	static void waitFor(BooleanSupplier condition) {
		assertTrue(AppHost.until(condition, 10000));
	}

	/**
	 * getActivity gives null when no activity has that id, and then the helpers below throw a
	 * NullPointerException.
	 */
	static ActivityGroup zone(main app) {
		return (ActivityGroup) app.getLocalActivityManager().getActivity("aiwiGames");
	}

	static ViewGameGallery gallery(main app) {
		return (ViewGameGallery) zone(app).getLocalActivityManager().getActivity("ViewGameGallery");
	}

	// The gallery's child showing this game, and its position.
	static View item(Gallery g, String id) {
		// Only the children the gallery has laid out are searched, so a game scrolled out of view
		// gives null. Every child's tag must be a GameGalleryItem, or the cast throws.
		for (int i = 0; i < g.getChildCount(); i++)
			if (((GameGalleryItem) g.getChildAt(i).getTag()).sGameID.equals(id))
				return g.getChildAt(i);
		return null;
	}

	/**
	 * Throws a NullPointerException when item finds no child for the id.
	 */
	static GameGalleryItem holder(Gallery g, String id) {
		return (GameGalleryItem) item(g, id).getTag();
	}

	static void click(Gallery g, String id) {
		// Goes through performItemClick with the child's adapter position, so the gallery's
		// item-click listener runs as it would for a real click. The item id passed is 0.
		View v = item(g, id);
		g.performItemClick(v, g.getPositionForView(v), 0);
	}

	static Bitmap serverPicture(String id) throws Exception {
		// The path is relative to the working directory. An entry named "<id>.png" that is missing
		// makes getEntry give null, and getInputStream then throws. The zip is closed once the
		// bitmap is decoded.
		try (ZipFile zip = new ZipFile("stubs/data/server/AIWI/Android/game_zone_pic.zip")) {
			return BitmapFactory.decodeStream(zip.getInputStream(zip.getEntry(id + ".png")));
		}
	}

	/** Main with King of Boxing installed, once the gallery has reloaded after the game-zone download (its picture is the server's). */
	static Gallery startGallery(main[] app) throws Exception {
		AppHost.installGame("com.galterex.kingofboxing", 1);
		app[0] = AppHost.startMain(null);
		Gallery g = (Gallery) gallery(app[0]).findViewById(R.id.gameGallery);
		Bitmap pic = serverPicture("A00000102");
		// sameAs compares sizes and pixels. The wait ends only once the item exists and its
		// picture has become the server's.
		waitFor(() -> item(g, "A00000102") != null
				&& ((BitmapDrawable) holder(g, "A00000102").imgGame.getDrawable()).getBitmap().sameAs(pic));
		return g;
	}

	@Test
	public void galleryShowsEveryGameWithPictureBadgeAndNameAndGrowsTheSelected() throws Exception {
		// Jet Ski is installed at version 0. The loop below expects its badge to be
		// app_need_update, King of Boxing (version 1) to have no badge, and every game with no
		// package installed to show app_need_install.
		AppHost.installGame("com.Galterex.JetSki", 0);
		main[] app = new main[1];
		Gallery g = startGallery(app);
		List<GameItem> games = GlobalInfo.getInstance().m_lstAllGame;
		assertEquals(6, games.size());
		for (GameItem game : games) {
			int badge = game.GameID.equals("A00000102") ? android.R.color.transparent
					: game.GameID.equals("A00000126") ? R.drawable.app_need_update : R.drawable.app_need_install;
			// getCreatedFromResId is Robolectric's record of the resource id the drawable was
			// loaded from. The game id is the failure message.
			assertEquals(game.GameID, badge, shadowOf(holder(g, game.GameID).imgState.getDrawable()).getCreatedFromResId());
		}

		View old = g.getSelectedView();
		g.setSelection(g.getSelectedItemPosition() + 1);
		// Gives the selection listener 100 ms to relabel the gallery and start the grow
		// animations.
		AppHost.loop(100);
		// GetGalleryTruePos turns the gallery position into an index into the list of games.
		GameItem selected = games.get(aiwi.GetGalleryTruePos(g.getSelectedItemPosition(), games.size()));
		assertEquals(selected.Name, ((TextView) gallery(app[0]).findViewById(R.id.lblGameName)).getText().toString());
		assertSame(selected, g.getSelectedItem());
		// The selected view keeps the end state of its animation (fillAfter); the view that lost
		// the selection does not.
		assertTrue(g.getSelectedView().getAnimation().getFillAfter());
		assertFalse(old.getAnimation().getFillAfter());

		// the glow is drawn on a canvas 20 px larger than the picture
		BitmapDrawable pic = new BitmapDrawable(app[0].getResources(), Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888));
		Bitmap glow = ((GameGalleryAdapter) g.getAdapter()).getGlowDrawable(pic).getBitmap();
		assertEquals(120, glow.getWidth());
		assertEquals(100, glow.getHeight());
	}

	@Test
	public void clickOnAGameToInstallDownloadsUnpacksAndSendsItsApkToTheInstaller() throws Exception {
		main[] app = new main[1];
		Gallery g = startGallery(app);

		// Cute Archer has no package on the server: the message, and a second click downloads again
		click(g, "A00000124");
		// IsDownloading turns false when a download ends, whether it failed or succeeded.
		waitFor(() -> !aiwi.GetGameItemByID("A00000124").IsDownloading);
		assertEquals(app[0].getString(R.string.viewgamegallery_fail_download_game).replace("%1", "Cute Archer"),
				ShadowToast.getTextOfLatestToast());
		click(g, "A00000124");
		// The progress bar shows again, so a failed download can be started again.
		assertEquals(View.VISIBLE, holder(g, "A00000124").pgGame.getVisibility());
		waitFor(() -> !aiwi.GetGameItemByID("A00000124").IsDownloading);

		GameGalleryItem jetSki = holder(g, "A00000126");
		click(g, "A00000126");
		assertEquals(View.VISIBLE, jetSki.pgGame.getVisibility());
		waitFor(() -> !aiwi.GetGameItemByID("A00000126").IsDownloading);
		// After a completed download the bar reads 100 and "100%", then is hidden with INVISIBLE,
		// not GONE.
		assertEquals(100, jetSki.pgGame.getProgress());
		assertEquals("100%", jetSki.txtProgress.getText().toString());
		assertEquals(View.INVISIBLE, jetSki.pgGame.getVisibility());
		// The package is unpacked under PATH_APP_FILES/<id>/: the module .so and the apk beside
		// it. The apk is handed to the installer through an ACTION_VIEW intent with the
		// package-archive MIME type.
		assertTrue(new File(aiwi.PATH_APP_FILES + "/A00000126/libjetski.so").isFile());
		Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(new File(aiwi.PATH_APP_FILES + "/A00000126/A00000126.apk").getPath(), installer.getData().getPath());
	}

	@Test
	public void mainStartedByAGameOpensThatGamesDetail() throws Exception {
		main[] app = new main[1];
		Gallery g = startGallery(app);
		// A second main, only created, with the GameName extra set. The detail is expected to open
		// in the first main's zone, not in this one.
		Robolectric.buildActivity(main.class, new Intent().putExtra("GameName", "com.galterex.kingofboxing")).create();
		waitFor(() -> zone(app[0]).getLocalActivityManager().getActivity("A00000102") != null);
		ViewGameDetail detail = (ViewGameDetail) zone(app[0]).getLocalActivityManager().getActivity("A00000102");
		assertEquals("King of Boxing", ((TextView) detail.findViewById(R.id.lblGameName)).getText().toString());
		// The gallery's selection has moved to index 0 of the six games.
		assertEquals(0, aiwi.GetGalleryTruePos(g.getSelectedItemPosition(), 6));
	}
}

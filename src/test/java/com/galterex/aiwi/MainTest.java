/*
 * Checks main's first screen: after half a second of looper time, only the game tab's window fills
 * the content frame. The game label shows, the device label is hidden and the game button holds
 * focus.
 */
package com.galterex.aiwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import host.AppHost;
import host.VendorServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainTest {
	@Test
	public void startsWithTheGameTabSelected() throws Exception {
		VendorServer server = VendorServer.start();
		server.pointApp();
		main app = AppHost.startMain(null);
		AppHost.loop(500);
		FrameLayout content = (FrameLayout) app.findViewById(R.id.contentFrame);
		assertEquals(1, content.getChildCount());
		assertTrue(app.getLocalActivityManager().getActivity("aiwiGames").getWindow().getDecorView() == content.getChildAt(0));
		assertEquals(View.VISIBLE, app.findViewById(R.id.txtGame).getVisibility());
		assertEquals(View.INVISIBLE, app.findViewById(R.id.txtDevice).getVisibility());
		assertTrue(app.findViewById(R.id.btnGame).isFocused());
		server.stop();
	}
}

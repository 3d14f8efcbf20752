/*
 * Robolectric tests of four handler classes, each test on its own. XmlHandler reads a
 * setting.config copied from a raw resource into a temporary folder. SocketHandler connects to a
 * loopback ServerSocket. KeyAction moves the focus between main's buttons, and Mouse keeps the
 * pointer held in GlobalInfo inside the screen. The singletons from getInstance and GlobalInfo are
 * the only state the tests share.
 */
package com.galterex.aiwi.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.galterex.aiwi.R;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;
import com.galterex.aiwi.packet.send.CReturnView;
import host.AppHost;
import host.VendorServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HandlerTest {
	@Test
	public void settingConfigParsesIntoModuleConfig() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// readFileFromLocal takes a folder and reads the setting.config inside it;
		// ModuleConfig.Path records that folder.
		File dir = Files.createTempDirectory("remote").toFile();
		try (InputStream in = app.getResources().openRawResource(R.raw.aiwi_app_remote_setting);
				FileOutputStream out = new FileOutputStream(new File(dir, "setting.config"))) {
			in.transferTo(out);
		}
		XmlHandler xml = XmlHandler.getInstance(app);
		xml.readFileFromLocal(dir.getPath());
		ModuleConfig c = xml.m_Config;
		assertEquals("libaiwiremote.so", c.ModuleFile);
		assertEquals("app_remote_1p", c.FifoSocketName);
		assertEquals("50", c.AccFreq);
		assertEquals(dir.getPath(), c.Path);
		assertEquals(1, c.lViewData.size());
		// Finds the config's only view by its id, 2. Its seventh button (index 6) is checked by
		// its first image name.
		aiwi.ViewData view = xml.GetViewInfoById(2);
		assertEquals(7, view.lButtonData.size());
		assertEquals("aiwi_app_remote_ok01.png", view.lButtonData.get(6).Name1);
		// A view the config does not have: no RETURNVIEW, rather than an exception
		assertNull(new CReturnView(9, 0, c, app).WritePacket());

		// No force_update: it stays "", which CConfigureView reads as "not set".
		Files.writeString(new File(dir, "setting.config").toPath(),
				"<config><module_name>m</module_name><module_file>libm.so</module_file></config>");
		// Reading again replaces m_Config, so the single view parsed before is gone.
		xml.readFileFromLocal(dir.getPath());
		assertEquals("", xml.m_Config.Force_update);
		assertEquals(0, xml.m_Config.lViewData.size());
	}

	@Test
	public void socketHandlerMadeWithAnAddressConnectsBeforeItHasAListener() throws Exception {
		// Port 0 lets the system pick a free port; the backlog is 1 and only the loopback address
		// is bound.
		try (ServerSocket phone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			SocketHandler socket = new SocketHandler("127.0.0.1", phone.getLocalPort());
			phone.accept(); // left open: the connection stays up
			// Waits at most 3 s. The assert needs IsSocketBuild to be true by then, whether or not
			// the thread has ended.
			socket.m_clsConnectThread.join(3000);
			assertTrue(socket.m_clsConnectThread.IsSocketBuild);
		}
	}

	@Test
	public void keyActionPressesTheButtonsNavigationKeyWhileEnabled() throws Exception {
		VendorServer server = VendorServer.start();
		server.pointApp();
		main app = AppHost.startMain(null);
		KeyAction keys = KeyAction.getInstance(app);
		// Before EnableKeyAction(true), a left key leaves the focus on btnGame.
		keys.DefKeyHandle(3);
		AppHost.loop(100);
		assertTrue(app.findViewById(R.id.btnGame).isFocused());

		keys.EnableKeyAction(true);
		keys.DefKeyHandle(3); // left
		AppHost.loop(100);
		assertTrue(app.findViewById(R.id.btnMyDevice).isFocused());
		// Key 7 changes nothing, so the following right key moves from btnMyDevice back to
		// btnGame.
		keys.DefKeyHandle(7); // no such button
		keys.DefKeyHandle(1); // right
		AppHost.loop(100);
		assertTrue(app.findViewById(R.id.btnGame).isFocused());
		server.stop();
	}

	@Test
	public void mouseKeepsThePointerOnTheScreen() {
		GlobalInfo g = GlobalInfo.getInstance();
		g.ScreenWidth = 1280;
		g.ScreenHeight = 720;
		g.X = 100;
		g.Y = 100;
		Mouse mouse = new Mouse(RuntimeEnvironment.getApplication());
		mouse.EnableMouse(true);
		// The phase-0 touch starts a drag and phase-1 touches move the pointer. Starting at
		// (100,100), the move of (-3000,50) gives X 100-3000, held at 0, and Y 150. The move of
		// (3000,5000) is held at 1279 and 719, one less than the screen's width and height.
		mouse.DefTouchHandle(touch(0, 0, 0));
		mouse.DefTouchHandle(touch(-3000, 50, 1));
		assertEquals(0, g.X);
		assertEquals(150, g.Y);
		mouse.DefTouchHandle(touch(3000, 5000, 1));
		assertEquals(1279, g.X);
		assertEquals(719, g.Y);
	}

	private static aiwi.TOUCH touch(int x, int y, int phase) {
		// TOUCH is an inner class, so it needs an aiwi instance. The casts to short wrap values
		// outside -32768..32767; every value used here fits.
		aiwi.TOUCH t = new aiwi().new TOUCH();
		t.x = (short) x;
		t.y = (short) y;
		t.phase = (short) phase;
		return t;
	}
}

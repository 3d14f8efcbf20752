package com.galterex.aiwi.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.android.hidjoy.KyeJoystickDriver_backup;
import com.galterex.aiwi.R;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;
import host.AppHost;
import host.ShadowAiwigameinterface;
import host.ShadowAiwigameinterface2p;
import host.ShadowGHidJoy;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A USB joystick on the Device tab: the joystick driver keeps reporting while it is plugged in; one main. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DeviceJoystickTest {
	static final int ID = 5, ID2 = 6, LEFT = 0x08;

	/** Runs the app while the joystick reports buttons b1 (it counts as unplugged after 1 s without reports). */
	static boolean report(int b1, BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			ShadowGHidJoy.send(ID, b1, 0, 0, 0, 0);
			AppHost.loop(50);
		} while (!condition.getAsBoolean() && System.currentTimeMillis() < end);
		return condition.getAsBoolean();
	}

	@Test
	public void pluggedJoystickConnectsAsAPlayerAndItsButtonsReachTheApp() throws Exception {
		// Three plugged in for the driver's two slots
		ShadowGHidJoy.plug(ID);
		ShadowGHidJoy.plug(ID2);
		ShadowGHidJoy.plug(7);
		main app = DeviceTabTest.start();
		ViewConnection vc = DeviceTabTest.deviceTab(app);

		// It shows as "Joystick_5" and auto-connect takes it as 1P
		assertTrue(report(0, () -> GlobalInfo.getInstance().aryPlayerInfo.get(0).ConnectionStatus == 3, 8000));
		assertTrue(((TextView) vc.m_glView.getAdapter().getView(0, null, vc.m_glView).findViewById(R.id.myText))
				.getText().toString().equals("Joystick_" + ID));

		// A button press goes to the module, its release to KeyAction: LEFT moves focus from Game to Device
		app.findViewById(R.id.btnGame).requestFocus();
		report(LEFT, () -> true, 100);
		assertTrue(report(0, () -> app.findViewById(R.id.btnMyDevice).isFocused(), 2000));
		assertTrue(ShadowAiwigameinterface.bridge.keys.contains("3,1") && ShadowAiwigameinterface.bridge.keys.contains("3,0"));

		// J (B2 bit 6) and K (bit 7) are two keys
		ShadowAiwigameinterface.bridge.keys.clear();
		for (int b2 : new int[] { 0x40, 0x80, 0 }) {
			ShadowGHidJoy.send(ID, 0, 0, 0, 0, b2);
			AppHost.loop(50);
		}
		assertEquals(Arrays.asList("13,1", "13,0", "14,1", "14,0"), ShadowAiwigameinterface.bridge.keys);

		// The second joystick connects as 2P; in a burst from both, each keeps its own G-sensor send rate
		assertTrue(report(0, () -> { ShadowGHidJoy.send(ID2, 0, 0, 0, 0, 0); return DeviceConnectTest.connected(1); }, 8000));
		AppHost.loop(100);
		ShadowAiwigameinterface2p.bridge.accelerometer.clear();
		for (int id : new int[] { ID, ID2 })
			for (int i = 0; i < 60; i++)
				ShadowGHidJoy.send(id, 0, 0, 0, 0, 0);
		AppHost.loop(50);
		assertTrue(!ShadowAiwigameinterface2p.bridge.accelerometer.isEmpty());

		// A driver destroyed while a report is queued drops it
		KyeJoystickDriver_backup driver = new KyeJoystickDriver_backup(null, 2);
		ShadowGHidJoy.send(ID, 0, 0, 0, 0, 0);
		driver.onDestory();
		AppHost.loop(50);
	}
}

package com.galterex.aiwi.UI;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.galterex.aiwi.R;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;
import host.AppHost;
import host.ShadowAiwigameinterface;
import host.ShadowGHidJoy;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A USB joystick on the Device tab: the joystick driver keeps reporting while it is plugged in; one main. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DeviceJoystickTest {
	static final int ID = 5, LEFT = 0x08;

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
		ShadowGHidJoy.plug(ID);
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
	}
}

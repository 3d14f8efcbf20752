package com.galterex.aiwi.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.galterex.aiwi.R;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;
import host.AppHost;
import host.ShadowAiwigameinterface;
import host.ShadowGameBridge;
import host.StandInPhone;
import host.VendorServer;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A phone found on the Device tab connects as 1P and drives the app: one main for the whole walk (the tab's state is static). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DeviceTabTest {
	static boolean shows(main app, String tab) {
		FrameLayout content = (FrameLayout) app.findViewById(R.id.contentFrame);
		return content.getChildAt(0) == app.getLocalActivityManager().getActivity(tab).getWindow().getDecorView();
	}

	static ViewConnection deviceTab(main app) {
		return (ViewConnection) ((TabGroupActivity) app.getLocalActivityManager().getActivity("aiwiDevice")).getCurrentActivity();
	}

	/** Starts main with the vendor server beside it and no welcome dialog at start-up. */
	static main start() throws Exception {
		VendorServer.start().pointApp();
		RuntimeEnvironment.getApplication().getSharedPreferences("Preference", 0).edit().putBoolean("ShowWelcome", false).commit();
		return AppHost.startMain(null);
	}

	@Test
	public void phoneIsFoundConnectsAs1PAndDrivesTheApp() throws Exception {
		main app = start();
		AppHost.loop(300);
		app.findViewById(R.id.btnMyDevice).requestFocus();
		AppHost.loop(300);
		ViewConnection vc = deviceTab(app);
		assertTrue(shows(app, "aiwiDevice"));
		// Discovery: the searching row while nothing is found
		assertEquals(View.VISIBLE, vc.findViewById(R.id.trSearchDevice).getVisibility());
		// Help: btnConnectDesc opens the welcome dialog
		vc.m_btnConnectDesc.performClick();
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing() && welcome.findViewById(R.id.chkShowWelcome) != null);
		welcome.dismiss();

		// Discovery and auto-connect: the phone shows in the gallery and becomes 1P; status: main goes to the game tab
		StandInPhone phone = new StandInPhone("Phone", "0");
		phone.start();
		assertTrue(AppHost.until(() -> phone.isConnected() && shows(app, "aiwiGames"), 8000));
		assertEquals(View.GONE, vc.findViewById(R.id.trSearchDevice).getVisibility());
		assertEquals("Phone", ((TextView) vc.m_glView.getAdapter().getView(0, null, vc.m_glView).findViewById(R.id.myText)).getText().toString());

		// Phone session: CONFIGUREVIEW of app_remote, keep-alives (CONNECT), RETURNVIEW for the configured view,
		// KEYCONFIRM, MERGE_MOTION_V2
		assertTrue(phone.waitFor(3, 2000));
		phone.receivedTypes.clear();
		assertTrue(AppHost.until(() -> phone.receivedTypes.stream().filter(t -> t == 2).count() >= 2, 3000));
		phone.requestView();
		phone.pressKey(0);
		phone.sendSensorList();
		assertTrue(phone.waitFor(13, 2000) && phone.waitFor(7, 2000) && phone.waitFor(26, 2000));

		// Input, no module: after the phone switches view, its keys move focus through KeyAction (Help: UP from
		// the gallery goes to the menu), a typed Enter presses OK, and its touches move the pointer through Mouse
		phone.switchView(2);
		app.findViewById(R.id.btnGame).requestFocus();
		AppHost.loop(300);
		phone.pressKey(3);
		assertTrue(AppHost.until(() -> app.findViewById(R.id.btnMyDevice).isFocused() && shows(app, "aiwiDevice"), 2000));
		phone.pressKey(2);
		assertTrue(AppHost.until(() -> vc.m_glView.hasFocus(), 2000));
		phone.pressKey(0);
		assertTrue(AppHost.until(() -> app.findViewById(R.id.btnMyDevice).isFocused(), 2000));
		phone.pressKey(2);
		AppHost.loop(300);
		phone.pressKey(2);
		assertTrue(AppHost.until(() -> vc.m_btnManuConnection.isFocused(), 2000));
		phone.typeChar('\n');
		assertTrue(AppHost.until(() -> vc.m_dlgManuConnection.isShowing(), 2000));
		vc.m_dlgManuConnection.findViewById(R.id.btn_setting_return).performClick();
		int x = GlobalInfo.getInstance().X;
		phone.touch(10, 10, 0, 0);
		phone.touch(40, 10, 1, 0);
		assertTrue(AppHost.until(() -> GlobalInfo.getInstance().X == x + 30, 2000));

		// Input, module loaded: keys, touches and accelerometer go to the game bridge
		new File(app.getFilesDir(), "A00000102/libkob.so").createNewFile();
		assertTrue(GlobalInfo.getInstance().aryPlayerInfo.get(0).clsIDevicePlayer.LoadModule("A00000102", new Object()));
		ShadowGameBridge bridge = ShadowAiwigameinterface.bridge;
		bridge.touches.clear();
		phone.pressKey(1);
		phone.touch(20, 20, 0, 1);
		phone.accel(0.5f, 0.25f, -1f);
		assertTrue(AppHost.until(() -> bridge.keys.contains("1,1") && bridge.touches.size() > 0
				&& bridge.accelerometer.contains("0.5,0.25,-1.0"), 2000));

		// Recovery: the phone lost while the module runs shows the recovering dialog, and it reconnects when back;
		// the manual dialog's Return above left main free to go to the game tab on that 1P connect
		phone.stop();
		assertTrue(AppHost.until(() -> ShadowDialog.getLatestDialog() == vc.m_dlgRecover && vc.m_dlgRecover.isShowing(), 2000));
		assertTrue(AppHost.until(() -> vc.m_bRecovering, 3000) && shows(app, "aiwiDevice"));
		phone.start();
		assertTrue(AppHost.until(() -> phone.isConnected() && !vc.m_dlgRecover.isShowing() && shows(app, "aiwiGames"), 6000));

		// After the recovery, a manual connect to an IP where no phone listens shows its warning
		vc.m_btnManuConnection.performClick();
		vc.txtConnectionIP.setText("127.0.0.9");
		vc.txtConnectionIP.requestFocus();
		vc.m_dlgManuConnection.findViewById(R.id.btnConnect).performClick();
		assertTrue(AppHost.until(() -> vc.m_dialog.isShowing()
				&& shadowOf(vc.m_dialog).getMessage().toString().startsWith(app.getString(R.string.viewconnection_connect_failed_msg)), 3000));
		phone.stop();
	}
}

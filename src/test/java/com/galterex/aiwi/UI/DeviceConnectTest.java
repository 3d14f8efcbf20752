package com.galterex.aiwi.UI;

import static com.galterex.aiwi.UI.DeviceTabTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import com.galterex.aiwi.BroadCast.DevEnumLib;
import com.galterex.aiwi.R;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;
import host.AppHost;
import host.StandInPhone;
import java.net.InetAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Connecting by hand on the Device tab: the manual dialog, the PIN dialog, gallery clicks, the progress dialog; one main. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DeviceConnectTest {
	static int position(ViewConnection vc, String name) {
		for (int i = 0; i < vc.m_ltPlayerDeviceInfo.size(); i++)
			if (vc.m_ltPlayerDeviceInfo.get(i).DevInfo.Phoneinfo.devname.equals(name)) return i;
		return -1;
	}

	static void click(View root, int... ids) {
		for (int id : ids)
			root.findViewById(id).performClick();
	}

	static boolean connected(int player) {
		return GlobalInfo.getInstance().aryPlayerInfo.get(player).ConnectionStatus == 3;
	}

	static int imageOf(View view) {
		return view.getBackground() == null ? 0 : shadowOf(((BitmapDrawable) view.getBackground()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void manualDialogPinDialogClicksAndProgressDialogConnectPlayers() throws Exception {
		main app = DeviceTabTest.start();
		AppHost.loop(300);
		ViewConnection vc = DeviceTabTest.deviceTab(app);
		TabGroupActivity group = (TabGroupActivity) vc.getParent();

		// Wizard: the iPhone choice shows the iPhone help pages; Home closes it, and later connects no longer reach it
		vc.showConnectionWizard(null);
		ConnectionWizard wizard = (ConnectionWizard) group.getCurrentActivity();
		wizard.imageiPhone.performClick();
		assertTrue(AppHost.until(() -> imageOf(wizard.findViewById(R.id.img_download_ap_01)) == R.drawable.iphone_download_ap_01, 2000));
		wizard.home.performClick();

		// Manual dialog: auto-connect off; Connect with an empty field shows the alert
		vc.m_btnManuConnection.performClick();
		View manual = vc.m_dlgManuConnection.getWindow().getDecorView();
		assertTrue(vc.m_dlgManuConnection.isShowing());
		vc.m_chkAutoConnect.performClick();
		click(manual, R.id.btnConnect);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.connection_grid_alert_null), shadowOf(alert).getMessage().toString());
		alert.dismiss();

		// Manual dialog: IP and PIN typed on its keypad connect the phone on 54321 as 1P; main goes to the game tab
		StandInPhone first = new StandInPhone("Phone", "1234", 54321);
		first.start();
		assertTrue(AppHost.until(() -> position(vc, "Phone") >= 0, 3000));
		vc.txtConnectionIP.requestFocus();
		click(manual, R.id.btnNum01, R.id.btnNum02, R.id.btnNum07, R.id.btnDot, R.id.btnNum00, R.id.btnDot,
				R.id.btnNum00, R.id.btnDot, R.id.btnNum01);
		vc.txtConnectionPinCode.requestFocus();
		click(manual, R.id.btnNum01, R.id.btnNum02, R.id.btnNum03, R.id.btnNum04, R.id.btnConnect);
		assertTrue(AppHost.until(() -> first.isConnected() && connected(0) && shows(app, "aiwiGames"), 3000));

		// A click on the second phone sends a wrong PIN (CONNECT 0): the PIN dialog; its keypad's PIN connects it as 2P
		StandInPhone second = new StandInPhone("Second", "5678", 0, InetAddress.getByName("127.0.0.2"));
		second.start();
		assertTrue(AppHost.until(() -> position(vc, "Second") >= 0, 3000));
		vc.m_glView.performItemClick(null, position(vc, "Second"), 0);
		long clicked = System.currentTimeMillis();
		assertTrue(AppHost.until(() -> vc.m_dlgPinCodeError.isShowing(), 3000));
		assertTrue(vc.lblPinCodeErrorDeviceName.getText().toString().contains("Second"));
		click(vc.m_dlgPinCodeError.getWindow().getDecorView(), R.id.Btn5, R.id.Btn6, R.id.Btn7, R.id.Btn8, R.id.BtnEnter);
		assertTrue(AppHost.until(() -> second.isConnected() && connected(1), 3000));
		assertFalse(wizard.m_bConnectOK);

		// A click on a connected device disconnects it
		vc.m_glView.performItemClick(null, position(vc, "Second"), 0);
		assertTrue(AppHost.until(() -> !second.isConnected() && !connected(1), 3000));

		// A click connects (clicks within 3 s of the last are dropped); the progress dialog shows while the phone has
		// not answered the PIN, and its cancel disconnects
		AppHost.loop(Math.max(0, clicked + 3500 - System.currentTimeMillis()));
		second.answersPin = false;
		second.receivedTypes.clear();
		vc.m_glView.performItemClick(null, position(vc, "Second"), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() == vc.m_pdConnect && vc.m_pdConnect.isShowing());
		assertTrue(second.waitFor(1, 2000));
		vc.m_pdConnect.cancel();
		AppHost.loop(1000);
		assertTrue(!second.isConnected() && !connected(1) && !vc.m_pdConnect.isShowing());

		// Status: a 1P failure brings main to the device tab
		first.stop();
		assertTrue(AppHost.until(() -> !connected(0) && shows(app, "aiwiDevice"), 3000));

		// Discovery: a phone that goes silent and one that says it is leaving are removed; the searching row is back
		second.leave();
		assertTrue(AppHost.until(() -> vc.m_ltPlayerDeviceInfo.isEmpty(), 9000));
		assertEquals(View.VISIBLE, vc.findViewById(R.id.trSearchDevice).getVisibility());

		// Discovery stops while no phone announces itself
		Thread stop = new Thread(DevEnumLib.getInstance(null)::Stop);
		stop.setDaemon(true);
		stop.start();
		stop.join(3000);
		assertFalse(stop.isAlive());

		// The device tab created again while GlobalInfo lives on has two player slots
		group.getLocalActivityManager().destroyActivity("ViewConnection", true);
		group.startChildActivity("ViewConnection", new Intent(app, ViewConnection.class));
		assertEquals(2, GlobalInfo.getInstance().aryPlayerInfo.size());
	}
}

/*
 * Offers to open an external game-zone package. On creation it checks once whether a launcher
 * activity from that package is installed. If it is, Go launches it and finishes with the GO
 * result. If not, Go shows a dialog whose button opens the package's details page in a store app,
 * provided that store package exists. Exit and Back finish with the CANCEL result, which the
 * caller reads through main's INTENT_RECOMMAND_RESPONSE codes.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.galterex.aiwi.R;
import com.galterex.aiwi.common.Tool;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.main;

import java.util.List;

public class RecommandGame extends Activity {
	/**
	 * Computed once in setupControls, so an install made while this screen is open is not seen.
	 */
	private boolean _bInstalled = false;
	private String m_sAPKSaveDir = "";
	boolean m_bSave2SDCARD = false;
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Window drawables are passed to aiwi.unbindWindowDrawables after super.onDestroy, then a
		// garbage collection is requested.
		Window w = getWindow();
		aiwi.unbindWindowDrawables(w);
		System.gc();
	}
	
	@Override
	public void onBackPressed() {
		// Back reports CANCEL instead of finishing without a result.
		closeMe(false, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommand_game);

		setupControls();
	}

	private void setupControls() {
		ImageButton btnGo = (ImageButton) findViewById(R.id.btnGo);
		ImageButton btnExit = (ImageButton) findViewById(R.id.btnExit);
		// Computed before the listeners are attached, so the Go handler reads this cached value.
		_bInstalled = isDyGameZoneInstalled();
		Tool.ScaleView(this, btnGo);
		Tool.ScaleView(this, btnExit);

		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_bInstalled) {
					RecommandGame.this.LaunchGameZone(RecommandGame.this,
							"com.dygame.gamezone2", "");
					closeMe(false, true);
				} else {
					AlertDialog dialog = new AlertDialog.Builder(
							RecommandGame.this).create();
					dialog.setTitle(getString(R.string.app_exit_title));
					dialog.setMessage(getString(R.string.recommand_game_hardware_not_enough));
					// The single button acts only when the store package exists; otherwise
					// pressing it just dismisses the dialog.
					dialog.setButton(getString(R.string.recommand_game_sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (aiwi.IsPackageExist(RecommandGame.this,
											"com.hisense.store.tv")) {
										// Failures to start the store view are caught and printed,
										// not propagated.
										try {
											Intent it = new Intent(
													"android.intent.action.VIEW");
											it.setData(Uri
													.parse("himarket://details?id=com.dygame.gamezone2&isAutoDownload=false"));
											startActivity(it);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
					dialog.show();
				}
			}
		});

		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMe(false, false);
			}
		});
	}

	/**
	 * Scans every launcher activity and matches on package name, stopping at the first hit. Logs
	 * an error when none is found.
	 */
	private boolean isDyGameZoneInstalled() {
		PackageManager pkgMgt = getPackageManager();
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> ra = pkgMgt.queryIntentActivities(it, 0);
		String sCurPackageName;
		boolean bFind = false;
		String sPackageName = "com.dygame.gamezone2";
		for (int j = 0; j < ra.size(); j++) {
			ActivityInfo ai = ra.get(j).activityInfo;
			sCurPackageName = ai.applicationInfo.packageName;
			if (sPackageName.equals(sCurPackageName)) {
				bFind = true;
				break;
			}
		}

		if (!bFind) {
			Log.e("AIWI", "RecommandGame, not find PackageName:" + sPackageName);
		}
		return bFind;

	}

	/**
	 * Maps the flags to a result code and then finishes. bDownloadOK takes priority: (true, any)
	 * gives INSTALL, (false, true) gives GO and (false, false) gives CANCEL. Every caller here
	 * passes false for bDownloadOK.
	 */
	private void closeMe(boolean bDownloadOK, boolean bGo) {
		if (bDownloadOK) {
			setResult(main.INTENT_RECOMMAND_RESPONSE_INSTALL);
			finish();
		} else {
			if (bGo) {
				setResult(main.INTENT_RECOMMAND_RESPONSE_GO);
				finish();
			} else {
				setResult(main.INTENT_RECOMMAND_RESPONSE_CANCEL);
				finish();
			}

		}
	}
	/**
	 * Uses the class name of the package's first launcher activity, or the preset class name when
	 * none is found. The launch is attempted either way, with GameName passed as an extra. Always
	 * returns 0.
	 */
	private int LaunchGameZone(Activity act, String sPackageName,
			String sGameName) {

		int iRtn = 0;
		Log.i("AIWI", "sPackageName = " + sPackageName + " , sGameName = "
				+ sGameName);
		PackageManager pkgMgt = act.getPackageManager();
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> ra = pkgMgt.queryIntentActivities(it, 0);
		String sCurPackageName;
		String sClassName = "com.dygame.gamezone2.Logo";
		boolean bFind = false;
		for (int j = 0; j < ra.size(); j++) {
			ActivityInfo ai = ra.get(j).activityInfo;
			sCurPackageName = ai.applicationInfo.packageName;
			if (sPackageName.equals(sCurPackageName)) {
				sClassName = ai.name;
				bFind = true;
				break;

			}
		}
		if (!bFind) {
			Log.e("AIWI", "not find PackageName:" + sPackageName);
		}

		Log.i("AIWI", "Try launch GameZone, sPackageName = " + sPackageName
				+ " , Class Name = " + sClassName);
		Intent intent1 = new Intent(Intent.ACTION_MAIN);
		// NEW_TASK starts the target in its own task, separate from this one.
		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ComponentName componentName = new ComponentName(sPackageName,
				sClassName);
		intent1.setComponent(componentName);
		Bundle bundle = new Bundle();
		bundle.putString("GameName", sGameName);
		intent1.putExtras(bundle);
		act.startActivity(intent1);
		// aiwi.killAIWI runs right after the start request, so the Go handler's closeMe comes
		// after it.
		aiwi.killAIWI();
		return iRtn;
	}
	

}

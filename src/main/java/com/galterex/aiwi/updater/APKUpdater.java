/*
 * Checks a server-hosted version list for a newer build and can download the APK and hand it to
 * the system installer. The constructor picks the save folder, using external storage when mounted
 * and the app files folder otherwise, and removes any earlier download. GetServerVerCode fills the
 * newVerCode, newOemCode and newVerName fields that IsHasNewVersion and GetUpdateDlgDesc read.
 * DownloadFile fetches on a worker thread and checks the signing certificate. It then posts to the
 * handler either the installer launch and app exit or an error dialog.
 */
package com.galterex.aiwi.updater;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;

import com.galterex.aiwi.AsyncTask.DownloadCommon;
import com.galterex.aiwi.R;
import com.galterex.aiwi.common.aiwi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class APKUpdater {
	Context m_Context = null;

	public APKUpdater(Context context) {
		m_Context = context;

	    // Field initializers run before this body, so the empty save dir and false SD flag
	    // declared below are set first and then overridden here.
	    m_sAPKSaveDir = aiwi.PATH_APP_FILES;
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    	m_sAPKSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
					+ aiwi.FOLDER_NAME_IN_SD_CARD;
	    	m_bSave2SDCARD = true;
	    }

		DownloadCommon.CheckDir(m_sAPKSaveDir, "");
		
		try {
			File file = new File(m_sAPKSaveDir + "/"
				+ aiwi.UPDATE_SAVENAME);
			if (file.exists()) {
				file.delete();
			} 
		} catch (Exception e) {
		}

	}

	/**
	 * True only when the server code is higher and the OEM codes match as integers, so "007"
	 * matches "7"; for example local 12 versus server 13 returns true. Non-numeric OEM codes make
	 * parseInt throw out of this method.
	 */
	public boolean IsHasNewVersion() {
		Log.i("AIWI", "IsHasNewVersion");

		if (!GetServerVerCode()) {
			return false;
		}
		int verCode = aiwi.getVerCode(m_Context);
		Log.i("AIWI", "verCode =" + verCode
				+ ", oemcode = " + aiwi.OEM_CODE);

		int iNewOemCode = Integer.parseInt(newOemCode);
		int iOemCode = Integer.parseInt(aiwi.OEM_CODE);

		if ((newVerCode > verCode) && (iNewOemCode == iOemCode)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true without touching the fields when the array is empty, leaving earlier values. A
	 * missing key resets them to -1, "" and "000" and returns false.
	 */
	private boolean GetServerVerCode() {
		try {			
			
			String jsonFile = aiwi.UPDATE_SERVER + aiwi.UPDATE_VERJSON + aiwi.getOemCodeForUrl()
					+ aiwi.UPDATE_VERJSONEXT;
			String verjson = DownloadCommon.getContent(jsonFile);
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				Log.i("AIWI", "before getJSONObject(0)");
				JSONObject obj = array.getJSONObject(0);
				Log.i("AIWI", "after getJSONObject(0)");
					try {
						newVerCode = Integer.parseInt(obj.getString("verCode"));
						newOemCode = obj.getString("oemCode");
						newVerName = obj.getString("verName");
					} catch (Exception e) {
						newVerCode = -1;
						newVerName = "";
						newOemCode = "000";
						return false;
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AIWI", "APKUdater::GetServerVerCode Exception: " + e.toString());
			return false;
		}
		return true;
	}

	public String GetUpdateDlgDesc() {
		String sRtn = "";

		String sVerName = aiwi.getVerName(m_Context);
		// The new version name stays empty until a check succeeds, and the OEM code shown is the
		// local one.
		sRtn = m_Context.getString(R.string.apkupdater_cur_version) + sVerName
				+ "\n"
				+ m_Context.getString(R.string.apkupdater_new_version)
				+ newVerName + "(" + aiwi.OEM_CODE + ")" + "\n"
				+ m_Context.getString(R.string.apkupdater_desc);

		return sRtn;
	}

	private int newVerCode = 0;
	private String newOemCode = "000";
	private String newVerName = "";

	public ProgressDialog pBar;
	/**
	 * Bound to the looper of the constructing thread, so the posted dialog and installer work run
	 * there.
	 */
	private Handler handler = new Handler();	
	private String m_sAPKSaveDir = "";
	boolean m_bSave2SDCARD = false;
	
	int INTENT_SETTING_CODE = 100;

	public void DownloadFile() {
		pBar = new ProgressDialog(m_Context);
		pBar.setCancelable(false);
		pBar.setTitle(m_Context
				.getString(R.string.main_update_dlg_title));
		pBar.setMessage(Html.fromHtml("<big>"
				+ m_Context.getString(R.string.downloading_message_content)
				+ "</big>"));
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		String strURL = aiwi.UPDATE_SERVER + aiwi.UPDATE_APKNAME + aiwi.getOemCodeForUrl() + aiwi.UPDATE_APKEXT;
		DownloadFile(strURL);
	}

	/**
	 * Needs pBar from DownloadFile(), since it shows it and both completion paths cancel it.
	 */
	void DownloadFile(final String url) {
		Log.i("AIWI", "DownloadFile : url = " + url);
		pBar.show();		
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				Log.i("AIWI", "DownloadFile get Url =" + url);
				try {
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						File file = new File(
								m_sAPKSaveDir,
								aiwi.UPDATE_SAVENAME);

						Log.i("AIWI", "Download File to "
								+ file.getAbsolutePath());
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						try {
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
							}
						} finally {
							fileOutputStream.flush();
							fileOutputStream.close();
							is.close();
						}
					}

					File apkFile = new File(m_sAPKSaveDir, aiwi.UPDATE_SAVENAME);
					// Compares the full signature arrays in order. A mismatch deletes the file and
					// goes through the error dialog with this message.
					if (!hasSameSignature(apkFile)) {
						apkFile.delete();
						throw new Exception(
								"The downloaded package is not signed with the certificate of the installed application");
					}
					
					// Only the internal files folder is opened to read by others, so the installer
					// can read it; the chmod exit status is not checked.
					if (!m_bSave2SDCARD) {
						// change the mode of the file
						Process process1 = Runtime
								.getRuntime()
								.exec("chmod 644 "
										+ aiwi.PATH_APP_FILES
										+ "/" + aiwi.UPDATE_SAVENAME);
						process1.waitFor();
					}

					down();
				} catch (Exception e) {
					final String sErrorMsg = e.toString();
					// Dialog work is posted to the handler's thread; the worker thread only
					// prepares the message.
					handler.post(new Runnable() {
						public void run() {
							pBar.cancel();

							AlertDialog alertDlg = new AlertDialog.Builder(m_Context).create();
							alertDlg.setTitle(m_Context.getString(R.string.main_update_dlg_title));
							alertDlg.setMessage(sErrorMsg);
							alertDlg.setButton(m_Context.getString(R.string.main_update_btn_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});
							alertDlg.show();
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}

	private boolean hasSameSignature(File apk) {
		try {
			PackageManager pm = m_Context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(m_Context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0 || installed.signatures == null) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			Log.e("AIWI", "APKUpdater::hasSameSignature Exception: " + e.toString());
			return false;
		}
	}

	protected String getDownloadPath() {
		String sRtn = Environment.getDataDirectory() + "/data/com.galterex.aiwi/";	
		return sRtn;
	}

	void down() {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}

	/**
	 * The install screen is started with a file Uri and the APK MIME type, then the app is killed
	 * right away.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);

		Uri data = Uri.fromFile(new File(m_sAPKSaveDir, aiwi.UPDATE_SAVENAME));		
		
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		
		m_Context.startActivity(intent);

		// exit this application
		aiwi.killAIWI();
	}
}

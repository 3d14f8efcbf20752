/*
 * Downloads an APK over plain HTTP into a chosen folder while a horizontal progress dialog shows 0
 * to 100 percent, then starts the system package installer on it and shuts the app down. The
 * constructor builds the dialog. doInBackground calls DownloadHttpFile, which resumes a partial
 * file when the server answers with partial content, checks free space before writing and reports
 * progress through publishProgress. onPostExecute reads the returned long: a positive value means
 * bytes on disk. DISK_NOT_ENOUGH or MEMORY_NOT_ENOUGH raise a blocking dialog that finishes the
 * activity, and every non-positive value notifies the listener with null.
 */
package com.galterex.aiwi.AsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galterex.aiwi.Interface.IDownloadGameEvent;
import com.galterex.aiwi.R;
import com.galterex.aiwi.common.aiwi;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadGameZoneTask extends AsyncTask<String, Integer, Long> {
	private String m_sAPKSaveDir = "";
	String m_sAPKFileName = "";
	Context m_Context = null;
	int INTENT_INSTALL_APK_CODE = 200;
	/**
	 * Negative codes returned by DownloadHttpFile when the reported content length does not fit
	 * the free space from aiwi.CalcMemorySize. They are distinct from -1 (exception) and -3 (file
	 * missing after download).
	 */
	int DISK_NOT_ENOUGH = -100;
	int MEMORY_NOT_ENOUGH = -101;
	boolean m_bFirstUpdatePregress = true;
	/**
	 * Chooses which free-space figure limits the download, and whether the finished file gets
	 * chmod 644.
	 */
	boolean m_bSave2SDCARD = false;
	private ProgressDialog pDialog = null;
	IDownloadGameEvent m_clsIDownloadGameEvent = null;

	/**
	 * @param context
	 * @param sFolderPath
	 *            文件夹名
	 * @param bSDCard
	 *            是否存储在SD卡中
	 */
	public DownloadGameZoneTask(Context context, String sFolderPath,
			boolean bSDCard, IDownloadGameEvent clsIDownloadGameEvent) {
		// With a null context the task keeps its defaults: no dialog is created, the listener
		// stays null and the save directory stays empty.
		if (context == null) {
			Log.e("dygamezone",
					"DownloadGameZoneTask::DownloadGameZoneTask , context == null");
			return;
		}
		m_clsIDownloadGameEvent = clsIDownloadGameEvent;
		m_Context = context;
		m_sAPKSaveDir=sFolderPath;
		
		m_sAPKFileName = aiwi.DY_GAME_ZONE_SAVENAME;
		m_bSave2SDCARD = bSDCard;

		DownloadCommon.CheckDir(m_sAPKSaveDir, "");
		
		// 创建pDialog
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(context
				.getString(R.string.downloading_message_content));
		pDialog.setIndeterminate(false);
		pDialog.setMax(100);
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The user cannot dismiss the dialog; only onPostExecute closes it.
		pDialog.setCancelable(false);
	}

	@Override
	protected Long doInBackground(String... sUrls) {
		m_bFirstUpdatePregress = true;
		long lFileLength = DownloadHttpFile(sUrls[0]);
		if (lFileLength <= 0) {
			Log.e("dygamezone",
					"DownloadGameZoneTask::doInBackground , lFileLength <= 0");
			return lFileLength;
		}
		
		// A positive byte count is not enough on its own: the file must also exist on disk,
		// otherwise -3 is returned and handled as a failure.
		File f = new File(m_sAPKSaveDir , m_sAPKFileName);
		if (!f.exists()) {
			Log.e("dygamezone", "DownloadGameZoneTask::doInBackground , m_sAPKSaveDir/"+m_sAPKFileName + " not exist!");
			return (long)(-3);
		}
		
		return lFileLength;
	}

	@Override
	protected void onPreExecute() {
		if (pDialog != null)
			pDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... args) {
		int iValue = args[0];
		if (pDialog != null) {
			pDialog.setProgress(iValue);
		}
	}

	// 安装APK
	@Override
	protected void onPostExecute(Long result) {
		Log.i("dygamezone", "DownloadGameZoneTask::onPostExecute ,downloaded "
				+ result + " bytes");
		if (pDialog != null)
			pDialog.dismiss();

		// Non-positive results include 0 for a bad URL or empty body, -1 for exceptions, -3 for a
		// missing file and the two space codes. Only the space codes get a dialog before the
		// listener is told.
		if (result <= 0) {
			if (result == DISK_NOT_ENOUGH) {
				Dialog clsDialog;
				clsDialog = new AlertDialog.Builder(m_Context)
						.setTitle(m_Context
								.getString(R.string.main_update_dlg_title))
						.setMessage(
								m_Context
										.getString(R.string.lobby_update_sdcard_shutdown))
						.setPositiveButton(
								m_Context
										.getString(R.string.main_update_btn_update),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The context must be an Activity here; finishing it
										// closes the screen once the user acknowledges the
										// message.
										Activity clsa = (Activity) m_Context;
										clsa.finish();
									}
								}).create();
				clsDialog.setCancelable(false);
				clsDialog.show();
			} else if (result == MEMORY_NOT_ENOUGH) {
				Dialog clsDialog;
				clsDialog = new AlertDialog.Builder(m_Context)
						.setTitle(m_Context
								.getString(R.string.main_update_dlg_title))
						.setMessage(
								m_Context
										.getString(R.string.lobby_update_outofmemory_shutdown))
						.setPositiveButton(
								m_Context
										.getString(R.string.main_update_btn_update),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										Activity clsa = (Activity) m_Context;
										clsa.finish();
									}
								}).create();
				clsDialog.setCancelable(false);
				clsDialog.show();
			}
			Log.e("dygamezone",
					"DownloadGameZoneTask::onPostExecute , result <= 0");
			m_clsIDownloadGameEvent.onFinish(null, "");
		} else {
			// The installer intent is sent before aiwi.killAIWI runs, so the install screen is
			// already requested when the app is torn down.
			InstallAPK(m_Context, m_sAPKSaveDir + "/" + m_sAPKFileName);
			// kill aiwi
			aiwi.killAIWI();
		}
	}

	/**
	 * Streams the URL into the save file and returns the total bytes now in it. It returns 0 for a
	 * bad URL, a missing body or cancellation, -1 on any exception, or a space code.
	 */
	private long DownloadHttpFile(String sURL) {
		if (sURL == null) {
			Log.e("dygamezone",
					"DownloadGameZoneTask::DownloadHttpFile , sURL == null");
			return 0;
		}
		if (sURL.length() <= 0) {
			Log.e("dygamezone",
					"DownloadGameZoneTask::DownloadHttpFile , sURL.length() <= 0");
			return 0;
		}
		// Only http URLs pass; any other scheme, including https, is rejected with 0.
		if (sURL.toLowerCase().startsWith("http://") == false) {
			Log.e("dygamezone",
					"DownloadGameZoneTask::DownloadHttpFile , sURL.toLowerCase().startsWith(http://) == false , sURL = "
							+ sURL);
			return 0;
		}

		HttpClient client = new DefaultHttpClient();// 建立HTTP Client
		HttpGet get = new HttpGet(sURL);// 建立HTTP GET联机
		Log.i("dygamezone", "DownloadGameZoneTask::DownloadHttpFile, sUrl ="
				+ sURL);
		try {
			long lResumeStart = 0;
			boolean bResumeDownload = false;

			File file = new File(m_sAPKSaveDir, m_sAPKFileName);
			// 获取已下载部分的大小
			long lFileLength = file.length();
			if (lFileLength > 0) {
				// Resume starts one byte before the current end. For example, a 5000-byte file
				// requests bytes=4999- and the write later seeks to offset 4999, rewriting that
				// last byte.
				lResumeStart = lFileLength - 1;
				get.addHeader("Range", "bytes=" + lResumeStart + "-");
				bResumeDownload = true;
			}

			HttpResponse response = client.execute(get);
			if (bResumeDownload) {
				// Without a 206 reply the server is sending the whole file. The partial copy is
				// dropped, the count is reset to zero and the request is repeated without the
				// Range header.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT) {
					bResumeDownload = true;
				} else {
					bResumeDownload = false;
					lFileLength = 0;
					if (file.exists())
						file.delete();
					get.removeHeaders("Range");
					response = client.execute(get);
				}
			}
			File Folder = new File(m_sAPKSaveDir);
			if (Folder.exists()) {
				String[] temp = Folder.list();
				for (int cn = 0; cn < temp.length; cn++) {
					Log.e("let's check list", "" + temp[cn]);
				}
			}
			// A fresh download always starts from an absent file, so RandomAccessFile writes from
			// offset 0 with no leftover tail.
			if (!bResumeDownload && file.exists())
				file.delete();
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			Log.i("dygamezone", "DownloadGameZoneTask::FileSize = " + length);

			// 计算相应文件夹空闲空间大小
			aiwi.CalcMemorySize(m_Context);

			InputStream is = null;
			if (m_bSave2SDCARD) {
				// Only the remaining content length is checked, before the existing bytes are
				// added, against the free-space value just computed.
				if (length >= aiwi.SIZE_FREE_SD_CARD)
					return DISK_NOT_ENOUGH;
			} else {
				if (length >= aiwi.SIZE_FREE_RAM)
					return MEMORY_NOT_ENOUGH;
			}

			// When resuming, the total becomes existing plus remaining bytes, so progress starts
			// part way. For example, 5000 existing and 15000 reported gives a total of 20000 and a
			// first update of 100*5000/20000 = 25 percent.
			if (lFileLength > 0) {
				length += lFileLength;
				publishProgress((int) (100 * lFileLength / length));
			}

			is = entity.getContent();
			if (is != null) {
				// 文件读取，存储
				if (!bResumeDownload) {
					Log.i("dygamezone",
							"DownloadGameZoneTask::DownloadHttpFile , save File to "
									+ file.getAbsolutePath());
				} else {
					Log.i("dygamezone",
							"DownloadGameZoneTask::DownloadHttpFile , save File to "
									+ file.getAbsolutePath()
									+ " , resume from " + lResumeStart
									+ "byte");
				}
				RandomAccessFile fileOutputStream = new RandomAccessFile(file,
						"rw");
				if (bResumeDownload)
					fileOutputStream.seek(lResumeStart);

				byte[] buf = new byte[1024];
				int ch = -1;
				try {
					while ((ch = is.read(buf)) != -1) {
						// 关闭下载
						if (isCancelled()) {
							// On cancellation it returns 0 at once; the finally block still closes
							// the file, keeping the partial data for a later resume.
							return 0;
						}
						fileOutputStream.write(buf, 0, ch);
						lFileLength += ch;
						publishProgress((int) (100 * lFileLength / length));
					}
				} finally {
					fileOutputStream.close();
				}
				if (!m_bSave2SDCARD) {
					// make the file readable by everyone
					Process process;
					// waitFor blocks until chmod finishes, so the length is returned only after
					// the mode change.
					process = Runtime.getRuntime().exec(
							"chmod 644 " + file.getAbsolutePath());
					process.waitFor();
				}

				return lFileLength;
			} else {
				Log.e("dygamezone",
						"DownloadGameZoneTask::DownloadHttpFile , is == null");
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			// The connection manager is shut down on every return path, including the early
			// space-code returns.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Searches depth-first through dir and its subfolders for a non-directory entry with exactly
	 * the given name. It returns the first match, or null.
	 */
	public File findFile(File dir, String name) {

		File[] files = dir.listFiles();
		for (File f : files) {
			if (f.isDirectory()) {
				f = findFile(f, name);
				if (f != null)
					return f;
			} else if (name.equals(f.getName()))
				return f;
		}
		return null;
	}

	/**
	 * Returns 0 once the install intent is sent. It returns -1 if the file is missing, shown in a
	 * toast with %1 replaced by the path, and -2 if checking the file throws.
	 */
	int InstallAPK(Context context, String sFilePath) {
		try {
			File file = new File(sFilePath);
			if (!file.exists()) {
				Toast.makeText(
						context.getApplicationContext(),
						context.getString(
								R.string.downloadgametask_apk_not_exist)
								.replace("%1", sFilePath),
						Toast.LENGTH_LONG).show();
				return -1;
			}
		} catch (Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			return -2;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the intent start even when the context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(sFilePath)),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		return 0;
	}
}

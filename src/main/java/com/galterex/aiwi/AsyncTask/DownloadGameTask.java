/*
 * Background task that downloads a game's zip archive, resuming a partial local copy with an HTTP
 * Range request. It then unzips the archive into an APK folder and a folder for other files, and
 * checks that the game's APK exists. The constructor picks those folders: the app's per-game
 * folder, or external storage for the zip and APK when it is mounted. Byte counts from the
 * download loop go through publishProgress to onProgressUpdate, which drives the item's progress
 * bar and text. doInBackground returns the byte count on success or a value of zero or less on
 * failure. onPostExecute maps that result to toasts, launches the installer on success and reports
 * to IDownloadGameEvent in every case.
 */
package com.galterex.aiwi.AsyncTask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galterex.aiwi.Interface.IDownloadGameEvent;
import com.galterex.aiwi.UI.data.GameGalleryItem;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.file.UnZip;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadGameTask extends AsyncTask<String, Integer, Long> {

	private GameGalleryItem	m_clsGameGalleryItem			= null;// 游戏条目列表上用来下载的一块东西
	private String			m_sZipFileSaveDir				= "";
	private String			m_sAPKSaveDir					= "";
	private String			m_sOtherFileSaveDir 			= "";
	/**
	 * True when external storage is mounted; it picks which size limit applies and skips the chmod
	 * after the download.
	 */
	boolean					m_bSave2SDCARD					= false;
	String					m_sFileName						= "";												// saveFileName
	String					m_sAPKFileName					= "";												// APK file name
	Context					m_Context						= null;
	int						INTENT_INSTALL_APK_CODE			= 200;
	IDownloadGameEvent		m_clsIDownloadGameEvent			= null;
	/**
	 * These sentinel values travel from DownloadHttpFile through doInBackground to onPostExecute,
	 * which shows a toast for each.
	 */
	int						DISK_NOT_ENOUGH					= -100;
	int						MEMORY_NOT_ENOUGH				= -101;
	/**
	 * Makes the first progress value of a run appear in the text at once; later values appear only
	 * at multiples of 5.
	 */
	boolean					m_bFirstUpdatePregress			= true;

	public DownloadGameTask(GameGalleryItem clsGameGalleryItem,
			IDownloadGameEvent clsIDownloadGameEvent, Context context) {
		// An early return leaves m_clsGameGalleryItem null, which the lifecycle methods check. It
		// is assigned only after the context check, so a null context also leaves it null.
		if (clsGameGalleryItem == null) {
			Log.e("AIWI",
							"DownloadGameTask::DownloadGameTask , clsGameGalleryItem == null");
			return;
		}
		if ( context==null ) {
			Log.e("AIWI",
							"DownloadGameTask::DownloadGameTask , context == null");
			return;
		}
		
		m_clsIDownloadGameEvent = clsIDownloadGameEvent;
		m_Context = context;
		m_clsGameGalleryItem = clsGameGalleryItem;
		//默认下载到应用内部的目录中
		m_sOtherFileSaveDir = aiwi.PATH_APP_FILES + "/" + m_clsGameGalleryItem.sGameID;
		m_sAPKSaveDir  = m_sOtherFileSaveDir;
		m_sZipFileSaveDir = m_sOtherFileSaveDir;
		//若有sdcard，则压缩包及APK放SDCARD中，其他解压出的文件仍放应用内部目录中
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
			m_sZipFileSaveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" 
								+ aiwi.FOLDER_NAME_IN_SD_CARD;
			m_sAPKSaveDir = m_sZipFileSaveDir;
			m_bSave2SDCARD = true;
		}
		
		m_sFileName = m_clsGameGalleryItem.sGameID + ".zip";
		m_sAPKFileName = m_clsGameGalleryItem.sGameID + ".apk";

		// With an empty folder name this creates the APK folder itself. Without external storage
		// this is also the zip folder and the other-files folder.
		DownloadCommon.CheckDir(m_sAPKSaveDir, "");
	}

	@Override
	protected Long doInBackground(String... sUrls) {
		if (m_clsGameGalleryItem == null) {
			Log.e("AIWI",
							"DownloadGameTask::doInBackground , m_clsGameGalleryItem == null");
			return (long)0;
		}
		m_bFirstUpdatePregress = true;
		long lFileLength = DownloadHttpFile(sUrls[0]);
		// Passes 0, -1, DISK_NOT_ENOUGH or MEMORY_NOT_ENOUGH straight through to onPostExecute.
		if ( lFileLength <= 0 ) {
			Log.e("AIWI", "DownloadGameTask::doInBackground , lFileLength <= 0");
			return lFileLength;
		}
		
		//解压缩
		UnZip clsUnZip = new UnZip(m_sZipFileSaveDir + "/" + m_sFileName, m_sAPKSaveDir
                                   , m_sOtherFileSaveDir);
		// Any non-zero result is treated as failure.
		int iRtn = clsUnZip.DoUnZip();
		if ( iRtn != 0 ) {
			Log.e("AIWI",
					"DownloadGameTask::doInBackground , UnZip Failed, delete file");
			//UnZip压缩包失败，删除压缩包
			try {
				// Removing the archive means the next run finds length 0 and downloads from
				// scratch instead of resuming.
				File fTmp = new File(m_sZipFileSaveDir + "/" + m_sFileName);
				if ( fTmp.exists() ) {
					fTmp.delete();
				}
			} catch (Exception e) {
				
			}
			
			return (long)-2;
		}
		
		//检测APK文件是否存在
		File fApk = new File(m_sAPKSaveDir, m_sAPKFileName);
		// The archive must yield <gameID>.apk in the APK folder; otherwise the result is -3.
		if ( fApk.exists()==false ) {
			Log.e("AIWI", "DownloadGameTask::doInBackground , m_sAPKSaveDir/" + m_sAPKFileName + " not exist!");
			return (long)-3;
		}
		
		return lFileLength;
	}

	protected void onPreExecute() {
		if (m_clsGameGalleryItem == null) {
			Log.e("AIWI",
							"DownloadGameTask::onPreExecute , m_clsGameGalleryItem == null");
			return;
		}
		// Runs on the UI thread before doInBackground starts.
		if (m_clsGameGalleryItem.pgGame != null) {
			// the bar keeps the value of an earlier download of this game
			m_clsGameGalleryItem.pgGame.setProgress(0);
			m_clsGameGalleryItem.pgGame.setVisibility(View.VISIBLE);
		}
		if (m_clsGameGalleryItem.txtProgress != null) {
			m_clsGameGalleryItem.txtProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (m_clsGameGalleryItem == null) {
			Log.e("AIWI",
					"DownloadGameTask::onProgressUpdate , m_clsGameGalleryItem == null");
			return;
		}
		int iValue = progress[0];
		// Only rising values are applied. The many repeated percentages from 1 KB chunks are
		// ignored, and so are negative ones, which occur when the length is unknown (-1).
		if (iValue > m_clsGameGalleryItem.pgGame.getProgress()) {
			m_clsGameGalleryItem.pgGame.setProgress(iValue);
			if (m_clsGameGalleryItem.pgGame.getRootView() != null) {
				m_clsGameGalleryItem.pgGame.getRootView().invalidate();
				// 刷新成为最新的状态
				m_clsGameGalleryItem.pgGame.getRootView().refreshDrawableState();
			}
			if (m_clsGameGalleryItem.txtProgress != null) {
				if (m_bFirstUpdatePregress == true) {
					m_bFirstUpdatePregress = false;
					m_clsGameGalleryItem.txtProgress.setText(iValue + "%");
				}
				else {
					// Example: a first value of 12 shows "12%"; after that 13 and 14 are skipped
					// and 15 is shown. A value that jumps past a multiple of 5 leaves the text
					// unchanged.
					if ((iValue % 5 == 0) ) {
						m_clsGameGalleryItem.txtProgress.setText(iValue + "%");
					}
				}
			}
		}

	}

	protected void onPostExecute(Long result) {
		Log.i("AIWI","DownloadGameTask::onPostExecute ,downloaded "+result+" bytes");

		if (m_clsGameGalleryItem == null) {
			Log.e("AIWI",
							"DownloadGameTask::onPostExecute , m_clsGameGalleryItem == null");
			HideProgressBar();
			m_clsIDownloadGameEvent.onFinish(m_clsGameGalleryItem, "");
			return;
		}
		// Every value of zero or less counts as failure; only the two size sentinels get a toast.
		if (result <= 0) {
			if ( result == DISK_NOT_ENOUGH ) {
				Toast.makeText(
						m_Context,
						m_Context
						.getString(com.galterex.aiwi.R.string.downloadgametask_sd_not_enough),
						Toast.LENGTH_SHORT)
				.show();
			}
			else if ( result == MEMORY_NOT_ENOUGH ) {
				Toast.makeText(
						m_Context,
						m_Context
						.getString(com.galterex.aiwi.R.string.downloadgametask_memory_not_enough),
						Toast.LENGTH_SHORT)
				.show();
			}
			HideProgressBar();
			Log.e("AIWI",
							"DownloadGameTask::onPostExecute , result <= 0");
			m_clsIDownloadGameEvent.onFinish(m_clsGameGalleryItem, "");
			return;
		}
		
		// The installer is started before the listener is told. On success the listener receives
		// the full APK path; on failure it receives "".
		this.InstallAPK(m_Context, m_sAPKSaveDir+"/"+m_sAPKFileName);
		m_clsIDownloadGameEvent.onFinish(m_clsGameGalleryItem, m_sAPKSaveDir+"/"+m_sAPKFileName);
		HideProgressBar();
		
	}
	
	private void HideProgressBar() {
		if (m_clsGameGalleryItem.pgGame != null) {
			m_clsGameGalleryItem.pgGame.setVisibility(View.INVISIBLE);
		}
		if(m_clsGameGalleryItem.txtProgress != null){
			m_clsGameGalleryItem.txtProgress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param sURL
	 * @return 下载成功，返回值 > 0，否则 <= 0
	 */
	private long DownloadHttpFile(String sURL) {
		if ( sURL==null ) {
			Log.e("AIWI", "DownloadGameTask::DownloadHttpFile , sURL == null");
			return 0;
		}
		if ( sURL.length()<=0 ) {
			Log.e("AIWI", "DownloadGameTask::DownloadHttpFile , sURL.length() <= 0");
			return 0;
		}
		if ( sURL.toLowerCase().startsWith("http://")==false ) {
			Log.e("AIWI", "DownloadGameTask::DownloadHttpFile , sURL.toLowerCase().startsWith(http://) == false , sURL = " + sURL);
			return 0;
		}
		if ( sURL.toLowerCase().endsWith(".zip")==false ) {
			Log.e("AIWI", "DownloadGameTask::DownloadHttpFile , sURL.toLowerCase().endsWith(.zip) == false , sURL = " + sURL);
			return 0;
		}
		
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(sURL);
		Log.i("AIWI", "DownloadGameTask::DownloadHttpFile, sUrl ="+sURL);
		long count = 0;
		try {
			boolean bBreakAtLastTime = false;
			RandomAccessFile fileOutputStream = null;

			File file = new File(m_sZipFileSaveDir, m_sFileName);
			
			//断点续传
			long lFileLength = file.length();
			long lResumeStart = 0;
			if ( lFileLength>0 ) {
				// Resumes one byte before the end. Example: a 5000-byte file sends "Range:
				// bytes=4999-" and later seeks to 4999, so the first byte received overwrites the
				// last local byte.
				lResumeStart = lFileLength-1;
				get.addHeader("Range", "bytes=" + lResumeStart + "-");
				bBreakAtLastTime = true;
			}
			HttpResponse response = client.execute(get);
			if ( bBreakAtLastTime ) {
				// Only a 206 reply continues the resume. Any other status, such as a full 200
				// body, deletes the partial file and repeats the same request without Range.
				if ( response.getStatusLine().getStatusCode()==HttpStatus.SC_PARTIAL_CONTENT ) {
					bBreakAtLastTime = true;
					count += lFileLength;
				}
				else {
					//如果在已有文件基础上断点续传失败，则删除旧文件，重新下载
					bBreakAtLastTime = false;
					if ( file.exists() ) {
						file.delete();
					}
					get.removeHeaders("Range");
					response = client.execute(get);
				}
			}
			HttpEntity entity = response.getEntity();
			// When the server gives no length this is -1, which passes both size checks.
			long length = entity.getContentLength();
			Log.i("AIWI", "DownloadGameTask::FileSize = " + length);
			//检测内存或SD卡是否可用
			if ( m_bSave2SDCARD==true ) {
				// Only the bytes still to come are compared with the aiwi limits. The sentinel is
				// returned before anything is written, and a resumed partial file stays in place.
				if ( length >= aiwi.SIZE_FREE_SD_CARD) {
					return DISK_NOT_ENOUGH;
				}
			}
			else {
				if ( length >= aiwi.SIZE_FREE_RAM ) {
					return MEMORY_NOT_ENOUGH;
				}
			}
			
			//如果是断点续传，则继续把已下载的长度占比更新给进度条
			if ( count > 0 ) {
				// Example: 5000 local bytes plus a content length of 15000 gives length 20000, so
				// the first update publishes 25.
				length += count;
				// The multiply is done in long, so count * 100 does not overflow int for large
				// archives.
				publishProgress((int) ((count * 100) / length));
			}

			InputStream is = entity.getContent();
			if (is != null) {
				if (bBreakAtLastTime == false) {
					Log.i("AIWI", "DownloadGameTask::DownloadHttpFile , save File to " + file.getAbsolutePath());
				}
				else {
					Log.i("AIWI", "DownloadGameTask::DownloadHttpFile , save File to " + file.getAbsolutePath()
							+" , resume from " + lResumeStart + "byte");
				}

				// Mode "rw" does not truncate. A fresh download writes from offset 0 because the
				// old file was deleted or never existed.
				fileOutputStream = new RandomAccessFile(file, "rw");
				if ( bBreakAtLastTime ) {
					fileOutputStream.seek(lResumeStart);
				}

				byte[] buf = new byte[1024];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					publishProgress((int) ((count * 100) / length));
				}

				fileOutputStream.close();
				if ( m_bSave2SDCARD==false) {
					//修改文件权限
					Process process = Runtime.getRuntime().exec("chmod 600 "+file.getAbsolutePath());
					process.waitFor();
				}
			}
			else {
				Log.e("AIWI", "DownloadGameTask::DownloadHttpFile , is == null");
				return 0;
			}

		} catch (Exception e) {
			// On an exception the partial file stays, so a later run resumes from its length.
			count = -1;
			e.printStackTrace();
		} 
		
		return count;

	}
	
	/**
	 * Returns -1 when the APK is missing and -2 on an exception; otherwise it opens the package
	 * installer with the APK's MIME type. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start
	 * it.
	 */
	int InstallAPK(Context context, String sFilePath) {
		try {
			File f = new File(sFilePath);
			if ( f.exists()==false ) {
				Toast.makeText(
						context.getApplicationContext(),
						context.getString(com.galterex.aiwi.R.string.downloadgametask_apk_not_exist).replace("%1", sFilePath),
						Toast.LENGTH_LONG)
						.show();
				return -1;
			}
		} catch (Exception e) {
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
			return -2;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
						Uri.fromFile(new File(sFilePath)),
						"application/vnd.android.package-archive");
		context.startActivity(intent);
		return 0;
	}


}

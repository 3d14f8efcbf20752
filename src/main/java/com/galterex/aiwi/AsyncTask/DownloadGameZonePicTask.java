/*
 * Downloads an archive into a given directory on a background thread, unpacks it in place, then
 * asks the app to refresh its game gallery.
 */
package com.galterex.aiwi.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.file.UnZip;

import java.io.File;

public class DownloadGameZonePicTask extends AsyncTask<String, Integer, Long> {
	private String m_sFileSaveDir = "";
	String m_sFileName = "";

	/**
	 * Any earlier copy of the target file is removed before the download starts. Errors while
	 * deleting are ignored.
	 */
	public DownloadGameZonePicTask(String sSaveDir, String sFileName) {
		m_sFileSaveDir = sSaveDir;
		m_sFileName = sFileName;

		// 删除已下载文件
		try {
			File clsDownloadFile = new File(m_sFileSaveDir + "/" + m_sFileName);
			if (clsDownloadFile.exists()) {
				clsDownloadFile.delete();
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected Long doInBackground(String... sUrls) {
		String sFilePath = m_sFileSaveDir + "/" + m_sFileName;
		// 下载文件
		long lFileLength = DownloadCommon.DownloadHttpFile(sUrls[0],
				m_sFileSaveDir, m_sFileName, true);
		// A zero or negative length means the download failed, so unzipping is skipped and that
		// value goes to onPostExecute.
		if (lFileLength <= 0) {
			return lFileLength;
		}

		// 解压文件
		UnZip clsUnZip = new UnZip(sFilePath, "", m_sFileSaveDir);
		clsUnZip.DoUnZip();

		return lFileLength;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Long result) {
		Log.i("AIWI", "DownloadGameZonePicTask::onPostExecute , Downloaded "
				+ result + " bytes");
		if (result <= 0) {
			Log.e("AIWI",
					"DownloadGameZonePicTask::onPostExecute , result <= 0");
		}

		// 通知刷新消息
		Log.i("AIWI",
				"DownloadGameZonePicTask::onPostExecute , send message to refresh Gallery");
		// Runs whether or not the download succeeded, so the gallery refreshes even after a
		// failure.
		aiwi.SendMsgUpdateDataGameGallery();

	}
}

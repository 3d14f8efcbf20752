/*
 * Background task that fetches the game zone info file with the "already downloaded" check
 * enabled. It parses the file's tab-separated lines to set the latest version name and code on
 * matching items in the global game list, then saves user data. Afterwards, on the UI thread, it
 * always starts DownloadGameZonePicTask for the zone's header picture, whatever the result.
 */
package com.galterex.aiwi.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.galterex.aiwi.UI.data.GameItem;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class DownloadGameZoneInfoTask extends AsyncTask<String, Integer, Long> {

	private String m_sSaveDir = "";
	String m_sFileName = "";// saveFileName
	/**
	 * Lines need exactly four fields. Field 0 is the game ID, field 2 the version code and field 3
	 * the version name; field 1 is not read.
	 */
	final int NUM_ITEM_ONELINE = 4;

	public DownloadGameZoneInfoTask(String sSaveDir, String sFileName) {
		m_sSaveDir = sSaveDir;
		m_sFileName = sFileName;

		// Deleting any old copy means that an "unchanged" result of 0 leaves no file behind, and
		// parsing is skipped.
		try {
			File fTmp = new File(m_sSaveDir + "/" + m_sFileName);
			if (fTmp.exists()) {
				fTmp.delete();
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected Long doInBackground(String... sUrls) {
		long lFileLength = DownloadCommon.DownloadHttpFile(sUrls[0],
				m_sSaveDir, m_sFileName, true);
		// 0 covers both "unchanged since last time" and a failed download.
		if (lFileLength <= 0) {
			return lFileLength;
		}

		// 解析游戏专区信息文件
		String sFilePath = m_sSaveDir + "/" + m_sFileName;
		ParseGameZoneInfo(sFilePath);
		
		//保存游戏信息
		aiwi.SaveUserDataAndAllGameItem(GlobalInfo.getInstance().clsUserData);

		return lFileLength;
	}

	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Long result) {
		Log.i("AIWI", "DownloadGameZoneInfoTask::onPostExecute , Downloaded "
				+ result + " bytes");

		// The result is only logged; the picture download below runs in every case.
		if (result <= 0) {
			Log.e("AIWI", "DownloadGameZoneInfoTask::onPostExecute , result <= 0");
		}

		// 创建下载游戏专区图片的目录
		DownloadCommon.CheckDir(m_sSaveDir,
				aiwi.FOLDER_NAME_GAME_ZONE_PIC);
		// 下载游戏专区顶栏图片
		String sGameZonePicDir = m_sSaveDir + "/"
				+ aiwi.FOLDER_NAME_GAME_ZONE_PIC;
		DownloadGameZonePicTask clsDownloadGameZonePicTask = new DownloadGameZonePicTask(
				sGameZonePicDir, aiwi.GAME_ZONE_PIC_FILENAME);
		// execute must be called on the UI thread, where onPostExecute runs.
		clsDownloadGameZonePicTask.execute(aiwi.URL_GAME_ZONE_PIC);
	}



	/**
	 * 解析游戏专区信息文件
	 */
	private void ParseGameZoneInfo(String sFilePath) {
		List<GameItem> lstAllGame = GlobalInfo.getInstance().m_lstAllGame;
		if (lstAllGame == null) {
			Log
					.e("AIWI",
							"DownloadGameZoneInfoTask::ParseGameZoneInfo, Error : lstAllGame == null");
			return;
		}

		try {
			File fFile = new File(sFilePath);
			InputStreamReader read = new InputStreamReader(
					new FileInputStream(fFile), "UTF-8");
			BufferedReader bufferedReader = new BufferedReader(read);
			String sLine = "";
			while ((sLine = bufferedReader.readLine()) != null) {
				// 是否是注释
				if (sLine.startsWith("#") || sLine.indexOf("#") == 1) {
					continue;
				}

				// Limit -1 keeps trailing empty fields: "id\tx\t3\t" gives four items with an
				// empty name, where the default split gives three.
				String[] aryItem = sLine.split("\t", -1);
				if (aryItem.length != NUM_ITEM_ONELINE) {
					Log
							.e("AIWI",
									"DownloadGameZoneInfoTask::ParseGameZoneInfo, Error, aryItem.length != NUM_ITEM_ONELINE, sLine = "
											+ sLine);
					continue;
				}
				// 寻找对应的item
				this.UpdateGameItemByGameID(lstAllGame, aryItem[0],
						aryItem[2], aryItem[3]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新 lstAllGame 中对应 sGameID 的 item
	 * 
	 * @param lstAllGame
	 * @param sGameID
	 * @param sVerCode
	 * @param sVerName
	 */
	private void UpdateGameItemByGameID(List<GameItem> lstAllGame,
			String sGameID, String sVerCode, String sVerName) {
		// Every item with the matching ID is updated, not only the first.
		for (int i = 0; i < lstAllGame.size(); i++) {
			GameItem clsGameItem = lstAllGame.get(i);
			if (clsGameItem == null) {
				Log
						.e("AIWI",
								"DownloadGameZoneInfoTask::UpdateGameItemByGameID , item:"
										+ i + " is null");
				continue;
			}
			if (clsGameItem.GameID.equals(sGameID)) {
				clsGameItem.LastVerName = sVerName;
				try {
					// A non-numeric code is logged and leaves LastVerCode unchanged, though
					// LastVerName has already been set.
					clsGameItem.LastVerCode = Integer.parseInt(sVerCode);
				} catch (Exception e) {
					Log
							.e("AIWI",
									"DownloadGameZoneInfoTask::UpdateGameItemByGameID , Error:"
											+ e.toString());
				}
			}
		}
	}

}

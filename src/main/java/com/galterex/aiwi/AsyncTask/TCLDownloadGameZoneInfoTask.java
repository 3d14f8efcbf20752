/*
 * Posts a fixed XML request to an app-store service and parses the XML reply with SAX into App
 * records. Each record's version code, version name and app id are copied onto the matching
 * GameItem in GlobalInfo's game list, except the record whose package name equals the one given to
 * the constructor. The SAX handler fills the outer fields applist, mApp and currTag, so parsing
 * must finish before ParseGameZoneInfo walks applist. Whatever the outcome, onPostExecute then
 * starts a DownloadGameZonePicTask to fetch and unpack the gallery pictures into a subfolder of
 * aiwi.PATH_APP_FILES.
 */
package com.galterex.aiwi.AsyncTask;

import android.os.AsyncTask;
import android.util.Log;

import com.galterex.aiwi.UI.data.GameItem;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TCLDownloadGameZoneInfoTask extends
		AsyncTask<String, Integer, Long> {
	public static String sGetApkInfoURL = "http://interface.appstore.huan.tv/service/appstore/game/getAppInfosByDevname";
	private String m_sSaveDir = "";
	String m_sFileName = "";
	final int NUM_ITEM_ONELINE = 4;
	String sAIWIPackageName = "";
	/**
	 * Filled by the SAX handler: startDocument replaces the list, and each closing app element
	 * appends mApp. currTag tracks the element whose text is being read.
	 */
	private List<App> applist;
	private App mApp;
	private String currTag;

	public TCLDownloadGameZoneInfoTask(String sPackageName) {
		sAIWIPackageName = sPackageName;
		m_sSaveDir = aiwi.PATH_APP_FILES;
	}

	@Override
	protected Long doInBackground(String... sUrls) {

		// Stays 0 when the service answers 200, even if parsing finds nothing, and becomes -1 for
		// any other status or an exception. No byte count is measured despite the log text.
		long lTCLState = 0;

		String xmldata = GetApkInfoXMLString();

		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(sGetApkInfoURL);
			httpPost.addHeader("Accept", "application/xml");
			httpPost.addHeader("Content-Type", "application/xml");
			httpPost.setEntity(new StringEntity(xmldata));
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity resEntity = response.getEntity();

			// Only a 200 reply is parsed, and the shared game list is updated on this background
			// thread.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(resEntity);
				ParseGameZoneInfo(strResult);
			} else {
				lTCLState = -1;
				Log.i("AIWI",
						"TCLDownloadGameZoneInfoTask::httpStatus= "
								+ response.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			lTCLState = -1;
			e.printStackTrace();
		}
		return lTCLState;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onPostExecute(Long result) {
		Log.i("AIWI",
				"TCLDownloadGameZoneInfoTask::onPostExecute , Downloaded "
						+ result + " bytes");
		if (result <= 0) {
			Log.e("AIWI",
					"TCLDownloadGameZoneInfoTask::onPostExecute , result <= 0");
		}
		// 创建文件夹
		DownloadCommon.CheckDir(m_sSaveDir, aiwi.FOLDER_NAME_GAME_ZONE_PIC);
		// 下载游戏ZOON UI需要的图片
		String sGameZonePicDir = m_sSaveDir + "/"
				+ aiwi.FOLDER_NAME_GAME_ZONE_PIC;
		// Chained after the info request ends, even when that request failed, so the picture
		// download always follows.
		DownloadGameZonePicTask clsDownloadGameZonePicTask = new DownloadGameZonePicTask(
				sGameZonePicDir, aiwi.GAME_ZONE_PIC_FILENAME);
		clsDownloadGameZonePicTask.execute(aiwi.URL_GAME_ZONE_PIC);

	}

	/*
	 * 更新列表中的TCL appId, 版本号，版本名
	 */
	private void ParseGameZoneInfo(String sXMLString) {
		GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();
		List<GameItem> lstAllGame = clsGlobalInfo.m_lstAllGame;
		// Without a game list nothing can be updated, so the reply is not parsed at all.
		if (lstAllGame == null) {
			Log.e("AIWI",
					"TCLDownloadGameZoneInfoTask::ParseGameZoneInfo, Error : lstAllGame == null");
			return;
		}

		try {
			ParseXML(sXMLString);
			if (applist.size() <= 0) {
				Log.i("AIWI",
						"TCLDownloadGameZoneInfoTask::ParseGameZoneInfo,applist.size() <= 0");
			}
			for (int i = 0; i < applist.size(); i++) {
				App clsApp = applist.get(i);
				// Records whose package name equals the constructor's package name are skipped.
				if (!clsApp.Apkpkgname.equals(sAIWIPackageName)) {
					// 更新游戏列表数据
					UpdateGameItemByGameID(lstAllGame, clsApp.Apkpkgname,
							clsApp.Apkvercode, clsApp.Apkvername,
							clsApp.Appid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates every GameItem whose PackageName matches, not just the first; null items are logged
	 * and skipped. A non-numeric version code leaves LastVerCode unchanged, but the name and app
	 * id are still set.
	 */
	private void UpdateGameItemByGameID(List<GameItem> lstAllGame,
			String sGamePKname, String sVerCode, String sVerName, String sAppId) {
		for (int i = 0; i < lstAllGame.size(); i++) {
			GameItem clsGameItem = lstAllGame.get(i);
			if (clsGameItem == null) {
				Log.e("AIWI",
						"TCLDownloadGameZoneInfoTask::UpdateGameItemByGameID , item:"
								+ i + " is null");
				continue;
			}
			if (clsGameItem.PackageName.equals(sGamePKname)) {
				clsGameItem.LastVerName = sVerName;
				try {
					clsGameItem.LastVerCode = Integer.parseInt(sVerCode);
				} catch (Exception ex) {
					Log.e("AIWI",
							"TCLDownloadGameZoneInfoTask::UpdateGameItemByGameID , Error:"
									+ ex.toString());
				}
				clsGameItem.TCLAppid = sAppId;
			}
		}
	}

	/**
	 * Body of the POST request; it asks for a page of ten entries starting at 1.
	 */
	public String GetApkInfoXMLString() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<appInfosRequest>>"
				+ "<loginname>YOUR_LOGIN_NAME</loginname><password>YOUR_PASSWORD</password>"
				+ "<start>1</start><count>10</count>"
				+ "<apiversion>3.0</apiversion></appInfosRequest>";
	}

	/**
	 * Runs the SAX parse over the string. On error it logs and returns null, and applist keeps
	 * whatever the handler had added so far.
	 */
	private ApkInfoXMLParsed ParseXML(String sXML) {
		ApkInfoXMLParsed clsXMLParsed = null;
		try {
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser sp = spf.newSAXParser();
			// 得到读取xml文件的对象
			XMLReader xr = sp.getXMLReader();
			// 建立Xml解析类的对象
			ApkInfoXML clsAPKinfoXML = new ApkInfoXML();
			// 得到事件发生时的对象
			xr.setContentHandler(clsAPKinfoXML);
			// 解析xml
			xr.parse(new InputSource(new StringReader(sXML)));
			// 取得解析结果
			clsXMLParsed = clsAPKinfoXML.getParsedData();
		} catch (Exception e) {
			Log.e("AIWI",
					"TCLDownloadGameZoneInfoTask::ParseXML : error : "
							+ e.toString());
		}
		return clsXMLParsed;
	}

	private class ApkInfoXML extends DefaultHandler {
		private ApkInfoXMLParsed m_clsApkInfoXMLParsed = null;
		private StringBuffer buf = new StringBuffer();

		public ApkInfoXML() {
		}

		// 得到已解析完成的对象
		public ApkInfoXMLParsed getParsedData() {
			return m_clsApkInfoXMLParsed;
		}

		// 执行文档开始
		public void startDocument() throws SAXException {
			m_clsApkInfoXMLParsed = new ApkInfoXMLParsed();
			applist = new ArrayList<App>();

		}

		// 执行文档结束
		public void endDocument() throws SAXException {

		}

		// 执行单节点开始
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// Tag tracking and app detection use qName, while the state element is matched on
			// localName.
			currTag = qName;
			if ("app".equals(currTag)) {
				mApp = new App();
			}

		};

		// 执行单节点结束
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// Only the state element drains the shared buffer, so sState holds, trimmed, all text
			// collected since the previous state element or the document start.
			if (localName.equals("state")) {
				m_clsApkInfoXMLParsed.sState = buf.toString().trim();
				buf.setLength(0);
			} else {
				if ("app".equals(qName)) {
					applist.add(mApp);
					mApp = null;
				}
				// Clearing currTag on every other end tag stops whitespace between elements from
				// being written into mApp.
				currTag = null;
			}
		};

		/**
		 * Each call replaces the current field with just this chunk of text rather than appending
		 * to it.
		 */
		public void characters(char[] ch, int start, int length) {
			buf.append(ch, start, length);
			String value = new String(ch, start, length);

			if (currTag != null) {
				if ("appid".equals(currTag)) {
					mApp.setAppid(value);
				} else if ("apkpkgname".equals(currTag)) {
					mApp.setApkpkgname(value);
				} else if ("apkvername".equals(currTag)) {
					mApp.setApkvername(value);
				} else if ("apkvercode".equals(currTag)) {
					mApp.setApkvercode(value);
				}
			}

		};

	}

	/**
	 * Holder for one app element's four text fields; the outer class reads the fields directly.
	 */
	public class App {

		private String Appid;
		private String Apkpkgname;
		private String Apkvername;
		private String Apkvercode;

		public String getAppid() {
			return Appid;
		}

		public void setAppid(String Appid) {
			this.Appid = Appid;
		}

		public String getApkpkgname() {
			return Apkpkgname;
		}

		public void setApkpkgname(String Apkpkgname) {
			this.Apkpkgname = Apkpkgname;
		}

		public String getApkvername() {
			return Apkvername;
		}

		public void setApkvername(String Apkvername) {
			this.Apkvername = Apkvername;
		}

		public String getApkvercode() {
			return Apkvercode;
		}

		public void setApkvercode(String Apkvercode) {
			this.Apkvercode = Apkvercode;
		}

	}

	/**
	 * Parse result; of its fields, the handler only ever sets sState.
	 */
	private class ApkInfoXMLParsed {
		public String sState = "";
		public String sApkpkgname = "";
		public String sApkvername = "";
		public String sApkvercode = "";
	}
}

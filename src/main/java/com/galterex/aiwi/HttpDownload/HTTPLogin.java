/*
 * Builds account requests as key=value lines joined by aiwi.LINE_SEP, encrypts the text with
 * AIWISecurity and appends it to aiwi.LOGIN_PRE_URL. Each request goes through CallHttpLoginURL,
 * which stops a still-running HttpThread and starts a new one; that thread makes one GET, decrypts
 * the body and posts it to the caller's Handler as a LoginState.Login message under the key
 * "LoginData". m_iLoginStatus is shared by both classes: every sent request sets it before its
 * thread starts, and SendHttpContent or a successful CancelLogin puts it back to LOGIN_IDLE. A
 * return of 0 means only that the thread was started; the server's answer arrives later, and only
 * through the Handler.
 */
package com.galterex.aiwi.HttpDownload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.security.AIWISecurity;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HTTPLogin {
	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static HTTPLogin _instance = null;

	/**
	 * Values for m_iLoginStatus: LOGIN_IDLE means no response is still expected, and the other two
	 * record which kind of request is pending.
	 */
	int LOGIN_GUEST = 1;
	int LOGIN_NORMAL_USER = 2;
	int LOGIN_IDLE = 0;

	int m_iLoginStatus = LOGIN_IDLE;

	/**
	 * Thread of the latest request, replaced on every CallHttpLoginURL; CancelLogin and
	 * CallHttpLoginURL stop it through StopLogin.
	 */
	HttpThread m_clsHttpThread = null;

	// use singleton design pattern
	private HTTPLogin() {
	}

	public static HTTPLogin getInstance() {
		if (_instance != null) {
			return _instance;
		}
		// The second null check inside the lock keeps two threads that both saw null from each
		// creating an instance.
		synchronized (HTTPLogin.class) {
			if (_instance == null) {
				_instance = new HTTPLogin();
			}
		}
		return _instance;
	}

	public int LoginGuest(Handler handlerLogin) {
		// Only a pending guest login is cancelled here; a pending user request is still stopped
		// later by CallHttpLoginURL, which ignores the status.
		if (m_iLoginStatus != LOGIN_IDLE) {
			if (m_iLoginStatus == LOGIN_GUEST) {
				Log.i("AIWI",
						"HTTPLogin::LoginGuest:[Warning]m_iLoginStatus == LOGIN_GUEST, cancel Loging Guest");
				int iCancelLogin = CancelLogin();
				if (iCancelLogin != 0) {
					Log.i("AIWI",
							"HTTPLogin::LoginGuest:iCancelLogin != 0 , exit function");
					// The previous request could not be stopped, so no new one is sent.
					return -1;
				}

			}
		}

		int iRtn = 0;
		// Every line ends with LINE_SEP except the final CheckID line, which closes the payload.
		String sData = "Cmd=GetLitePV" + aiwi.LINE_SEP;
		sData += "OEM=" + aiwi.OEM_CODE + aiwi.LINE_SEP;
		sData += "Language=" + aiwi.LANG_CODE + aiwi.LINE_SEP;
		sData += "MachineID="
				+ GlobalInfo.getInstance().clsUserData.MachineID
				+ aiwi.LINE_SEP;
		sData += "osBOARD=" + aiwi.osBOARD + aiwi.LINE_SEP;
		sData += "osMODEL=" + aiwi.osMODEL + aiwi.LINE_SEP;
		sData += "osMANUFACTURER=" + aiwi.osMANUFACTURER + aiwi.LINE_SEP;
		sData += "osDEVICE=" + aiwi.osDEVICE + aiwi.LINE_SEP;
		sData += "CheckID=" + "63817591";

		String sEncryptData = AIWISecurity.StringEncrypt(aiwi.ENCRYPT_KEY,
				sData);

		// The encrypted payload goes straight into the query, and the language code is added again
		// in clear text after it.
		String sURL = aiwi.LOGIN_PRE_URL + sEncryptData + "&lang="
				+ aiwi.LANG_CODE;

		try {
			// The status is set before the thread starts, because a fast response resets it to
			// LOGIN_IDLE in SendHttpContent and setting it afterwards would leave it stuck at
			// LOGIN_GUEST.
			m_iLoginStatus = LOGIN_GUEST;
			CallHttpLoginURL(sURL, handlerLogin);
		} catch (Exception e) {
			iRtn = -2;
			e.printStackTrace();
		}

		return iRtn;
	}

	/******************************************************************
	// Description: login user
	//******************************************************************/
	public int LoginUser(String sUserID, String sPassword, Handler handlerLogin) {
		// Unlike LoginGuest, this cancels a pending guest or user request, so a new user ID
		// replaces whatever was in flight.
		if (m_iLoginStatus != LOGIN_IDLE) {
			if (m_iLoginStatus == LOGIN_GUEST
					|| m_iLoginStatus == LOGIN_NORMAL_USER) {
				Log.i("AIWI",
						"HTTPLogin::LoginUser:[Warning]m_iLoginStatus == LOGIN_GUEST, cancel Loging Guest and try this ID");
				int iCancelLogin = CancelLogin();
				if (iCancelLogin != 0) {
					Log.i("AIWI",
							"HTTPLogin::LoginUser:iCancelLogin != 0 , exit function");
					return -1;
				}
			}
		}

		int iRtn = 0;
		String sData = "Cmd=CheckPV" + aiwi.LINE_SEP;
		sData += "Userid=" + sUserID + aiwi.LINE_SEP;
		sData += "PWD=" + sPassword + aiwi.LINE_SEP;
		sData += "OEM=" + aiwi.OEM_CODE + aiwi.LINE_SEP;
		sData += "Language=" + aiwi.LANG_CODE + aiwi.LINE_SEP;
		sData += "MachineID="
				+ GlobalInfo.getInstance().clsUserData.MachineID
				+ aiwi.LINE_SEP;
		sData += "osBOARD=" + aiwi.osBOARD + aiwi.LINE_SEP;
		sData += "osMODEL=" + aiwi.osMODEL + aiwi.LINE_SEP;
		sData += "osMANUFACTURER=" + aiwi.osMANUFACTURER + aiwi.LINE_SEP;
		sData += "osDEVICE=" + aiwi.osDEVICE + aiwi.LINE_SEP;
		// UDID and DeviceName are sent as keys with empty values.
		sData += "UDID=" + aiwi.LINE_SEP;
		sData += "DeviceName=" + aiwi.LINE_SEP;

		sData += "CheckID=" + "D6ADC0BD";

		String sEncryptData = AIWISecurity.StringEncrypt(aiwi.ENCRYPT_KEY,
				sData);

		String sURL = aiwi.LOGIN_PRE_URL + sEncryptData + "&lang="
				+ aiwi.LANG_CODE;

		try {
			m_iLoginStatus = LOGIN_NORMAL_USER;
			CallHttpLoginURL(sURL, handlerLogin);
		} catch (Exception e) {
			iRtn = -2;
			e.printStackTrace();
		}

		return iRtn;
	}

	private void CallHttpLoginURL(String sURL, Handler handlerLogin) {
		// the query carries the encrypted credentials, so only the base URL is logged
		Log.i("AIWI", "call URL : " + aiwi.LOGIN_PRE_URL);

		// Because callers set a non-idle status before calling, StopLogin gets past its idle check
		// and aborts the old GET; the old thread then sees isAborted in SendHttpContent and posts
		// nothing, so only the new request reaches a handler.
		if (m_clsHttpThread != null) {
			if (m_clsHttpThread.isAlive()) {
				Log.i("AIWI",
						"CallHttpLoginURL [Warning]m_clsHttpThread != null, StopLogin");
				m_clsHttpThread.StopLogin();
			}
		}
		// A new thread is made for each call, since a Thread cannot be started twice.
		m_clsHttpThread = new HttpThread(sURL, handlerLogin);
		m_clsHttpThread.start();
	}

	/******************************************************************
	// Description: 0 : success
	//******************************************************************/
	public int CancelLogin() {
		Log.i("AIWI", "HttpLogin::CancelLogin");
		int iRtn = 0;

		// Returns -1 before any request was ever sent; otherwise it passes on StopLogin's code,
		// for example -2 when the last request has already finished and reset the status.
		if (m_clsHttpThread == null) {
			Log.e("AIWI", "CancelLogin : m_clsHttpThread == null");
			return -1;
		} else {
			iRtn = m_clsHttpThread.StopLogin();
			// the stopped thread posts nothing and leaves the status alone
			if (iRtn == 0)
				m_iLoginStatus = LOGIN_IDLE;
		}

		return iRtn;
	}

	/******************************************************************
	// Description: modify password
	//******************************************************************/
	public int ModifyPassword(String sUserID, String sNewPassword,
			Handler handlerLogin) {
		// Unlike the login methods, this neither checks nor cancels a pending request before
		// sending, and no "&lang=" is added to the URL; the same holds for the account methods
		// below it.
		int iRtn = 0;
		String sData = "Cmd=SetPassword" + aiwi.LINE_SEP;
		sData += "Userid=" + sUserID + aiwi.LINE_SEP;
		sData += "NewPassword=" + sNewPassword + aiwi.LINE_SEP;

		String sEncryptData = AIWISecurity.StringEncrypt(aiwi.ENCRYPT_KEY,
				sData);

		String sURL = aiwi.LOGIN_PRE_URL + sEncryptData;

		try {
			m_iLoginStatus = LOGIN_NORMAL_USER;
			CallHttpLoginURL(sURL, handlerLogin);
		} catch (Exception e) {
			iRtn = -2;
			e.printStackTrace();
		}

		return iRtn;
	}

	/******************************************************************
	// Description: change user info
	//******************************************************************/
	public int ChangeUserinfo(String sUserID, String sFirstName,
			String sLastName, String sSex, String sBirthDate,
			String sCountry, Handler handlerLogin) {
		int iRtn = 0;
		String sData = "Cmd=ChangeUserInfo" + aiwi.LINE_SEP;
		// Each value is inserted into the payload as given, with no escaping.
		sData += "Userid=" + sUserID + aiwi.LINE_SEP;
		sData += "FirstName=" + sFirstName + aiwi.LINE_SEP;
		sData += "LastName=" + sLastName + aiwi.LINE_SEP;
		sData += "Sex=" + sSex + aiwi.LINE_SEP;
		sData += "BirthDate=" + sBirthDate + aiwi.LINE_SEP;
		sData += "Country=" + sCountry + aiwi.LINE_SEP;

		String sEncryptData = AIWISecurity.StringEncrypt(aiwi.ENCRYPT_KEY,
				sData);

		String sURL = aiwi.LOGIN_PRE_URL + sEncryptData;

		try {
			m_iLoginStatus = LOGIN_NORMAL_USER;
			CallHttpLoginURL(sURL, handlerLogin);
		} catch (Exception e) {
			iRtn = -2;
			e.printStackTrace();
		}

		return iRtn;
	}

	/******************************************************************
	// Description: buy game
	//******************************************************************/
	public int BuyGame(String sUserID, String sPassword, String sGameID,
			String sGamePrice, String sAiwiMoney, Handler handlerLogin) {
		int iRtn = 0;

		// Price and balance are sent as the caller's strings; no number is parsed or checked here.
		String sData = "Cmd=BuyGame" + aiwi.LINE_SEP;
		sData += "Userid=" + sUserID + aiwi.LINE_SEP;
		sData += "PWD=" + sPassword + aiwi.LINE_SEP;
		sData += "GameID=" + sGameID + aiwi.LINE_SEP;
		sData += "GamePrice=" + sGamePrice + aiwi.LINE_SEP;
		sData += "AiwiMoney=" + sAiwiMoney + aiwi.LINE_SEP;
		sData += "Language=" + aiwi.LANG_CODE + aiwi.LINE_SEP;
		sData += "OEM=" + aiwi.OEM_CODE + aiwi.LINE_SEP;
		sData += "CheckID=" + "83HJ6DJ2";

		String sEncryptData = AIWISecurity.StringEncrypt(aiwi.ENCRYPT_KEY,
				sData);

		String sURL = aiwi.LOGIN_PRE_URL + sEncryptData;

		try {
			m_iLoginStatus = LOGIN_NORMAL_USER;
			CallHttpLoginURL(sURL, handlerLogin);
		} catch (Exception e) {
			iRtn = -2;
			e.printStackTrace();
		}

		return iRtn;
	}

	/******************************************************************
	// Description: merge serial
	//******************************************************************/
	public int MergeSerial(String sUserID, String sSN, Handler handlerLogin) {
		int iRtn = 0;
		String sData = "Cmd=MergeSerial" + aiwi.LINE_SEP;
		sData += "Userid=" + sUserID + aiwi.LINE_SEP;
		sData += "SN=" + sSN + aiwi.LINE_SEP;

		String sEncryptData = AIWISecurity.StringEncrypt(aiwi.ENCRYPT_KEY,
				sData);

		String sURL = aiwi.LOGIN_PRE_URL + sEncryptData;

		try {
			m_iLoginStatus = LOGIN_NORMAL_USER;
			CallHttpLoginURL(sURL, handlerLogin);
		} catch (Exception e) {
			iRtn = -2;
			e.printStackTrace();
		}

		return iRtn;
	}

	/******************************************************************
	// Description: delete devices
	//******************************************************************/
	public int DeleteDevices(String sUserID, String sDevices,
			Handler handlerLogin) {
		int iRtn = 0;
		String sData = "Cmd=DeleteDevices" + aiwi.LINE_SEP;
		sData += "Userid=" + sUserID + aiwi.LINE_SEP;
		// The device list goes under the UDID key exactly as the caller formats it.
		sData += "UDID=" + sDevices + aiwi.LINE_SEP;

		String sEncryptData = AIWISecurity.StringEncrypt(aiwi.ENCRYPT_KEY,
				sData);

		String sURL = aiwi.LOGIN_PRE_URL + sEncryptData;

		try {
			m_iLoginStatus = LOGIN_NORMAL_USER;
			CallHttpLoginURL(sURL, handlerLogin);
		} catch (Exception e) {
			iRtn = -2;
			e.printStackTrace();
		}

		return iRtn;
	}

	/******************************************************************
	// Description: get purchased history
	//******************************************************************/
	public int GetPurchaseHistory(String sUserID, Handler handlerLogin) {
		int iRtn = 0;
		String sData = "Cmd=GetPurchaseHistory" + aiwi.LINE_SEP;
		sData += "Userid=" + sUserID + aiwi.LINE_SEP;

		String sEncryptData = AIWISecurity.StringEncrypt(aiwi.ENCRYPT_KEY,
				sData);

		String sURL = aiwi.LOGIN_PRE_URL + sEncryptData;

		try {
			m_iLoginStatus = LOGIN_NORMAL_USER;
			CallHttpLoginURL(sURL, handlerLogin);
		} catch (Exception e) {
			iRtn = -2;
			e.printStackTrace();
		}

		return iRtn;
	}

	/******************************************************************
	// Description: register user
	//******************************************************************/
	public int RegisterUser(String sUserID, String sPassword,
			Handler handlerLogin) {
		int iRtn = 0;
		// Empty UDID and DeviceName keys are sent here as well.
		String sData = "Cmd=Register" + aiwi.LINE_SEP;
		sData += "Userid=" + sUserID + aiwi.LINE_SEP;
		sData += "PWD=" + sPassword + aiwi.LINE_SEP;
		sData += "UDID=" + aiwi.LINE_SEP;
		sData += "DeviceName=" + aiwi.LINE_SEP;
		sData += "CheckID=" + "63FF7DG1";

		String sEncryptData = AIWISecurity.StringEncrypt(aiwi.ENCRYPT_KEY,
				sData);

		String sURL = aiwi.LOGIN_PRE_URL + sEncryptData;

		try {
			m_iLoginStatus = LOGIN_NORMAL_USER;
			CallHttpLoginURL(sURL, handlerLogin);
		} catch (Exception e) {
			iRtn = -2;
			e.printStackTrace();
		}

		return iRtn;
	}

	/******************************************************************
	// Description: register a device of the user on the server
	//******************************************************************/
	public int AddDevice2Server(String sUserID, String sPassword,
			String sUdid, String sDeviceName, Handler handlerLogin) {
		int iRtn = 0;

		// Inputs are checked in this order, so a null ID gives -3 even if the password is also
		// missing; -5 and -6 are returned only after the ID has passed.
		if (sUserID == null) {
			iRtn = -3;
		} else if (sUserID.length() <= 0) {
			iRtn = -4;
		} else if (sPassword == null) {
			iRtn = -5;
		} else if (sPassword.length() <= 0) {
			iRtn = -6;
		} else if (aiwi.OEM_CODE.equals("029")) {
			iRtn = 0;
		} else {
			if (m_iLoginStatus != LOGIN_IDLE) {
				// A pending user request is left running and -7 returned; a pending guest request
				// is not checked here and is stopped by CallHttpLoginURL.
				if (m_iLoginStatus == LOGIN_NORMAL_USER) {
					Log.i("AIWI",
							"HTTPLogin::AddDevice2Server:[Warning] LOGIN_GUEST but m_iLoginStatus == LOGIN_NORMAL_USER --> ignore");
					iRtn = -7;
					return iRtn;
				}
			}

			String sData = "Cmd=CheckUDID" + aiwi.LINE_SEP;
			sData += "Userid=" + sUserID + aiwi.LINE_SEP;
			sData += "PWD=" + sPassword + aiwi.LINE_SEP;
			sData += "UDID=" + sUdid + aiwi.LINE_SEP;
			sData += "DeviceName=" + sDeviceName + aiwi.LINE_SEP;
			sData += "CheckID=" + "87HJ7DG1";

			String sEncryptData = AIWISecurity.StringEncrypt(aiwi.ENCRYPT_KEY,
					sData);
			String sURL = aiwi.LOGIN_PRE_URL + sEncryptData;
			try {
				// Marked as a guest request, so a later LoginGuest or LoginUser will cancel it.
				m_iLoginStatus = LOGIN_GUEST;
				CallHttpLoginURL(sURL, handlerLogin);
			} catch (Exception e) {
				iRtn = -2;
				e.printStackTrace();
			}
		}

		return iRtn;
	}

	/******************************************************************
	// inner class for http thread
	//******************************************************************/
	public class HttpThread extends Thread {
		private Handler m_handlerHttp = null;
		private String m_sURL = "";
		HttpGet m_clsHttpGet = null;

		// construct method
		public HttpThread(String sURL, Handler handlerHttp) {
			// The request object exists from construction, so StopLogin, called from another
			// thread, can abort it at any time.
			m_clsHttpGet = new HttpGet();
			m_sURL = sURL;
			m_handlerHttp = handlerHttp;
		}

		// override run
		public void run() {
			// An empty URL still produces a reply, with empty content, so the handler always gets
			// one message unless the request was aborted.
			if (m_sURL.length() <= 0) {
				SendHttpContent("");
				return;
			}

			if (m_clsHttpGet == null) {
				Log.e("AIWI", "HttpThread::run , m_clsHttpGet == null");
				SendHttpContent("");
				return;
			}

			String sContent = "";
			// A new client is made for each request; the finally block shuts its connection
			// manager down on every path, including the early returns inside the try.
			HttpClient client = new DefaultHttpClient();
			try {
				HttpParams httpParams = client.getParams();
				// HttpConnectionParams takes these timeouts in milliseconds; the same
				// LOGIN_TIMEOUT limits both connecting and waiting for data.
				HttpConnectionParams.setConnectionTimeout(httpParams,
						aiwi.LOGIN_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams,
						aiwi.LOGIN_TIMEOUT);

				// An encrypted payload with characters that URI rejects throws here, and the
				// exception is handled like a network failure.
				m_clsHttpGet.setURI(new URI(m_sURL));
				HttpResponse response = client.execute(m_clsHttpGet);

				// Any status other than 200 is reported to the handler as empty content.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					Log.e("AIWI", "HttpThread::run , the url not finished.");
					SendHttpContent("");
					return;
				}
				HttpEntity entity = response.getEntity();// get response
															// information
				if (entity == null) {
					SendHttpContent("");
					return;
				}
				sContent = EntityUtils.toString(entity);

			} catch (Exception e) {
				// Failures, including the exception execute throws after an abort, leave sContent
				// empty; SendHttpContent posts nothing if the GET was aborted and empty text
				// otherwise.
				Log.e("AIWI", "HttpThread::run , " + e.toString());

			} finally {
				client.getConnectionManager().shutdown();
			}
			SendHttpContent(sContent);
		}

		/******************************************************************
		// Description: 0 == no error
		//******************************************************************/
		public int StopLogin() {
			// Returns -2 when the status is already idle, meaning the response was delivered or
			// cancelled and nothing is aborted; -3 when abort did not mark the request as aborted.
			int iRtn = 0;
			Log.i("AIWI", "HttpThread::StopLogin");
			if (m_clsHttpGet == null) {
				iRtn = -1;
			} else {
				if (m_iLoginStatus == LOGIN_IDLE) {
					iRtn = -2;
				} else {
					// Aborting from the caller's thread makes the blocking execute in run fail.
					m_clsHttpGet.abort();

					if (m_clsHttpGet.isAborted() == false) {
						Log.e("AIWI",
								"HttpThread::StopLogin , m_clsHttpGet.isAborted() == false");
						iRtn = -3;
					}
				}
			}

			return iRtn;
		}

		private void SendHttpContent(String sContent) {
			// stopped by a newer request or CancelLogin, which own the handler and status now
			if (m_clsHttpGet.isAborted())
				return;
			// Empty content skips decryption, so every failure reaches the handler as an empty
			// "LoginData" string.
			String sDecryptContent = "";
			if (sContent.length() > 0)
				sDecryptContent = AIWISecurity.StringDecrypt(
						aiwi.ENCRYPT_KEY, sContent);// Decrypt
			Message msg = new Message();
			// Receivers test msg.what against this ordinal before reading the bundle.
			msg.what = aiwi.LoginState.Login.ordinal();
			Bundle bundle = new Bundle();
			bundle.putString("LoginData", sDecryptContent);
			msg.setData(bundle);
			// sendMessage only queues the message for the handler's thread, so the status is reset
			// on this thread, possibly before the handler runs.
			m_handlerHttp.sendMessage(msg);

			// reset
			m_iLoginStatus = LOGIN_IDLE;
		}
	}
}

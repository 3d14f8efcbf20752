/*
 * Registers a device UDID for the current user through HTTPLogin.AddDevice2Server and records the
 * result when the reply arrives. AddDevice2Server skips empty or already registered UDIDs, saves
 * the UDID, name and player index in fields and starts the request; handlerLogin reads those
 * fields later, so they describe only the latest request. A reply without an error code adds the
 * UDID to m_alUDIDRegistered and to UserData.UDIDs; error code 249 for player 1 calls
 * aiwi.DeviceIsMoreThanLimited.
 */
package com.galterex.aiwi.HttpDownload;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galterex.aiwi.UI.data.UserData;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;

import java.util.ArrayList;

public class RegisterDevice {
	private static RegisterDevice _instance = null;

	/**
	 * Both are matched case-insensitively anywhere in the decrypted reply.
	 */
	String PRE_STR_OF_ERROR_CODE = "ErrorCode=";
	String ERROR_CODE_249 = "ErrorCode=249";

	/**
	 * UDIDs confirmed by the server, kept in memory so repeat calls send nothing.
	 */
	ArrayList<String> m_alUDIDRegistered = new ArrayList<String>();
	String m_sCurUdid = "";
	String m_sDeviceName = "";
	int m_iPlayerIndex = 0;

	// use singleton design pattern
	private RegisterDevice() {
	}

	public static RegisterDevice getInstance() {
		if (_instance != null) {
			return _instance;
		}
		synchronized (RegisterDevice.class) {
			if (_instance == null) {
				_instance = new RegisterDevice();
			}
		}
		return _instance;
	}

	/**
	 * Returns -1 for an empty UDID and -2 or -3 for missing global data; 0 covers both an already
	 * known UDID and a request handed to HTTPLogin, whose own return code is not passed on.
	 */
	public int AddDevice2Server(int iPlayerIndex, String sUdid,
			String sDeviceName) {
		if (sUdid.length() <= 0) {
			return -1;
		}

		if (m_alUDIDRegistered.contains(sUdid)) {
			return 0;
		}

		GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();
		if (clsGlobalInfo == null) {
			Log.e("AIWI",
					"RegisterDevice::btnPasswordSubmit , clsGlobalInfo == null");
			return -2;
		}

		if (clsGlobalInfo.clsUserData == null) {
			Log.e("AIWI",
					"RegisterDevice::btnPasswordSubmit , clsGlobalInfo.clsUserData == null");
			return -3;
		}

		m_iPlayerIndex = iPlayerIndex;
		UserData clsUSerData = clsGlobalInfo.clsUserData;
		HTTPLogin clsHTTPLogin = HTTPLogin.getInstance();
		m_sCurUdid = sUdid;
		m_sDeviceName = sDeviceName;
		clsHTTPLogin.AddDevice2Server(clsUSerData.UserID,
				clsUSerData.Password, sUdid, sDeviceName, handlerLogin);
		return 0;
	}

	/**
	 * Built with the no-argument Handler, so it is bound to the Looper of the thread that first
	 * calls getInstance and handles replies there.
	 */
	private Handler handlerLogin = new Handler() {
		public void handleMessage(Message msg) {
			int iLoginSate = msg.what;
			if (iLoginSate != aiwi.LoginState.Login.ordinal()) {
				Log.e("AIWI",
						"RegisterDevice::handlerLogin ,iLoginSate != aiwi.LoginState.Login.ordinal()");
				return;
			}

			String sContent = msg.getData().getString("LoginData");
			Log.i("AIWI", "RegisterDevice::handlerLogin ,sContent = "
					+ sContent);

			// HttpThread sends empty content for every failed request, so nothing is recorded.
			if (sContent.length() <= 0) {
				Log.e("AIWI",
						"RegisterDevice::handlerLogin ,Fail to AddDevice2Server,return empty");
				return;
			}

			GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();
			if (clsGlobalInfo == null) {
				Log.e("AIWI",
						"RegisterDevice::handlerLogin ,clsGlobalInfo == null");
				return;
			}
			if (clsGlobalInfo.clsUserData == null) {
				Log.e("AIWI",
						"RegisterDevice::handlerLogin ,clsGlobalInfo.clsUserData == null");
				return;
			}

			// check if error message
			String sLowerCase = sContent.toLowerCase();
			// Any error code ends handling without recording the UDID; only 249 for player 1 is
			// reported further.
			if (sLowerCase.indexOf(PRE_STR_OF_ERROR_CODE.toLowerCase()) >= 0) {
				if (sLowerCase.indexOf(ERROR_CODE_249.toLowerCase()) >= 0) {
					if (m_iPlayerIndex == aiwi.PLAYER_1P_INDEX) {
						aiwi.DeviceIsMoreThanLimited();
					}
				}
				return;
			}

			// device list was full before: log in again and clear the flag
			if (clsGlobalInfo.clsUserData.IsDeviceFull == true) {
				if (aiwi.ReLogin() != 0) {
					Log.e("AIWI",
							"RegisterDevice::handlerLogin, aiwi.ReLogin() != 0");
				}
				// The flag is cleared even when ReLogin fails.
				clsGlobalInfo.clsUserData.IsDeviceFull = false;
			}

			if (!m_alUDIDRegistered.contains(m_sCurUdid)) {
				m_alUDIDRegistered.add(m_sCurUdid);
			}
			// Looking for the UDID followed by DEVICE_CELL_SPLIT avoids matching it inside a
			// device name. If UDIDs is "u1"+CELL+"n1", then DEVICE_SPLIT+"u2"+CELL+"n2" is
			// appended; if it already ends with DEVICE_SPLIT, the separator is not added twice.
			if (clsGlobalInfo.clsUserData.UDIDs.indexOf(m_sCurUdid
					+ aiwi.DEVICE_CELL_SPLIT) < 0) {
				if (clsGlobalInfo.clsUserData.UDIDs.endsWith(aiwi.DEVICE_SPLIT))
					clsGlobalInfo.clsUserData.UDIDs += m_sCurUdid
							+ aiwi.DEVICE_CELL_SPLIT + m_sDeviceName;
				else
					clsGlobalInfo.clsUserData.UDIDs += aiwi.DEVICE_SPLIT
							+ m_sCurUdid + aiwi.DEVICE_CELL_SPLIT
							+ m_sDeviceName;
			}
		}
	};
}

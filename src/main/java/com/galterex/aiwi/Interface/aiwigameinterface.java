/*
 * Binds IGameInterface to native code: the static block loads the aiwigameinterface shared library
 * when the class initializes, and every method is a native call into it. The private constructor
 * leaves getInstance as the only way to reach the object.
 */
package com.galterex.aiwi.Interface;

public class aiwigameinterface implements IGameInterface {

	static {
		System.loadLibrary("aiwigameinterface");
	}

	private aiwigameinterface() {
	}

	public static aiwigameinterface getInstance() {
		if (null != _instance) {
			return _instance;
		} else {
			// Rechecked under the class lock so two threads racing on the first call don't each
			// construct an instance.
			synchronized (aiwigameinterface.class) {
				if (null == _instance)
					_instance = new aiwigameinterface();
			}
			return _instance;
		}
	}

	private static aiwigameinterface _instance = null;

	public native int LoadModule(String szDesc, String szPath, String szParam, String szCookieData, String szCookieName);

	public native int UnloadModule();

	public native int SendTouch(boolean bTouched, int nPlace);

	public native int SendAcclermeter(double f1, double f2, double f3);

	public native void SendEvent(char cKey, int nActionType);

	public native int SendKeyMap(char cKey, char cValue);

	public native int SendTouchPro(int iAction, byte[] byInfo);
	
	public native void RegisterNotifyGameInfo(Object obj);
}

// Stand-in for the SDK interface com.konka.passport.service.AppRemoteCall: a device with no signed-in user.
package com.konka.passport.service;

import android.os.IBinder;
import android.os.RemoteException;

public interface AppRemoteCall {
	String GetPassportId() throws RemoteException;

	public static abstract class Stub implements AppRemoteCall {
		public static AppRemoteCall asInterface(IBinder b) {
			return new Stub() {
				public String GetPassportId() { return ""; }
			};
		}
	}
}

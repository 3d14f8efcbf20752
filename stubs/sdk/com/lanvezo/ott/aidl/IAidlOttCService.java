// Stand-in for the SDK interface com.lanvezo.ott.aidl.IAidlOttCService: a device with no signed-in user.
package com.lanvezo.ott.aidl;

import android.os.IBinder;
import android.os.RemoteException;

public interface IAidlOttCService {
	OttResult getProfile() throws RemoteException;

	public static abstract class Stub implements IAidlOttCService {
		public static IAidlOttCService asInterface(IBinder b) {
			return new Stub() {
				public OttResult getProfile() { return new OttResult(); }
			};
		}
	}
}

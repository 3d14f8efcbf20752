/*
 * Wraps the remote service binder as a singleton and reads three user fields from the profile it
 * returns. Each getter makes its own getProfile call, casts the result object to Terminal and
 * reads one field. Any failure, whether a remote error or a null or mistyped object, yields null.
 */
package com.lanvezo.ott.framework.services;

import com.lanvezo.ott.aidl.IAidlOttCService;
import com.lanvezo.ott.aidl.OttResult;
import com.lanvezo.ott.aidl.Terminal;

public class UserService {
	private static UserService mInstance;
	private IAidlOttCService mCS;

	private UserService(IAidlOttCService cs) {
		mCS = cs;
	}

	/**
	 * Reuses the single instance but swaps in the binder passed, so every holder of the instance
	 * sees the newest connection.
	 */
	public static UserService getInstance(IAidlOttCService cs) {
		if (mInstance == null)
			mInstance = new UserService(cs);
		else
			mInstance.mCS = cs; // the binder of the latest connection
		return mInstance;
	}

	public String getUserID() {
		OttResult or = null;
		Terminal cresult = null;
		String result = null;
		try {
			or = mCS.getProfile();
			if (or != null) {
				cresult = (Terminal) or.getObj();
				result = cresult.getUserID();
			}
		} catch (Throwable e1) {
			
			e1.printStackTrace();
		}
		return result;
	}

	public String getUserGroup() {

		OttResult or = null;
		Terminal cresult = null;
		String result = null;

		try {
			or = mCS.getProfile();
			if (or != null) {
				cresult = (Terminal) or.getObj();
				result = cresult.getUserGroup();
			}
		} catch (Throwable e1) {
			
			e1.printStackTrace();
		}
		return result;
	}

	public String getUserToken() {

		OttResult or = null;
		Terminal cresult = null;
		String result = null;

		try {
			or = mCS.getProfile();
			if (or != null) {
				cresult = (Terminal) or.getObj();
				result = cresult.getUserToken();
			}
		} catch (Throwable e1) {
			
			e1.printStackTrace();
		}
		return result;
	}

}

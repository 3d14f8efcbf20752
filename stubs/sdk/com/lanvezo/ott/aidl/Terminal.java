// Stand-in for the SDK class com.lanvezo.ott.aidl.Terminal: no signed-in user.
package com.lanvezo.ott.aidl;

public class Terminal {
	public String getUserID() { return ""; }
	public String getUserGroup() { return ""; }
	public String getUserToken() { return ""; }
}

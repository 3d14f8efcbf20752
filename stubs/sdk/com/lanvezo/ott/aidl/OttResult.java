// Stand-in for the SDK class com.lanvezo.ott.aidl.OttResult: a profile with no user.
package com.lanvezo.ott.aidl;

public class OttResult {
	public Object getObj() { return new Terminal(); }
}

// Stand-in for the SDK interface com.lanvezo.ott.framework.IBesTVServicesConnListener.
package com.lanvezo.ott.framework;

public interface IBesTVServicesConnListener {
	void onBesTVServicesConnected(BesTVServicesMgr client);
}

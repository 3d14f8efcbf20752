package com.galterex.aiwi.Interface;

/**
 * Callback for each discovered device, reporting its GUID, display name and port.
 */
public interface FindDeviceImplement
{
	void onFindDevice(String sGUID, String sDeviceName, int iPort);
}

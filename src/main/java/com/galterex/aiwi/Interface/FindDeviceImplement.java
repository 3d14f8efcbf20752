package com.galterex.aiwi.Interface;

/**
 * Callback for each device found or lost, reporting its vendor, display name and action
 * (aiwi.DEVICE_ADD or aiwi.DEVICE_DELETE).
 */
public interface FindDeviceImplement
{
	void onFindDevice(String sVenderName, String sDeviceName, int iAction);
}

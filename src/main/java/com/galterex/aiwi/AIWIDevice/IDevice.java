/*
 * The contract shared by the device classes that FactoryDevice builds. It covers setting the slot,
 * device ID, module interface and handlers; connecting and disconnecting; loading and unloading a
 * game module; and forwarding events to that module. GetDeviceIndex returns the DEVICE_INDEX value
 * that identifies each implementation.
 */
package com.galterex.aiwi.AIWIDevice;

import android.os.Handler;

import com.galterex.aiwi.Interface.IGameInterface;

public interface IDevice {
	
	public void SetPlayerIndex(int iPlayerIndex);
	
	public void SetDeviceId(int id);
	
	public void SetGameModuleInterface(IGameInterface clsModuleInterface);
	
	public void setHandler(Handler HandlerConnectionStatus, Handler handler);
	
	public int GetDeviceIndex();

	public boolean Connect(String ip, int port, int pin);
	
	public int DisConnect();
	
	public int EnableMouse(boolean bEnable);
	
	public boolean LoadModule(String sGameID, Object clsAIWI);
	
	public boolean UnloadModule();
	
	public boolean SendGameView(String sGameID, String[] aryModPath, boolean bVibration);

	public boolean SwitchGameView(String sFifoName, int iGameViewIndex);
	
	public void SendEvent(char cType, int iVal);	

	public String GetUDID();

}

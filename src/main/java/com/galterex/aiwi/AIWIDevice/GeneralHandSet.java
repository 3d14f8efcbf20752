/*
 * Drives a handset that feeds accelerometer readings to a game module for one player slot. Connect
 * takes a numeric device ID from the address, starts SensorService with a Messenger that points at
 * the private handler, registers a broadcast receiver, and reports the connection to the status
 * handler and to the module. Readings that arrive by either route are dropped unless this player's
 * module is loaded and the "_id" extra equals the device ID; otherwise they are remapped according
 * to OEM_CODE and passed on with SendAcclermeter. LoadModule must therefore succeed before
 * readings flow. DisConnect, called directly or when HandsetDetector reports a deleted device,
 * tears this down.
 */
package com.galterex.aiwi.AIWIDevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.galterex.aiwi.BroadCast.HandsetDetector;
import com.galterex.aiwi.Interface.FindDeviceImplement;
import com.galterex.aiwi.Interface.IGameInterface;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.gsensor.SensorService;
import com.galterex.aiwi.handler.XmlHandler;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.info.InfoNotify;

public class GeneralHandSet implements IDevice, Handler.Callback {
	IGameInterface m_clsModuleInterface = null;
	// 是否连接上
	boolean m_bIsConnected = false;
	//是否是特殊的需要的Z轴负数的代码
	boolean m_bSpecialGame = false;

	int m_iPlayerIndex = -1;
	GlobalInfo m_clsGlobalInfo;
	/**
	 * Stays -1 until Connect or SetDeviceId sets it. It is compared with each reading's "_id",
	 * which defaults to -2 when absent, so readings without an ID are dropped.
	 */
	int m_iDeviceID = -1;
	Context m_Context = null;
	Handler m_HandlerConnectionStatus = null;
	
	private XmlHandler m_xml;

	private HandsetDetector m_clsHandsetDetector = null;
	FindDeviceImplement impFindDeviceImplement = null;
	
	InfoNotify m_clsInfoNotify;

	
	// Public Methods
	public GeneralHandSet(int PlayerIndex,
			IGameInterface clsModuleInterface,
			Handler HandlerConnectionStatus,
			Handler handler, Context context) {
		m_iPlayerIndex = PlayerIndex;
		m_Context = context;
		m_clsModuleInterface = clsModuleInterface;
		m_clsGlobalInfo = GlobalInfo.getInstance();
		m_clsInfoNotify = InfoNotify.getInstance();
		m_xml = XmlHandler.getInstance(context);

		// The detector is a shared singleton. The callback is registered here at construction and
		// removed only by a DisConnect that finds the device connected.
		m_clsHandsetDetector = HandsetDetector.getInstance(null);
		impFindDeviceImplement =  new FindDeviceImplement() {

			@Override
			public void onFindDevice(String sVenderName , String sDeviceName , int iAction) {
				Log.d("AIWI", "GeneralHandSet::onFindDevice:" + "iAction = " + iAction + " , Vender = " + sVenderName + " , DeviceName = " + sDeviceName);
				
				// The callback does not check the vendor or device name, so any delete
				// notification that reaches it disconnects this instance; the names are only
				// logged.
				if(iAction == aiwi.DEVICE_DELETE) {
					DisConnect();
				}
			}

		};
		
		m_clsHandsetDetector.AppendFindDeviceImplement(impFindDeviceImplement);
		
		setHandler(HandlerConnectionStatus, handler);
	}

	@Override
	public void SetPlayerIndex(int iPlayerIndex) {
        m_iPlayerIndex = iPlayerIndex;
	}

	@Override
	public void SetDeviceId(int id) {
		m_iDeviceID = id;
	}

	@Override
	public void SetGameModuleInterface(
			IGameInterface clsModuleInterface) {
		m_clsModuleInterface = clsModuleInterface;
	}

	@Override
	public void setHandler(Handler HandlerConnectionStatus, Handler handler) {
		// Only the status handler is stored; sensor data arrives through the private handler field
		// defined at the end of the class.
		m_HandlerConnectionStatus = HandlerConnectionStatus;
	}

	@Override
	public int GetDeviceIndex() {
		return aiwi.DEVICE_INDEX.GENERAL_HANDSET.getIndex();
	}

	@Override
	public boolean Connect(String ip, int port, int pin) {
		boolean bRet = false;
		
		// The address must start with PRE_NAME_HANDSET_IP; otherwise nothing is started and false
		// is returned.
		if (!ip.startsWith(aiwi.PRE_NAME_HANDSET_IP)) {
			Log.e("AIWI_RC", "GeneralHandSet::Connect, not GeneralHandSet");
		} else {
			// The rest of the address is the device ID. The prefix followed by "12" gives
			// m_iDeviceID 12, while a non-numeric suffix falls back to 0.
			String sLenovoDeviceID = ip
					.substring(aiwi.PRE_NAME_HANDSET_IP.length());

			try {
				m_iDeviceID = Integer.parseInt(sLenovoDeviceID);
			} catch (Exception e) {
				Log.e("AIWI_RC", "GeneralHandSet::Connect:error : " + e.toString());
				m_iDeviceID = 0;
			}
			
			Intent i = new Intent(m_Context, SensorService.class);
			// The Messenger wraps the private handler, which gives SensorService a route to post
			// readings back into this instance.
			i.putExtra("com.galterex.aiwi.gsensor.EXTRA_MESSENGER", new Messenger(handler));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_Context.startService(i);
			
			// DisConnect checks this flag, together with mReceiver01, to decide what to undo.
			m_bIsConnected = true;
			
			try {
				IntentFilter mFilter01;
				mFilter01 = new IntentFilter("DavidLanz");
				mReceiver01 = new mServiceReceiver();
				m_Context.registerReceiver(mReceiver01, mFilter01); 
				
				// The status handler learns of the connection first; the module then gets
				// EVENT_CONNECTED with value 1.
				aiwi.SendConnectionMessage(aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex(),
						m_HandlerConnectionStatus);
			} catch (Exception e) {
			}
			
			m_clsModuleInterface.SendEvent((char)aiwi.EVENT_TYPE_GAME_MODULE.EVENT_CONNECTED.getIndex(),
					1);
			bRet = true;
		}

		return bRet;
	}

	@Override
	public int DisConnect() {
		
		// Only a connected instance is torn down. Calling again after a disconnect does nothing
		// and still returns 0.
		if(m_bIsConnected) {
			// mReceiver01 is assigned only in Connect. When it is null, just the flag is cleared,
			// and the early return skips the rest of the teardown.
			if(mReceiver01 == null) {
				m_bIsConnected = false;
				return 0;
			}

			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the null check above avoids this when no receiver was ever created.
			m_Context.unregisterReceiver(mReceiver01);				
			Intent i = new Intent(m_Context, SensorService.class);
			if (m_Context.stopService(i)) {
				Log.i("AIWI_RC",
						"GeneralHandSet::DisConnect Success to Stop G-Sensor Service");
			} else {
				Log.i("AIWI_RC",
						"GeneralHandSet::DisConnect Fail to Stop G-Sensor Service");
			}
			
			//通知连接状态改变
			aiwi.SendConnectionMessage(aiwi.CONNECTION_STATUS.ICS_DISCONNECTED.getIndex(),
					m_HandlerConnectionStatus);		
			m_bIsConnected = false;

			m_clsModuleInterface.SendEvent(
					(char)aiwi.EVENT_TYPE_GAME_MODULE.EVENT_DISCONNECT.getIndex(), 0);
			
			// Once the callback is removed, a later delete notification no longer reaches this
			// instance.
			m_clsHandsetDetector.DeleteFindDeviceImplement(impFindDeviceImplement);
		}
		
		return 0;
	}

	@Override
	public int EnableMouse(boolean bEnable) {
		// Does nothing for this device and always returns 0.
		return 0;
	}

	@Override
	public boolean LoadModule(String sGameID, Object clsAIWI) {
		boolean bLoadSuc = false;

		// A module already loaded for this slot is unloaded first. If that fails, the new load is
		// abandoned.
		if (aiwi.GetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo)){
			//首先需要UnloadLoadModule
			if (!UnloadModule()){
				return false;
			}
			
			try {
				// Pauses one second between unloading and loading. An interrupted sleep is ignored
				// and loading continues.
				Thread.sleep(1000);
			} catch (Exception e) {
			}
		}
		
		try {
			String[] aryModPath = new String[3];//[0]=mod的目录, [1]=mod完整路径, [2]=LoadModule()函式傳入的FIFO第二個API名稱
			// Fills aryModPath with the module directory, the full path and the FIFO name, in that
			// order. A false result aborts before the loaded flag changes.
			boolean bRet = aiwi.GetSettingFileInfo(m_iPlayerIndex, m_xml, m_Context,m_clsGlobalInfo, sGameID, aryModPath, true, GetDeviceIndex());
			if (!bRet){
				return false;
			}
			// The slot is marked loaded before the module call; the failure path and the exception
			// path below clear the flag again.
			if (!aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo, true)){    
				Log.e("AIWI_RC", "GeneralHandSet::LoadModule : SetIsLoadModuleOfPlayer failed.");
				return false;
			}			
			
			String sTrueModDir = aryModPath[0];
			String sTrueModPath = aryModPath[1];
			String sFifoSvrName = aryModPath[2];

			// Only the 1P device registers clsAIWI for game-info notifications.
			if (m_iPlayerIndex == aiwi.PLAYER_1P_INDEX) {
				m_clsModuleInterface.RegisterNotifyGameInfo(clsAIWI);
			}
			
			int intret = 0;
			// The last argument names the controller type to the module; which label is sent
			// depends only on OEM_CODE.
			if(aiwi.OEM_CODE.equals("028")) {
				intret = m_clsModuleInterface.LoadModule(sTrueModPath,
						sTrueModDir, "enu",	sFifoSvrName, aiwi.CombineInfoForLoadModule("TCLRC", sGameID));
			} else {
				intret = m_clsModuleInterface.LoadModule(sTrueModPath,
						sTrueModDir, "enu",	sFifoSvrName, aiwi.CombineInfoForLoadModule("KYE_Joystick", sGameID));
			}

			if (intret != 0) {
				Log.e("AIWI", "LoadModule Fail:" + intret);
				aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo, false);
				return false;
			} else {
				if (!aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo, true)) {
					Log.e("AIWI_RC",
							"GeneralHandSet::LoadModule : SetIsLoadModuleOfPlayer failed");
				}
				
				bLoadSuc = true;
				// Records the game in the shared GlobalInfo singleton.
				m_clsGlobalInfo.GameID = sGameID;
			}
		} catch (Exception e) {
			if (!aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo,
					false)) {
				Log.e("AIWI_RC",
						"GeneralHandSet::LoadModule : SetIsLoadModuleOfPlayer(catch) failed");
			}

			bLoadSuc = false;
			Log.e("AIWI_RC", "LoadModule Fail : " + e.getMessage());
		}
		
		try {
			// Runs whether the load succeeded or failed, but not after the early returns above.
			// AccFreq from the XML config is passed to SensorService.setFrequency; a missing or
			// non-numeric value is logged and not applied.
			int freq = Integer.parseInt(m_xml.m_Config.AccFreq);
			SensorService.setFrequency(freq);
		} catch(Exception e) {
			Log.e("AIWI_RC", "JoysticKYE::LoadModule:error + " + e.toString());
		}		
		
		//判断下如果是4d4g的游戏，置特殊代码标志位
		if(sGameID.equals("0000119") || sGameID.equals("0000117")) { 
			// Set whether or not the load succeeded. Both reading paths read this flag.
			m_bSpecialGame = true;
		} else {
			m_bSpecialGame = false;
		}
		
		return bLoadSuc;
	}

	@Override
	public boolean UnloadModule() {
		boolean bUnLoadSuc = false;

		if (!aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo,
				false)) {// 代表已经UnloadModule,則這裡會是失敗
			Log.e("AIWI_RC",
					"GeneralHandSet::LoadModule : UnloadModule failed");
			bUnLoadSuc = true;
		} else {
			try {
				if (!aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex,
						m_clsGlobalInfo, false)) {
					Log.e("AIWI_RC",
							"GeneralHandSet::UnloadModule : SetIsLoadModuleOfPlayer failed");
					bUnLoadSuc = true;
				} else {
					// A nonzero return from the module counts as failure, and an exception also
					// leaves the result false.
					int intret = m_clsModuleInterface.UnloadModule();
					if (intret != 0) {
						bUnLoadSuc = false;
					} else {
						bUnLoadSuc = true;
					}
				}
			} catch (Exception e) {
				Log.e("AIWI_RC", "UnLoadModule Fail : " + e.getMessage());
			}
		}			

		return bUnLoadSuc;
	}

	@Override
	public boolean SendGameView(String sGameID, String[] aryModPath, boolean bVibration) {
		// Does nothing and always returns true.
		return true;
	}

	@Override
	public boolean SwitchGameView(String sFifoName, int iGameViewIndex) {
		// Does nothing and always returns true.
		return true;
	}

	@Override
	public void SendEvent(char cType, int iVal) {

		// Forwards straight to the current module interface, which SetGameModuleInterface can
		// replace.
		m_clsModuleInterface.SendEvent(cType, iVal);
	}

	@Override
	public String GetUDID() {
		// This device reports no UDID and always returns an empty string.
		return "";
	}

	@Override
	public boolean handleMessage(Message msg) {
        // msg.obj is cast to String, so a message that carries another object type throws
        // ClassCastException here. Returning false leaves the message unhandled by this callback.
        String obj = (String)msg.obj;
		Log.i("AIWI", "GeneralHandSet(2) , obj: " + obj);

		return false;
	}
	
	/**
	 * Stays null until Connect assigns it.
	 */
	private mServiceReceiver mReceiver01 = null;
	public class mServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Uses the same filter as the Messenger handler below: nothing is forwarded unless
			// this slot's module is loaded and "_id" matches m_iDeviceID.
			if(aiwi.GetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo)) {
				int iID = intent.getIntExtra("_id", -2);
				if(iID == m_iDeviceID) {
					try {
						Bundle bunde = intent.getExtras();
						float x = bunde.getFloat("G-X");
						float y = bunde.getFloat("G-Y");
						float z = bunde.getFloat("G-Z");
	
						Log.i("AIWI-G", "X=" + x + " , Y=" + y + ", Z=" + z);
						
						// For OEM code "032" the axes are remapped, so x=1, y=2, z=3 is sent as
						// (2, -1, -3). For "028" the values pass unchanged, and any other code
						// sends nothing.
						if(aiwi.OEM_CODE.equals("032")) {
							if(m_bSpecialGame) {
								m_clsModuleInterface.SendAcclermeter(y, -x, -z);
							} else {//JEETIcombat
								m_clsModuleInterface.SendAcclermeter(y, -x, -z);
							}
						} else if(aiwi.OEM_CODE.equals("028")) {
							m_clsModuleInterface.SendAcclermeter(x, y, z);
						}				
					} catch (Exception e) {
						// A missing extras Bundle surfaces here as a NullPointerException, and
						// that reading is skipped.
						e.printStackTrace();
					}
				}
			}
		}  	  
	}
	
	/**
	 * new Handler() binds to the Looper of the thread that constructs the device, so the device
	 * must be built on a thread that has a Looper, and readings from the Messenger are handled on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!aiwi.GetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo)){
				return;
			}
			Bundle bundle = msg.getData();
			// Readings carry the device ID under "_id"; -2 is the default when the key is absent.
			int iID = bundle.getInt("_id", -2);
			if(iID == m_iDeviceID) {
				try {
					float x = bundle.getFloat("G-X");
					
					float y = bundle.getFloat("G-Y");
					
					float z = bundle.getFloat("G-Z");
					
					// The remapping matches the broadcast receiver above: (y, -x, -z) for "032",
					// unchanged values for "028".
					if(aiwi.OEM_CODE.equals("032")) {
						if(m_bSpecialGame) {
							//4d4g
							m_clsModuleInterface.SendAcclermeter(y, -x, -z);
						} else {
							//combat
							m_clsModuleInterface.SendAcclermeter(y, -x, -z);
						}
					} else if(aiwi.OEM_CODE.equals("028")) {
						//tcl g-sensor
						m_clsModuleInterface.SendAcclermeter(x, y, z);
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
	};
	
}

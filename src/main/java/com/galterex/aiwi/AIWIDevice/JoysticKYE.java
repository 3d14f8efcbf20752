/*
 * Connects one KYE joystick, reached through the shared KYEJoystickBridge singleton, to a game
 * module interface. Connect takes the joystick number from the device name, registers this
 * object's sensor and key callbacks and its device-removal listener with the bridge, and reports
 * the connection to the handler and the module. While connected, the callbacks forward
 * accelerometer samples and remapped key codes to the module. A key release also drives KeyAction
 * while no module is loaded for this player. LoadModule replaces any loaded module for the player
 * and then pushes the configured sensor frequency to the bridge.
 */
package com.galterex.aiwi.AIWIDevice;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galterex.aiwi.Interface.FindDeviceImplement;
import com.galterex.aiwi.Interface.IGameInterface;
import com.galterex.aiwi.Interface.SendJoystickData;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.handler.KeyAction;
import com.galterex.aiwi.handler.XmlHandler;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.info.InfoNotify;

public class JoysticKYE implements IDevice {

	/**
	 * Gates every callback: sensor and key data reach the module only while true, and DisConnect
	 * only reports and notifies the module when it is set.
	 */
	boolean	m_bIsConnected = false;

	IGameInterface		m_clsModuleInterface	= null;						// Attack Module interface
	private Handler		m_HandlerConnectionStatus	= null;						// The Handler for find Connection Status

	/**
	 * Indexes this player's load-module flag in GlobalInfo; only the first-player value registers
	 * the notify interface on load.
	 */
	int					m_iPlayerIndex			= -1;						// The player Index for Find File Name

	/**
	 * Parsed from the device name in Connect and used as the bridge map key; it falls back to 0
	 * when the suffix is not a number.
	 */
	int					m_iJoystickIndex = 0;	// Joystick index
	
	SendJoystickData	m_impSendJoystickData = null;		//Implement of Get Joystick Data
	
	private KYEJoystickBridge 		m_clsKYEJoystickBridge = null;		// The bridge of KYE joystick plugin
	
	FindDeviceImplement	m_impFindDeviceImplement = null;	//The interface implement of find Device
	
	private KeyAction		m_clsKeyAction			= null;					// KeyAction handler
	
	Context				m_Context;		// Context
	// Info
	GlobalInfo			m_clsGlobalInfo;									// Global Info for Global Variable
	InfoNotify 			m_clsInfoNotify;									// Send Message to other Module

	// Function Object
	private XmlHandler m_xml;
	
	
	//Constructor
	public JoysticKYE(int PlayerIndex, IGameInterface clsModuleInterface, Handler HandlerConnectionStatus,
			 Handler			 handlerMode, Context context ) {
		m_iPlayerIndex = 	PlayerIndex;
		m_Context = context;
		m_clsModuleInterface = clsModuleInterface;
		/* Initial Info */
		m_clsGlobalInfo = GlobalInfo.getInstance();
		m_clsInfoNotify = InfoNotify.getInstance();

		m_xml = XmlHandler.getInstance(context);

		setHandler( HandlerConnectionStatus ,handlerMode);

		//keyaction object
		m_clsKeyAction = KeyAction.getInstance(context);	

		m_clsKYEJoystickBridge = KYEJoystickBridge.getInstance();
		
		// Constructor of SendJoystickData for Key Event
		m_impSendJoystickData = new SendJoystickData(){
			public void onGSensor(double Vx,double Vy,double Vz){

				/* Send G Sensor */ 
				if ( m_bIsConnected)
				{
					//send Accelermeter data
					m_clsModuleInterface.SendAcclermeter( Vx, Vy, Vz );
				}
				
			}
			// The bridge passes the symbol ordinal as key, with keystatus 0x01 on press and 0x00
			// on release.
			public void onKey(byte key , byte keystatus  ) {
				
				if ( m_bIsConnected) 
				{
					// Only releases reach KeyAction, so each press produces a single default
					// action.
					if( keystatus == 0x00 ){
						
						/* Check the Module is load Success */
						if ( m_bIsConnected )
						{
							/* Check the Module Load Process not success */
							if ( aiwi.GetIsLoadModuleOfPlayer(m_iPlayerIndex,m_clsGlobalInfo) == false )
							{
								Log.i("AIWI", "JoysticKYE:Enable Key Action");
								/* Enable key action */
								m_clsKeyAction.EnableKeyAction( true );
								// This table differs from the remap below: raw key 0 gives
								// DefKeyHandle(4) here but is sent to the module as 6.
								if ( key == 0x00 )
									m_clsKeyAction.DefKeyHandle(4);
								else if ( key  == 0x01 )
									m_clsKeyAction.DefKeyHandle(5);
								else if ( key  == 0x02 )
									m_clsKeyAction.DefKeyHandle(6);
								else if ( key  == 0x03 )
									m_clsKeyAction.DefKeyHandle(3);
								else if ( key  == 0x04 )
									m_clsKeyAction.DefKeyHandle(1);
								else if ( key  == 0x05 )
									m_clsKeyAction.DefKeyHandle(2);
								else if ( key  == 0x06 )
									m_clsKeyAction.DefKeyHandle(0);
							}
						}
					}
									
				}
				// Keys are remapped on every event, including those already handled by KeyAction
				// above. For example, symbol ordinal 5 is sent as 0 and ordinal 6 as 1. Values
				// outside 0 to 6 pass through unchanged.
				if ( m_bIsConnected )
				{
					if ( key == 0x00 )	key = 6;
					else if ( key  == 0x01 )	key = 5;
					else if ( key  == 0x02 )	key = 4;
					else if ( key  == 0x03 )	key = 3;
					else if ( key  == 0x04 )	key = 2;
					else if ( key  == 0x05 )	key = 0;
					else if ( key  == 0x06 )	key = 1;
		
					Log.i("AIWI","JoysticKYE::onKey:("+key+","+keystatus+")");
					m_clsModuleInterface.SendKeyMap((char) key , (char) keystatus);
				}
			}
		};
		
		//Find Device Implement
		m_impFindDeviceImplement = new FindDeviceImplement(){

			// The bridge broadcasts removals before it drops the device from its map. Matching the
			// name against the prefix plus this object's index, for example prefix plus "1" for
			// index 1, disconnects only this joystick.
			@Override
			public void onFindDevice(String sVenderName, String sDeviceName,
					int iAction) {

				if ( iAction == aiwi.DEVICE_DELETE )
				{
					//Check is joystick disconnect
					String sjtn = aiwi.KYE_JOYSTICK_PRE_NAME + m_iJoystickIndex;
					if ( sDeviceName.equals( sjtn ) )
						DisConnect();
				}
				
			}
			
		};
		
	}
	@Override
	public void SetDeviceId(int did) {
		
	}

	@Override
	public void SetPlayerIndex(int iPlayerIndex) {
		m_iPlayerIndex = iPlayerIndex;
	}

	@Override
	public void SetGameModuleInterface(IGameInterface clsModuleInterface) {
		m_clsModuleInterface = clsModuleInterface;
	}

	/**
	 * handlerMode is not stored; only the connection-status handler is kept.
	 */
	@Override
	public void setHandler(Handler HandlerConnectionStatus,
			Handler handlerMode ) {
		m_HandlerConnectionStatus = HandlerConnectionStatus;
	}

	@Override
	public int GetDeviceIndex() {
		return aiwi.DEVICE_INDEX.KYE_JOYSTICK.getIndex();
	}

	/**
	 * The ip argument carries a device name, not an address. A name that is the bare prefix or has
	 * a non-numeric suffix falls back to joystick 0.
	 */
	@Override
	public boolean Connect(String ip, int port, int enmode) {
		boolean bResult = false;
		
		if ( !ip.startsWith(aiwi.KYE_JOYSTICK_PRE_NAME) )
			Log.e("AIWI", "JoysticKYE::Connect, not joystick");
		else
		{
			//Get joystick index
			String sJoystickIndex = ip.substring(aiwi.KYE_JOYSTICK_PRE_NAME.length());
			try
			{
				m_iJoystickIndex = Integer.parseInt(sJoystickIndex);
			}
			catch( Exception ex )
			{
				Log.e("AIWI", "JoysticKYE::Connect:error : " + ex.toString());
				m_iJoystickIndex = 0;
			}
			
			// The bridge only knows joysticks it has seen connect, or that earlier received a
			// callback through setInterfaceSendJoystickData.
			if ( !m_clsKYEJoystickBridge.IsJoystickExist(m_iJoystickIndex) )
				Log.e("AIWI", "JoysticKYE::Connect:Joystick:" + m_iJoystickIndex + " not Exist");
			else
			{
				Log.i("AIWI", "JoysticKYE::Connect, setInterfaceSendJoystickData , m_iJoystickIndex = " + m_iJoystickIndex );
				//Set send joystick interface
				m_clsKYEJoystickBridge.setInterfaceSendJoystickData(m_iJoystickIndex, m_impSendJoystickData);
			
				//Append find device implement
				m_clsKYEJoystickBridge.AppendFindDeviceImplement( m_impFindDeviceImplement );
				
				// Set before the status message and module event so that callbacks arriving from
				// the bridge are forwarded from then on.
				m_bIsConnected = true;
				// A failure to post the status is only printed, so the module still receives
				// EVENT_CONNECTED and Connect still returns true.
				try {
					aiwi.SendConnectionMessage( aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex() , m_HandlerConnectionStatus );
				} catch (Exception e) {
					e.printStackTrace();
				}
				m_clsModuleInterface.SendEvent(( char ) aiwi.EVENT_TYPE_GAME_MODULE.EVENT_CONNECTED.getIndex(), 1);
				
				m_clsKYEJoystickBridge.setVibration(m_iJoystickIndex);
				bResult = true;
			}
			
		}
		
		
		
		return bResult;
	}

	@Override
	public int DisConnect() {

		// The callback is cleared even when not connected, so the bridge stops delivering data for
		// this index in every case.
		m_clsKYEJoystickBridge.setInterfaceSendJoystickData(m_iJoystickIndex, null);
		
		if ( m_bIsConnected ) 
		{
			//Remove find device implement
			m_clsKYEJoystickBridge.RemoveFindDeviceImplement( m_impFindDeviceImplement );
			
			
			// With a module loaded the player is reported as recovering rather than disconnected.
			if ( aiwi.GetIsLoadModuleOfPlayer( m_iPlayerIndex, m_clsGlobalInfo ))
			{
				// When in loadModule,loadModule fail,else Broadcast Status 
				aiwi.SendConnectionMessage( aiwi.CONNECTION_STATUS.ICS_RECOVERING.getIndex() , m_HandlerConnectionStatus );
			}	
			else
				aiwi.SendConnectionMessage( aiwi.CONNECTION_STATUS.ICS_DISCONNECTED.getIndex() , m_HandlerConnectionStatus );
			
			m_bIsConnected = false;
			m_clsModuleInterface.SendEvent(( char ) aiwi.EVENT_TYPE_GAME_MODULE.EVENT_DISCONNECT.getIndex() , 0);
			
		}
		// Always returns 0, whether or not a connection was torn down.
		return 0;
	}

	@Override
	public int EnableMouse(boolean bEnable) {
		return 0;
	}

	/**
	 * If a module is already loaded for the player, it is unloaded and the method waits one second
	 * before loading again. A failed unload aborts the load.
	 */
	@Override
	public boolean LoadModule(String sGameID, Object clsAIWI) {
	    Log.i( "AIWI", "JoysticKYE::LoadModule" );
	    
		/* Check the Module  */
		if (aiwi.GetIsLoadModuleOfPlayer( m_iPlayerIndex,m_clsGlobalInfo ) )
		{
			/* Call the Unload Module */
			if ( !UnloadModule() )
			{
				Log.i("AIWI", "JoysticKYE::LoadModule : call UnloadModule failed.");
				return false;
			}

            try {
			    Thread.sleep(1000);
		    } catch (Exception e) {
		    }
		}
		
		boolean bResult = false;
			
		//Get mod path
		try
		{
			
			/* Get Setting file info */
			String sTrueModDir;
			String sTrueModPath;
			String sFifoSvrName;
			String []aryModPath = new String[3];
			// Fills aryModPath with the module directory, module path and FIFO server name, in
			// that order.
			if ( !aiwi.GetSettingFileInfo(m_iPlayerIndex, m_xml, m_Context, m_clsGlobalInfo, sGameID, aryModPath, true, GetDeviceIndex()) )
				return false;
			

			if ( !aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo, true))
			{
				Log.e("AIWI", "JoysticKYE::LoadModule : SetIsLoadModuleOfPlayer failed.");
				return false;
			}
			
			//Split mod dir,mod path,fifo server name
			sTrueModDir = aryModPath[0];
			sTrueModPath = aryModPath[1];
			sFifoSvrName = aryModPath[2];

			// Notify the load module is start 
			if ( !aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo, true))
			{
				Log.e("AIWI", "JoysticKYE::LoadModule : SetIsLoadModuleOfPlayer failed");
			}
			
			if ( m_iPlayerIndex == aiwi.PLAYER_1P_INDEX )
			{
				//Register the game module interface
				m_clsModuleInterface.RegisterNotifyGameInfo(clsAIWI);
			}	
			
						
			//Load the game modul
			int intret;
			// The combined info tags the load with the "KYE_Joystick" source and the game ID.
			intret = m_clsModuleInterface.LoadModule(  sTrueModPath , sTrueModDir,
					"enu",
					sFifoSvrName, aiwi.CombineInfoForLoadModule( "KYE_Joystick", sGameID )
					);
			
			// Any nonzero return from the module is treated as failure, and the load flag is
			// cleared again.
			if ( intret != 0 )
			{
				Log.e("AIWI", "JoysticKYE::LoadModule Fail:"+ intret);
				aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo, false);
				return false;
			}
			// The game ID is recorded globally only after the module reports success.
			m_clsGlobalInfo.GameID = sGameID;
			bResult = true;
			Log.i("AIWI", "JoysticKYE::LoadModule Success:"+ intret);
		}
		catch( Exception ex )
		{
			//Set load module is fail
			if ( !aiwi.SetIsLoadModuleOfPlayer( m_iPlayerIndex, m_clsGlobalInfo, false))
			{
				Log.e("AIWI", "JoysticKYE::LoadModule : SetIsLoadModuleOfPlayer(catch) failed");
			}
			Log.e("AIWI", "JoysticKYE::LoadModule Fail : " + ex.getMessage());
		}
		
		// Runs whether or not the load succeeded. For example, an AccFreq of "50" gives the bridge
		// a 20 ms send interval. The bridge rejects values under 5 and ignores negative indexes,
		// and a parse error is only logged.
		try
		{
			Log.i("AIWI", "Set Freq");
			//Set Joystick send frequency
			int freq = Integer.parseInt(m_xml.m_Config.AccFreq);
			m_clsKYEJoystickBridge.setFrequency(m_iJoystickIndex, freq);
		}
		catch( Exception ex )
		{
			Log.e("AIWI", "JoysticKYE::LoadModule:error + " + ex.toString());
		}
		
		//Try to set vibration
		m_clsKYEJoystickBridge.setVibration(m_iJoystickIndex);
		return bResult;
	}

	@Override
	public boolean UnloadModule() {
		Log.i( "AIWI", "JoysticKYE::UnloadModule" );

		boolean bResult = false;

		if ( !aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo, false))
		{
			Log.e("AIWI", "JoysticKYE::LoadModule : UnloadModule failed");
			return true;
		}
		
		try
		{
			//Set load module is fail
			if ( !aiwi.SetIsLoadModuleOfPlayer(m_iPlayerIndex, m_clsGlobalInfo, false))
			{
				Log.e("AIWI", "JoysticKYE::UnloadModule : SetIsLoadModuleOfPlayer failed");
				return true;
			}
			else
			{

				// Only a 0 return counts as success; a nonzero result or an exception leaves the
				// result false.
				int intret = m_clsModuleInterface.UnloadModule();
				if ( intret == 0 )
				{
					bResult = true;
					Log.i("AIWI", "JoysticKYE::UnLoadModule Sucess");
				}
			}
				
		}
		catch( Exception ex )
		{
			Log.e("AIWI", "JoysticKYE::UnLoadModule Fail : " + ex.getMessage());
		}
		return bResult;
	}

	@Override
	public boolean SendGameView( String sGameID ,String []aryModPath,boolean bVibration ) {
		return true;
	}
	
	public boolean SwitchGameView( String sFifoName, int iGameViewIndex) {
		return true;
	}
	
	/**
	 * Passes events straight to the current module interface, with no check of the connection
	 * flag.
	 */
	public void SendEvent( char cType, int iVal )
	{
		m_clsModuleInterface.SendEvent(cType, iVal);
	}
	
	public String GetUDID()
	{
		return "";
	}
}

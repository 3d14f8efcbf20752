package com.galterex.aiwi.AIWIDevice;

import android.util.Log;

import com.galterex.aiwi.Interface.FindDeviceImplement;
import com.galterex.aiwi.Interface.SendJoystickData;
import com.galterex.aiwi.common.aiwi;
import com.android.hidjoy.KyeJoystick;
import com.android.hidjoy.KyeJoystickDriver;
import com.android.hidjoy.KyeJoystickDriverInterface;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single instance that routes driver callbacks to per-joystick SendJoystickData by device id. A
 * key mapped to null means the device is present but not bound.
 */
public class KYEJoystickBridge implements KyeJoystickDriverInterface{

	private static KYEJoystickBridge _instance = null;
	
	/*-------- Object -------------*/
	private KyeJoystickDriver m_clsKyeJoystickDriver = null;
	
	/*-------- Internal Variable -----------*/
	private int MAX_JOYSTICK_COUNT = 2;     // Default Max JoyStick Count
	
	/*------- Array -------------*/
	private ArrayList<FindDeviceImplement> m_aryImpFindDevice = new ArrayList<FindDeviceImplement>();
	
	/*-------- Map ----------*/
	private HashMap<Integer,SendJoystickData> m_MapDevice = new HashMap<Integer, SendJoystickData>();
	
	/*-------- User Config Variable------------ */
	private int m_iFrequency = 50;	//The frequency for send data
	

	int m_iSendCount = 80;
	double m_dSendInterval;
	long[] ulStartTime;	// send window of each driver slot
	int[] m_iCurSendCount;
	
	private KYEJoystickBridge()
	{
		// The driver supports up to MAX_JOYSTICK_COUNT (2) joysticks and starts at m_iFrequency
		// (50).
		m_clsKyeJoystickDriver = new KyeJoystickDriver(this,MAX_JOYSTICK_COUNT);
		m_clsKyeJoystickDriver.setFrequency(m_iFrequency);
		
		m_iSendCount = m_iFrequency;
		// Milliseconds between G-sensor sends. At 50 this is 1000 / 50 = 20 ms.
		m_dSendInterval = (double)1000/(double)m_iSendCount;
		
		ulStartTime = new long[MAX_JOYSTICK_COUNT];
		m_iCurSendCount = new int[MAX_JOYSTICK_COUNT];
	}
	
	public static KYEJoystickBridge getInstance(){
        if(null != _instance){
            return _instance;
        }
        // The first creation happens under the class lock, so concurrent callers share one
        // instance.
        synchronized(KYEJoystickBridge.class){
            if(null == _instance){
                _instance = new KYEJoystickBridge();
            }
        }
        return _instance;
    }
	
	/*-----------
	 * Function Name : AppendFindDeviceImplement()
	 * Description : Append FindDeviceImplement to m_aryImpFindDevice
	 * ----------*/
	public void AppendFindDeviceImplement( FindDeviceImplement clsFindDeviceImplement )
	{
		// Duplicates are not checked. An implement added twice is called twice per event, and
		// RemoveFindDeviceImplement removes one occurrence.
		m_aryImpFindDevice.add( clsFindDeviceImplement );
	}
	
	/*------------
	 * Function Name : RemoveFindDeviceImplement()
	 * Description : Remove FindDeviceImplement from m_aryImpFindDevice
	 * -----------*/
	public void RemoveFindDeviceImplement( FindDeviceImplement clsFindDeviceImplement )
	{
		m_aryImpFindDevice.remove( clsFindDeviceImplement );
	}
	
	/*------------
	 * Function Name : setInterfaceSendJoystickData()
	 * Description : Set SendJoystickData interface to map
	 * -----------*/
	public int setInterfaceSendJoystickData(int iJoystickIndex, SendJoystickData clsSendJoystickData)
	{
		int iRtn = 0;
		if ( iJoystickIndex < 0 )
		{
			Log.e("AIWI", "KYEJoystickBridge::setInterfaceSendJoystickData , iJoystickIndex out of range");
			iRtn = -1;
		}
		else
		{
			// A put always creates the key, so binding an index the driver has not reported makes
			// IsJoystickExist true for it.
			if ( m_MapDevice.containsKey(iJoystickIndex) )
				m_MapDevice.remove(iJoystickIndex);	//remove first

			m_MapDevice.put(iJoystickIndex, clsSendJoystickData);
		}
		
		return iRtn;
	}
	
	/*-----------
	 * Function Name : setFrequency()
	 * Description : Set the frequency for send G-sensor data
	 * parameter :
	 * 		1.iJoystickIndex : The index of joystick
	 * 		2.iFrequency : The frequency to set
	 * ----------*/
	public int setFrequency( int iJoystickIndex , int iFrequency )
	{
		int iRtn = 0;
		
		if ( iJoystickIndex < 0 )
		{
			Log.e("AIWI", "KYEJoystickBridge::setFrequency , iJoystickIndex out of range");
			iRtn = -1;
		}
		else if ( iFrequency < 5 )
			iRtn = -2;
		else
		{
			// Set iFrequency to Frequency
			Log.i("AIWI", "KYEJoystickBridge::setFrequency:iFrequency = " + iFrequency);
			m_iFrequency = iFrequency;
			m_clsKyeJoystickDriver.setFrequency(m_iFrequency);
			
			
			m_iSendCount = iFrequency;
			// For example, a frequency of 60 gives an interval of 1000 / 60 ≈ 16.67 ms.
			m_dSendInterval = (double)1000/(double)m_iSendCount;
		}
			
		return iRtn;
	}
	
	
	/*------------
	 * Function Name : BarodcastEventOfDevice()
	 * Description : call all of implement of m_aryImpFindDevice
	 * Parameter  :
	 * 1. sVenderName : vender name
	 * 2. sDeviceName : device name 
	 * 3. iAction : action   
	 * ----------*/
	private void BarodcastEventOfDevice( String sVenderName ,String sDeviceName, int iAction)
	{
		for ( int i = 0 ; i< m_aryImpFindDevice.size() ; i++ )
		{
			FindDeviceImplement clsFindDeviceImplement = m_aryImpFindDevice.get(i);
			if ( clsFindDeviceImplement != null )
				clsFindDeviceImplement.onFindDevice(sVenderName,sDeviceName,iAction);
		}
	}
	
	public void setVibration(int iJoystickID)
	{
		Log.i("AIWI", "KYEJoystickBridge::setVibration");
	}
	
	/*-----------
	 * Function Name : IsJoystickExist()
	 * Description : Check Joystick is exist or not
	 * parameter :
	 * 		1.iJoystickIndex : The index of joystick
	 * ----------*/
	public boolean IsJoystickExist(int iJoystickIndex)
	{
		boolean bRtn = true;
		if ( iJoystickIndex < 0 )
		{
			bRtn = false;
		}
		else
		{
			// Presence of the key is enough; the bound value may be null.
			if ( !m_MapDevice.containsKey(iJoystickIndex) )
				bRtn = false;
		}
		return bRtn;
	}
	
	/*--------------------------For Interface----------------------*/
	
	
	@Override
	public void onKyeJoystickConnect(int index, int deviceId) {
		Log.i("AIWI", String.format("Kye Event : Connected, deviceId:%d.",deviceId));
		// A reconnect keeps any existing binding.
		if ( !m_MapDevice.containsKey(deviceId) )
			m_MapDevice.put( deviceId , null);
		BarodcastEventOfDevice( aiwi.KYE_VENDER , aiwi.KYE_JOYSTICK_PRE_NAME + deviceId , aiwi.DEVICE_ADD );
		
	}

	@Override
	public void onKyeJoystickDisconnect(int index, int deviceId) {
		Log.e("AIWI", String.format("Kye Event : DisConnected, deviceId:%d.", deviceId));
		
		// Listeners are told before the entry is removed, so the binding can still be cleared in
		// their callback.
		BarodcastEventOfDevice( aiwi.KYE_VENDER , aiwi.KYE_JOYSTICK_PRE_NAME + deviceId , aiwi.DEVICE_DELETE );
		
		if ( m_MapDevice.containsKey(deviceId) )
			m_MapDevice.remove( deviceId );
	}

	@Override
	public void onKyeJoystickKeyDown(int index, int deviceId,
			KyeJoystick.JoystickSymbol symbol) {
	
		Log.i("AIWI", String.format("Kye Event : Key Down, deviceId:%d symbol:%s",deviceId,symbol.name() ));
		//Send Key Down event to game module
		if ( m_MapDevice.containsKey( deviceId ) )
		{
			SendJoystickData clsSendJoystickData = m_MapDevice.get( deviceId );
			if ( clsSendJoystickData != null )
				clsSendJoystickData.onKey( (byte) symbol.ordinal() , (byte) 0x01 );
		}
	}

	@Override
	public void onKyeJoystickKeyUp(int index, int deviceId,
			KyeJoystick.JoystickSymbol symbol) {
		Log.i("AIWI", String.format("Kye Event : Key Up,, deviceId:%d symbol:%s",deviceId,symbol.name() ));
		
		//Send Key Up event to game module
		if ( m_MapDevice.containsKey( deviceId ) )
		{
			SendJoystickData clsSendJoystickData = m_MapDevice.get( deviceId );
			if ( clsSendJoystickData != null )
				clsSendJoystickData.onKey( (byte) symbol.ordinal() , (byte) 0x00 );
		}
	}

	@Override
	public void onKyeJoystickSensorChanged(int index, int deviceId,
			double[] values) {
		//Send Accelerometer data
		if ( m_MapDevice.containsKey( deviceId ) )
		{
			SendJoystickData clsSendJoystickData = m_MapDevice.get( deviceId );
			if ( clsSendJoystickData != null )
			{
				// Restart the joystick's send window every second
				if ( ulStartTime[index] == 0 || ( (System.currentTimeMillis() - ulStartTime[index]) ) >= 1000)
				{
					ulStartTime[index] = System.currentTimeMillis();
					m_iCurSendCount[index] = 0;
				}
				
				long lCurTime = System.currentTimeMillis() - ulStartTime[index];
				
				// Throttle to the configured send rate
				if ( m_iCurSendCount[index] > (double)lCurTime/m_dSendInterval )
				{
					
				}
				else
				{
					clsSendJoystickData.onGSensor( values[0] , values[1] , values[2] );
					m_iCurSendCount[index]++;
				}
			}
		}
	}

}

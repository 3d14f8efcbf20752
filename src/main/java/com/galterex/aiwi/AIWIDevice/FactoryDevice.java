/*
 * Builds the IDevice that serves one player slot for a given device type. The constructor stores
 * one game-module interface and one connection-status handler per slot, plus a handler and a
 * context that both slots share. createDevice passes the slot's own interface and status handler,
 * along with the shared pair, to the chosen device class, so a 2P device never reports through
 * 1P's interface or status handler.
 */
package com.galterex.aiwi.AIWIDevice;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.galterex.aiwi.Interface.IGameInterface;
import com.galterex.aiwi.common.aiwi;

public class FactoryDevice {
	IGameInterface m_clsModuleInterface_1P, m_clsModuleInterface_2P;
	Handler m_handler;
	Handler m_HandlerConnectionStatus_1P, m_HandlerConnectionStatus_2P;
	Context m_context;

	public FactoryDevice(IGameInterface clsModuleInterface_1P,
			IGameInterface clsModuleInterface_2P,
			Handler HandlerConnectionStatus_1P,
			Handler HandlerConnectionStatus_2P, Handler handler, Context context) {
		m_clsModuleInterface_1P = clsModuleInterface_1P;
		m_clsModuleInterface_2P = clsModuleInterface_2P;
		m_HandlerConnectionStatus_1P = HandlerConnectionStatus_1P;
		m_HandlerConnectionStatus_2P = HandlerConnectionStatus_2P;
		m_handler = handler;
		m_context = context;
	}

	/**
	 * synchronized, so concurrent calls on one factory run one at a time. Returns null for a
	 * player index other than 1P or 2P, and for a device type outside the three handled here.
	 */
	public synchronized IDevice createDevice(int iPlayerIndex, int iDeviceType) {
		IDevice clsDevice = null;

		if (iPlayerIndex != aiwi.PLAYER_1P_INDEX
				&& iPlayerIndex != aiwi.PLAYER_2P_INDEX) {
			clsDevice = null;
		} else {
			// The type is compared against each DEVICE_INDEX entry's getIndex(). Each device
			// receives the player constant itself rather than the argument, though both are equal
			// inside these branches.
			if (aiwi.DEVICE_INDEX.KYE_JOYSTICK.getIndex() == iDeviceType) {
				if (iPlayerIndex == aiwi.PLAYER_1P_INDEX) {
					clsDevice = new JoysticKYE(aiwi.PLAYER_1P_INDEX,
							m_clsModuleInterface_1P,
							m_HandlerConnectionStatus_1P, m_handler, m_context);
				} else if (iPlayerIndex == aiwi.PLAYER_2P_INDEX) {
					clsDevice = new JoysticKYE(aiwi.PLAYER_2P_INDEX,
							m_clsModuleInterface_2P,
							m_HandlerConnectionStatus_2P, m_handler, m_context);
				}
				
			} else if (aiwi.DEVICE_INDEX.GENERAL_HANDSET.getIndex() == iDeviceType){
				if (iPlayerIndex == aiwi.PLAYER_1P_INDEX) {
					clsDevice = new GeneralHandSet(aiwi.PLAYER_1P_INDEX,
							m_clsModuleInterface_1P,
							m_HandlerConnectionStatus_1P, m_handler, m_context);
				} else if (iPlayerIndex == aiwi.PLAYER_2P_INDEX) {
					clsDevice = new GeneralHandSet(aiwi.PLAYER_2P_INDEX,
							m_clsModuleInterface_2P,
							m_HandlerConnectionStatus_2P, m_handler, m_context);
				}				
			} else if (aiwi.DEVICE_INDEX.MOBILE.getIndex() == iDeviceType) {
				if (iPlayerIndex == aiwi.PLAYER_1P_INDEX) {
					clsDevice = new MobileDevice(aiwi.PLAYER_1P_INDEX,
							m_clsModuleInterface_1P,
							m_HandlerConnectionStatus_1P, m_handler, m_context);
				} else if (iPlayerIndex == aiwi.PLAYER_2P_INDEX) {
					clsDevice = new MobileDevice(aiwi.PLAYER_2P_INDEX,
							m_clsModuleInterface_2P,
							m_HandlerConnectionStatus_2P, m_handler, m_context);
				}				
			} else {
				// An unsupported type is only logged; clsDevice stays null, so callers must check
				// the result before using it.
				Log.e("AIWI", "not supported iDeviceType:" + iDeviceType);
			}
		}
		return clsDevice;
	}
}

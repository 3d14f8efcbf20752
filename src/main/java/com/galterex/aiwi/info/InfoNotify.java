/*
 * Keeps a single InfoNotify that owns one ConcreteObservable and shares the GlobalInfo instance.
 * SetConnectionStatus passes the player index and status to aiwi.SetConnectionStatusOfPlayer
 * together with the shared state. Only when that call reports success does it record the player
 * index and notify all registered observers.
 */
package com.galterex.aiwi.info;

import com.galterex.aiwi.common.aiwi;

public class InfoNotify { 
	private static InfoNotify _instance = null;
	
	GlobalInfo m_clsGlobalInfo = GlobalInfo.getInstance();
	
	ConcreteObservable m_clsObservable = new ConcreteObservable();
	
	private InfoNotify(){
	}

	/**
	 * Uses the same double-checked lazy creation as GlobalInfo.getInstance.
	 */
	public static InfoNotify getInstance(){
		if (null != _instance)
			return _instance;
		synchronized(InfoNotify.class) {
			if (null == _instance) {
				_instance = new InfoNotify();
			}
		}
	    return _instance;
	}

	public void SetConnectionStatus(int iPlayerIndex, int iConnectionStatus) {
		boolean bIsSet = aiwi.SetConnectionStatusOfPlayer(iPlayerIndex, m_clsGlobalInfo, iConnectionStatus);
		// If the set fails, PlayerIndex is left as it was and no observer is called.
		if (true == bIsSet) {
			m_clsGlobalInfo.PlayerIndex = iPlayerIndex;
			m_clsObservable.notifyObservers();
		}
	}
	
	public void AddObserver(Observer clsNewObserver) {
		m_clsObservable.addObserver(clsNewObserver);
	}
	
	public void RemoveObserver(Observer clsToRemove) {
		m_clsObservable.removeObserver(clsToRemove);
	}
}

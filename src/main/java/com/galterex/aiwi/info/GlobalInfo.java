/*
 * Holds one process-wide instance of shared mutable state that screens read and write directly
 * through public fields. The state includes player and device lists, an error message, game
 * identifiers, one Handler per screen for posting messages to it, wizard and settings flags, the
 * game list, user data, and a pointer position with screen size.
 */
package com.galterex.aiwi.info;

import android.content.Context;
import android.os.Handler;

import com.galterex.aiwi.BroadCast.DevEnumLib;
import com.galterex.aiwi.UI.ViewConnection;
import com.galterex.aiwi.UI.data.GameItem;
import com.galterex.aiwi.UI.data.UserData;

import java.util.ArrayList;
import java.util.List;

/*
 * Application-wide shared state.
 * X, Y: position of the mouse in the Android application.
 * ScreenWidth, ScreenHeight: width/height of the Android screen.
 */
public class GlobalInfo {
	/**
	 * Stays null until the first getInstance call creates the object.
	 */
	private static GlobalInfo _instance = null;
	public ArrayList<ViewConnection.PlayerInfo> aryPlayerInfo = new ArrayList<ViewConnection.PlayerInfo>();
	/**
	 * Stays -1 until a player index is recorded; InfoNotify writes it after a successful
	 * connection status change.
	 */
	public int PlayerIndex = -1;
	public String ConnectErrorMsg = "";
	public String GameID = "";
	public Handler handlerWizardSearchDevice = null;
	/**
	 * Stays null until another component assigns a list.
	 */
	public ArrayList<DevEnumLib.PlayerDeviceInfo> ltPlayerDeviceInfo = null;
	public Handler handlerConnectionOfViewConnection = null;
	public Handler handlerOfViewConnection = null;
	public Handler handlerOfGameGallery = null;
	public Handler handlerOfMain = null;
	public String PackageNameOfFromGame = "";
	public String GameIDOfGameDetail = "";
	public boolean IsShowConnectionWizard = false;
	public boolean IsShowAdvSetting = false;
	public List<GameItem> m_lstAllGame = null;
	public Context ContextViewGameDetail = null;
	/**
	 * X and Y start at 100 and ScreenWidth and ScreenHeight at 200 until real values are written
	 * in.
	 */
	public int X = 100;
	public int Y = 100;
	public int ScreenWidth = 200;
	public int ScreenHeight = 200;
	public UserData clsUserData = null;
	public Handler handlerLogin = null;
	public boolean IsLocalManagerStartActivity = false;

	/**
	 * The constructor is private, so getInstance is the only way to get an instance.
	 */
	private GlobalInfo(){}

	public static GlobalInfo getInstance(){
		// Once the instance exists, the fast path returns it without taking the lock.
		if (null != _instance)
			return _instance;
		synchronized(GlobalInfo.class) {
			// A second check inside the lock stops two racing threads from each creating an
			// instance.
			if (null == _instance) {
				_instance = new GlobalInfo();
			}
		}
	    return _instance;
	}
}

// Stand-in for the native game bridges (libaiwigameinterface, libaiwigameinterface_2p): what the shadows
// ShadowAiwigameinterface (1P) and ShadowAiwigameinterface2p (2P) do, one instance per player.
// It keeps what the app sends to the game module and prints one line per call.
package host;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShadowGameBridge {
	private final String player;
	public String module;	// path of the loaded module, null when none
	public Object notifier;	// object given to RegisterNotifyGameInfo
	public final List<String> events = new ArrayList<String>();	// "type,value"
	public final List<String> keys = new ArrayList<String>();	// "key,value"
	public final List<String> accelerometer = new ArrayList<String>();	// "x,y,z"
	public final List<String> touches = new ArrayList<String>();	// "touched,place" or "count:[bytes]"

	ShadowGameBridge(String player) {
		this.player = player;
	}

	private void log(String s) {
		System.out.println("game bridge " + player + ": " + s);
	}

	private int keep(List<String> list, String call, String s) {
		list.add(s);
		log(call + " " + s);
		return 0;
	}

	// A module file that does not exist is refused with -1, as a failed native load.
	public int LoadModule(String szDesc, String szPath, String szParam, String szCookieData, String szCookieName) {
		log("LoadModule " + szDesc + " " + szCookieName);
		if (!new File(szDesc).exists())
			return -1;
		module = szDesc;
		return 0;
	}

	public int UnloadModule() {
		log("UnloadModule " + module);
		module = null;
		return 0;
	}

	public int SendTouch(boolean bTouched, int nPlace) {
		return keep(touches, "SendTouch", bTouched + "," + nPlace);
	}

	public int SendAcclermeter(double f1, double f2, double f3) {
		return keep(accelerometer, "SendAcclermeter", f1 + "," + f2 + "," + f3);
	}

	public void SendEvent(char cKey, int nActionType) {
		keep(events, "SendEvent", (int) cKey + "," + nActionType);
	}

	public int SendKeyMap(char cKey, char cValue) {
		return keep(keys, "SendKeyMap", (int) cKey + "," + (int) cValue);
	}

	public int SendTouchPro(int iAction, byte[] byInfo) {
		return keep(touches, "SendTouchPro", iAction + ":" + Arrays.toString(byInfo));
	}

	public void RegisterNotifyGameInfo(Object obj) {
		log("RegisterNotifyGameInfo " + obj);
		notifier = obj;
	}

	// Calls back the registered object's NotifyGameInfo(int, String, Object), passing the object itself last.
	public void notifyGameInfo(int flag, String info) throws Exception {
		Method m = notifier.getClass().getDeclaredMethod("NotifyGameInfo", int.class, String.class, Object.class);
		m.setAccessible(true);
		m.invoke(notifier, flag, info, notifier);
	}
}

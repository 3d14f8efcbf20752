// Stand-in for the native library libaiwigameinterface_2p (2P game bridge): a Robolectric shadow; ShadowGameBridge does the work.
package host;

import com.galterex.aiwi.Interface.aiwigameinterface2p;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(aiwigameinterface2p.class)
public class ShadowAiwigameinterface2p {
	public static final ShadowGameBridge bridge = new ShadowGameBridge("2P");	// what the 2P bridge received

	/**
	 * Robolectric runs this empty body in place of the class's own static initializer, so none of
	 * that class's static setup runs on load.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int LoadModule(String szDesc, String szPath, String szParam, String szCookieData, String szCookieName) {
		return bridge.LoadModule(szDesc, szPath, szParam, szCookieData, szCookieName);
	}

	@Implementation
	protected int UnloadModule() {
		return bridge.UnloadModule();
	}

	@Implementation
	protected int SendTouch(boolean bTouched, int nPlace) {
		return bridge.SendTouch(bTouched, nPlace);
	}

	@Implementation
	protected int SendAcclermeter(double f1, double f2, double f3) {
		return bridge.SendAcclermeter(f1, f2, f3);
	}

	@Implementation
	protected void SendEvent(char cKey, int nActionType) {
		bridge.SendEvent(cKey, nActionType);
	}

	@Implementation
	protected int SendKeyMap(char cKey, char cValue) {
		return bridge.SendKeyMap(cKey, cValue);
	}

	@Implementation
	protected int SendTouchPro(int iAction, byte[] byInfo) {
		return bridge.SendTouchPro(iAction, byInfo);
	}

	@Implementation
	protected void RegisterNotifyGameInfo(Object obj) {
		bridge.RegisterNotifyGameInfo(obj);
	}
}

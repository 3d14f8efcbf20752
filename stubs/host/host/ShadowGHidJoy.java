// Stand-in for the native library libhidjoy (USB joystick driver): a Robolectric shadow of gHidJoy.
// No joystick is plugged in unless a caller plugs one with plug(id); send(...) delivers a data report.
package host;

import com.android.hidjoy.gHidJoy;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(gHidJoy.class)
public class ShadowGHidJoy {
	public static final List<Integer> plugged = new ArrayList<Integer>();	// event ids of plugged joysticks

	public static void plug(int nHidJoyID) {
		plugged.add(nHidJoyID);
	}

	// A report (id, B1, X, Y, Z, B2) as the driver sends it; id 255 with B1 255 is a status report.
	public static void send(int nTypeID, int nBtn1, int nX, int nY, int nRoll, int nBtn2) {
		new gHidJoy().HidJoyDataCallback(nTypeID, nBtn1, nX, nY, nRoll, nBtn2);
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void SetDelay(int nDelay) {
	}

	@Implementation
	protected static int StartHidJoyService(int nHidJoyID) {
		System.out.println("hidjoy: StartHidJoyService " + nHidJoyID);
		return 0;
	}

	@Implementation
	protected static int StopHidJoyService(int nHidJoyID) {
		System.out.println("hidjoy: StopHidJoyService " + nHidJoyID);
		return 0;
	}

	@Implementation
	protected static int GetHidJoyNum() {
		return plugged.size();
	}

	@Implementation
	protected static int EnumHidJoyEventID(int nNum) {
		return plugged.get(nNum);
	}
}

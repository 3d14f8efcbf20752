// The start command's entry (stand-in for the TV's launcher): starts the vendor server and a phone
// stand-in, runs the launcher activity `main` under Robolectric for some seconds while it prints the
// app's log, then writes a PNG of main's window to target/main.png.
package host;

import android.util.Log;
import com.galterex.aiwi.main;
import java.io.File;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

public class Launch {
	public static void main(String[] args) {
		Result r = JUnitCore.runClasses(Run.class);
		for (Failure f : r.getFailures())
			System.out.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
	public static class Run {
		@Test
		public void run() throws Exception {
			ShadowLog.stream = System.out;
			VendorServer server = VendorServer.start();
			server.pointApp();
			AppHost.installGame("com.galterex.kingofboxing", 1);
			StandInPhone phone = new StandInPhone("Phone", "0");
			phone.start();
			main app = AppHost.startMain(null);
			AppHost.loop(8000);
			phone.switchView(2);
			AppHost.loop(500);
			Log.i("Launch", "the phone presses DOWN");
			phone.pressKey(2);
			AppHost.loop(1000);
			AppHost.screenshot(app.getWindow().getDecorView(), new File("target/main.png"));
			Log.i("Launch", "wrote target/main.png");
			phone.stop();
			server.stop();
		}
	}
}

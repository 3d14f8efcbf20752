// Stand-in for the SDK class tv.huan.sdk.pay.HuanTools: no network call: no reply, an empty billing document, no browser.
package tv.huan.sdk.pay;

import android.content.Context;

import org.xml.sax.InputSource;

public class HuanTools {
	public static String httpUrlConnection(String url, String postParams) { return null; }
	public static InputSource getXMLStream(String url) { return new InputSource(new java.io.StringReader("")); }
	public static void startTCLBrowser(Context ctx, String url) { }
	public static void startBrowser(Context ctx, String url) { }
}

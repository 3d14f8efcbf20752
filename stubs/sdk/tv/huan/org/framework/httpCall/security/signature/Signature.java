// Stand-in for the SDK class tv.huan.org.framework.httpCall.security.signature.Signature: signs nothing.
package tv.huan.org.framework.httpCall.security.signature;

public class Signature {
	public static Signature getInstance() { return new Signature(); }
	public String sign(String s) { return ""; }
}

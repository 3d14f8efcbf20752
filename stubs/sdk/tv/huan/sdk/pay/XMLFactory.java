// Stand-in for the SDK class tv.huan.sdk.pay.XMLFactory: no pay token, no account, billing state unpaid.
package tv.huan.sdk.pay;

import org.xml.sax.InputSource;

public class XMLFactory {
	public static XMLFactory getInstance() { return new XMLFactory(); }
	public PayInitData parsePayInit(InputSource is) { return new PayInitData(); }
	public UserAccountInfo parseUserAccount(InputSource is) { return null; }
	public String parseBillingState(InputSource is) { return "0002"; }
}

// Stand-in for the SDK class tv.huan.sdk.pay.PayInitData: no pay token.
package tv.huan.sdk.pay;

public class PayInitData {
	public String token_id;
	public String error_info;
}

/*
 * Queries the payment state of one order by building a GET URL from the order code and pay key,
 * fetching its XML and parsing the state out of it. The initial value of billingState is returned
 * whenever the fetch yields no stream or parsing throws.
 */
package tv.huan.sdk.pay;

import org.xml.sax.InputSource;

/**
 * 查询支付的结果，这个类使用支付平台提供的查询接口得到支付结果
 */
public class QueryBillingState {
	/**
	 * 规定了根据http方式请求查询支付结果
	 */

	public static final int GETBILLINGSTATE_BYHTTP = 0;
	
	/**
	 * 规定了根据WebServices方式请求查询支付结果
	 */
	@Deprecated
	public static final int GETBILLINGSTATE_BYWS = 1;
	/**
	 * 支付结果查询接口
	 */
	private static String URL_HTTP = "http://payment.huan.tv/huanTVPay/queryPayOrderAction.action";

	/**
	 * 获取支付结果回馈的支付状态
	 * 
	 * @param orderCode
	 *            String
	 * @param appPayKey
	 *            String
	 * @param type
	 *            int 有GETBILLINGSTATE_BYHTTP 和
	 *            GETBILLINGSTATE_BYWS
	 * @return billingState 字符串形式的支付状态，失败时为"9999"
	 */
	public static String getBillingState(String orderCode, String appPayKey,
			int type) {
		String billingState = "9999";
		// Both values are concatenated without URL encoding, so they must already be URL-safe.
		String url = URL_HTTP + "?appSerialNo=" + orderCode + "&appPayKey="
				+ appPayKey;
		InputSource is = null;
		is = HuanTools.getXMLStream(url);

		if (is != null) {
			XMLFactory xml = XMLFactory.getInstance();
			try {
				billingState = xml.parseBillingState(is);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return billingState;
	}
}

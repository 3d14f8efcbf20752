// Stand-in for the SDK class tv.huan.sdk.pay.BillingData: the order data Billing sends.
package tv.huan.sdk.pay;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds order fields as plain strings; setDate formats the date as yyyyMMddHHmmss, and
 * setNoticeTypeByHttp sets noticeType to http.
 */
public class BillingData {
	String appPayKey, huanID, token, termUnitNo, termUnitParam;
	String appSerialNo, productName, productCount, productDescribe, productPrice, orderType, paymentType;
	String date, productDetailURL, noticeUrl, extension;
	String requestType = "", backURL = "", errBackURL = "", noticeType = "";

	public void setAppSerialNo(String s) { appSerialNo = s; }
	public void setProductName(String s) { productName = s; }
	public void setProductCount(String s) { productCount = s; }
	public void setProductDescribe(String s) { productDescribe = s; }
	public void setProductPrice(String s) { productPrice = s; }
	public void setOrderType(String s) { orderType = s; }
	public void setPaymentType(String s) { paymentType = s; }
	public void setDate(Date d) { date = new SimpleDateFormat("yyyyMMddHHmmss").format(d); }
	public void setProductDetailURL(String s) { productDetailURL = s; }
	public void setNoticeUrl(String s) { noticeUrl = s; }
	public void setExtension(String s) { extension = s; }
	public void setNoticeTypeByHttp() { noticeType = "http"; }
}

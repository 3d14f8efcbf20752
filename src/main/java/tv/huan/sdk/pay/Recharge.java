/*
 * Opens the recharge page in a browser. A singleton captures account and device identity once at
 * construction, and HuanTVRecharge builds a signed URL from that identity plus the payment type
 * and pay key, then launches it. getURL calls getSign first, and both walk their shared fields in
 * the same order, so the signature covers the parameters the URL carries.
 */
package tv.huan.sdk.pay;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.huan.org.framework.httpCall.security.signature.Signature;
import tv.huan.sdk.auth.HuanUserAuth;
import tv.huan.sdk.auth.UserAuth;

/**
 * 提供用户充值业务,获得成功之后跳转到支付平台进行支付
 * 
 */
public class Recharge {
	private static final String TAG ="Recharge-->";
	private Context mContext;
	/**
	 * 充值对象
	 */
	private static Recharge mRecharge = null;
	/**
	 * 充值使用的URL
	 */
	private static String URL = "http://payment.huan.tv/huanTVPay/rechargeAction.action";
	/**
	 * 获取认证接口对应的返回值
	 */
	private String huanID = "";
	/**
	 * 获取认证接口对应的返回值
	 */
	private String token = "";
	/**
	 * 设备上报唯一标识
	 */
	private String termUnitNo = "";
	/**
	 * 设备描述
	 */
	private String termUnitParam = "";
	/**
	 * 请求方式
	 */
	private final String requestType = "1";

	/**
	 * 创建充值对象
	 * 
	 * @param ctx
	 */
	private Recharge(Context ctx) {
		mContext = ctx;
		// Identity is read only here, so later account changes are not seen by the singleton.
		UserAuth userAuth = HuanUserAuth.getdevicesinfo(mContext, null);
		huanID = userAuth.getHuanId();
		token = userAuth.getHuanToken();
		termUnitNo = userAuth.getDeviceNum();
		termUnitParam = userAuth.getDevModel();
	}

	/**
	 * 获取实例化的充值对象
	 * 
	 * @param ctx
	 * @return Recharge mRecharge
	 */
	public static Recharge getInstance(Context ctx) {
		// The Context of the first call is kept; later arguments are ignored.
		if (mRecharge == null)
			mRecharge = new Recharge(ctx);
		return mRecharge;
	}

	/**
	 * 开始充值
	 * 
	 * @param paymentType
	 *            支付方式
	 * @param appPayKey
	 *            支付业务标识
	 */
	public void HuanTVRecharge(String paymentType, String appPayKey) {
		String buffer = getURL(paymentType, appPayKey);

		try {
			// Any exception from the first launcher falls back to the generic browser launch.
			HuanTools.startTCLBrowser(mContext, buffer);
		} catch (Exception e) {
			HuanTools.startBrowser(mContext, buffer);
		}
	}

	/**
	 * 获取URL
	 * 
	 * @param paymentType
	 * @return url
	 */
	private String getURL(String paymentType, String appPayKey) {
		String sign = getSign(paymentType, appPayKey);

		StringBuffer url = new StringBuffer();
		url.append(URL);
		url.append("?");
		try {
			url.append("requestType="
					+ URLEncoder.encode(requestType, "UTF-8"));
			// appPayKey and paymentType must be non-null, because URLEncoder.encode rejects null.
			url.append("&appPayKey=" + URLEncoder.encode(appPayKey, "UTF-8"));
			url.append("&huanID=" + URLEncoder.encode(huanID, "UTF-8"));
			url.append("&token=" + URLEncoder.encode(token, "UTF-8"));
			url.append("&termUnitNo=" + URLEncoder.encode(termUnitNo, "UTF-8"));
			url.append("&termUnitParam="
					+ URLEncoder.encode(termUnitParam, "UTF-8"));
			url.append("&paymentType="
					+ URLEncoder.encode(paymentType, "UTF-8"));
			// backURL and errBackURL are sent as empty values and are not part of the signed text
			// at all.
			url.append("&backURL=" + URLEncoder.encode("", "UTF-8"));
			url.append("&errBackURL=" + URLEncoder.encode("", "UTF-8"));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The signature is appended without encoding, unlike every other parameter.
		url.append("&sign=" + sign);
		Log.i(TAG, URL);
		return url.toString().trim();
	}

	/**
	 * 获取签名
	 * 
	 * @return sign
	 */
	private String getSign(String paymentType, String appPayKey) {
		// 获取签名
		String sign = "";

		StringBuffer sbUrl = new StringBuffer();
		// requestType is the constant 1, so the signed text always starts with requestType=1.
		// Other null or empty values are skipped; for example, an empty token gives
		// requestType=1&appPayKey=k&huanID=h&termUnitNo=… with no token pair.
		if (requestType != null && !requestType.equals("")) {
			sbUrl.append("requestType=" + requestType);
		}
		if (appPayKey != null && !appPayKey.equals("")) {
			sbUrl.append("&appPayKey=" + appPayKey);
		}
		if (huanID != null && !huanID.equals("")) {
			sbUrl.append("&huanID=" + huanID);
		}
		if (token != null && !token.equals("")) {
			sbUrl.append("&token=" + token);
		}
		if (termUnitNo != null && !termUnitNo.equals("")) {
			sbUrl.append("&termUnitNo=" + termUnitNo);
		}
		if (termUnitParam != null && !termUnitParam.equals("")) {
			sbUrl.append("&termUnitParam=" + termUnitParam);
		}
		if (paymentType != null && !paymentType.equals("")) {
			sbUrl.append("&paymentType=" + paymentType);
		}

		try {
			// A signing failure leaves the sign empty, and the URL is still built and opened.
			sign = Signature.getInstance().sign(sbUrl.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

}

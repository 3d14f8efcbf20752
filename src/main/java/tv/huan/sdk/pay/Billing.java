/*
 * Starts a payment: huanTVPay fills the order with the account and device identity read once at
 * construction, signs and URL-encodes it, and posts it on a background thread to the init
 * endpoint. The XML reply is parsed for a token id. With one, a payment page URL is built from it
 * and opened in a browser. Without one, the server's error text or a fixed message is handed to a
 * Handler that shows it as a Toast. The toast text field is the state shared between the worker
 * thread and the Handler.
 */
package tv.huan.sdk.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.xml.sax.InputSource;

import tv.huan.org.framework.httpCall.security.signature.Signature;
import tv.huan.sdk.auth.HuanUserAuth;
import tv.huan.sdk.auth.UserAuth;

/**
 * 
 * 支付服务,使用初始化支付标示与支付数据获取订单 获得成功之后跳转到支付平台进行支付
 * 
 */
public class Billing {
	private static final String TAG = "Billing-->";
	/**
	 * 支付服务Billing
	 */
	private static Billing mBilling = null;
	/**
	 * 要跳转的URL
	 */
	private static String RequestURL = "http://payment.huan.tv/huanTVPay/consumptionAction_pay.action";
	/**
	 * 初始化支付、获取tokenId(令牌)的URL，使用HTTP发送请求。
	 */
	private static String InitURL = "http://payment.huan.tv/huanTVPay/consumptionAction_initPay.action";
	/**
	 * 每类业务对应的支付业务标识
	 */
	private String appPayKey = "";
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
	 * 待显示的提示文字
	 */
	private String toastString = null;
	/**
	 * Used both for the toasts and to launch the browser from the worker thread.
	 */
	private Context mContext;

	/**
	 * 
	 * @param ctx
	 * @param appPayKey
	 *            每类业务对应的支付业务标识
	 */
	private Billing(Context ctx, String appPayKey) {
		mContext = ctx;
		this.appPayKey = appPayKey;
		/**
		 * 通过获取认证接口得到返回参数
		 */
		UserAuth userAuth = HuanUserAuth.getdevicesinfo(mContext, null);
		// Identity is captured only here, so changes to the account after the first getInstance
		// call are never seen by this instance.
		huanID = userAuth.getHuanId();
		token = userAuth.getHuanToken();
		termUnitNo = userAuth.getDeviceNum();
		termUnitParam = userAuth.getDevModel();
	}

	/**
	 * 实例化支付对象
	 * 
	 * @param ctx
	 * @param appPayKey
	 *            对应业务的支付业务标识
	 * @return Billing mBilling
	 */
	public synchronized static Billing getInstance(Context ctx, String appPayKey) {

		// Only the first appPayKey is kept; later calls with a different key get the same instance
		// and that first key.
		if (mBilling == null)
			mBilling = new Billing(ctx, appPayKey);
		return mBilling;
	}

	/**
	 * A Handler created during field initialisation is bound to the Looper of the thread that
	 * constructs Billing. The first getInstance call must therefore come from a thread with a
	 * Looper, normally the main thread, for the toasts to show there.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			showToast();
		}
	};

	/**
	 * 开始支付，传入要支付的订单的相关数据，从支付中心获取相关的订单标识，随后跳转到支付平台
	 * 
	 * @param billingData
	 */
	public void huanTVPay(BillingData billingData) {
		// Overwrites any identity fields the caller set on billingData, so the caller supplies
		// only the order fields.
		billingData.appPayKey = appPayKey;
		billingData.huanID = huanID;
		billingData.token = token;
		billingData.termUnitNo = termUnitNo;
		billingData.termUnitParam = termUnitParam;
		
		// Built on the calling thread before the worker starts, so a null String field makes
		// URLEncoder.encode throw here, in the caller, rather than in the worker.
		final String param = getInitRequestParam(billingData);
		new Thread(new Runnable() {
			public void run() {
				// 使用Http请求获取返回值
				String returnXML = HuanTools.httpUrlConnection(InitURL, param);
				// 获取支付业务需要的tokenId(令牌)
				if (returnXML != null) {
					// Reached only for a non-null reply; a null reply ends the attempt with no
					// toast and no browser.
					Log.i(TAG, returnXML);
					InputSource is = new InputSource(new StringReader(returnXML));
					try {
						// 封装tokenId
						tv.huan.sdk.pay.PayInitData pInitData = XMLFactory
								.getInstance().parsePayInit(is);
						String tokenId = pInitData.token_id;
						// A missing or empty token id is treated as failure. The reply's
						// error_info becomes the toast text, and message 0 asks the Handler to
						// show it on its own thread.
						if (tokenId == null || tokenId.equals("")) {
							toastString = pInitData.error_info;
							handler.sendEmptyMessage(0);
						} else {
							// 获取跳转URL
							String buffer = getURL(tokenId);

							Log.i(TAG, buffer);
							// 进行跳转，跳转内容包括，url,requestType,tokenId
							try {
								// Any exception from the first launcher falls back to the generic
								// browser launch.
								HuanTools.startTCLBrowser(mContext, buffer);
							} catch (Exception e) {
								HuanTools.startBrowser(mContext, buffer);
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						// Parse failures, and failures of the fallback browser launch, land here
						// and show a fixed message instead of the server's text.
						toastString = "连接失败";
						handler.sendEmptyMessage(0);
					}
				}
			}
		}).start();
	}

	/**
	 * 从billingData组装初始化支付的参数
	 * 
	 * @param mBillingData
	 * @return param 字符串，使用post提交
	 */
	private String getInitRequestParam(BillingData mBillingData) {
		// The signature is computed from the raw values, before any URL encoding, over the same
		// fields in the same order as the body below.
		String signStr = getSign(mBillingData);
		StringBuffer param = new StringBuffer();
		try {
			param.append("requestType="
					+ URLEncoder.encode(mBillingData.requestType, "UTF-8"));
			param.append("&appSerialNo="
					+ URLEncoder.encode(mBillingData.appSerialNo, "UTF-8"));
			param.append("&huanID="
					+ URLEncoder.encode(mBillingData.huanID, "UTF-8"));
			param.append("&token="
					+ URLEncoder.encode(mBillingData.token, "UTF-8"));
			param.append("&termUnitNo="
					+ URLEncoder.encode(mBillingData.termUnitNo, "UTF-8"));
			param.append("&termUnitParam="
					+ URLEncoder.encode(mBillingData.termUnitParam, "UTF-8"));
			param.append("&appPayKey="
					+ URLEncoder.encode(mBillingData.appPayKey, "UTF-8"));
			param.append("&productName="
					+ URLEncoder.encode(mBillingData.productName, "UTF-8"));
			// Unlike the other fields, productCount and productPrice are not encoded, so a null
			// value is sent as the text null.
			param.append("&productCount=" + mBillingData.productCount);
			param.append("&productDescribe="
					+ URLEncoder.encode(mBillingData.productDescribe, "UTF-8"));
			param.append("&productPrice=" + mBillingData.productPrice);
			param.append("&orderType="
					+ URLEncoder.encode(mBillingData.orderType, "UTF-8"));
			param.append("&paymentType="
					+ URLEncoder.encode(mBillingData.paymentType, "UTF-8"));
			param.append("&date="
					+ URLEncoder.encode(mBillingData.date, "UTF-8"));
			param.append("&productDetailURL="
					+ URLEncoder.encode(mBillingData.productDetailURL, "UTF-8"));
			param.append("&backURL="
					+ URLEncoder.encode(mBillingData.backURL, "UTF-8"));
			param.append("&noticeUrl="
					+ URLEncoder.encode(mBillingData.noticeUrl, "UTF-8"));
			param.append("&noticeType="
					+ URLEncoder.encode(mBillingData.noticeType, "UTF-8"));
			param.append("&errBackURL="
					+ URLEncoder.encode(mBillingData.errBackURL, "UTF-8"));
			param.append("&extension="
					+ URLEncoder.encode(mBillingData.extension, "UTF-8"));
			param.append("&sign=" + URLEncoder.encode(signStr, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
		return param.toString().trim();
	}

	/**
	 * 取得支付页面URL，此URL用于开启支付方支付页面
	 * 
	 * @param tokenId
	 * @return URL
	 */
	private String getURL(String tokenId) {
		// The token id is appended unencoded and requestType is fixed to 1; for example, token abc
		// gives the pay URL followed by ?tokenId=abc&requestType=1.
		StringBuffer url = new StringBuffer();
		url.append(RequestURL);
		url.append("?");
		url.append("tokenId=" + tokenId);
		url.append("&requestType=1");
		return url.toString().trim();
	}

	/**
	 * 获取签名sign
	 * 
	 * @return sign
	 */
	private String getSign(BillingData mBillingData) {
		// Null or empty fields are left out of the text to sign, while the request body still
		// sends them as empty values. For example, with only requestType=1 and huanID=7 set, the
		// signed text is requestType=1&huanID=7. If requestType itself is empty, the text starts
		// with &.
		String sign = "";
		StringBuffer sbUrl = new StringBuffer();
		if (mBillingData.requestType != null
				&& !mBillingData.requestType.equals("")) {
			sbUrl.append("requestType=" + mBillingData.requestType);
		}
		if (mBillingData.appSerialNo != null
				&& !mBillingData.appSerialNo.equals("")) {
			sbUrl.append("&appSerialNo=" + mBillingData.appSerialNo);
		}
		if (mBillingData.huanID != null && !mBillingData.huanID.equals("")) {
			sbUrl.append("&huanID=" + mBillingData.huanID);
		}
		if (mBillingData.token != null && !mBillingData.token.equals("")) {
			sbUrl.append("&token=" + mBillingData.token);
		}
		if (mBillingData.termUnitNo != null
				&& !mBillingData.termUnitNo.equals("")) {
			sbUrl.append("&termUnitNo=" + mBillingData.termUnitNo);
		}
		if (mBillingData.termUnitParam != null
				&& !mBillingData.termUnitParam.equals("")) {
			sbUrl.append("&termUnitParam=" + mBillingData.termUnitParam);
		}
		if (mBillingData.appPayKey != null
				&& !mBillingData.appPayKey.equals("")) {
			sbUrl.append("&appPayKey=" + mBillingData.appPayKey);
		}
		if (mBillingData.productName != null
				&& !mBillingData.productName.equals("")) {
			sbUrl.append("&productName=" + mBillingData.productName);
		}
		if (mBillingData.productCount != null
				&& !mBillingData.productCount.equals("")) {
			sbUrl.append("&productCount=" + mBillingData.productCount);
		}
		if (mBillingData.productDescribe != null
				&& !mBillingData.productDescribe.equals("")) {
			sbUrl.append("&productDescribe=" + mBillingData.productDescribe);
		}
		if (mBillingData.productPrice != null
				&& !mBillingData.productPrice.equals("")) {
			sbUrl.append("&productPrice=" + mBillingData.productPrice);
		}
		if (mBillingData.orderType != null
				&& !mBillingData.orderType.equals("")) {
			sbUrl.append("&orderType=" + mBillingData.orderType);
		}
		if (mBillingData.paymentType != null
				&& !mBillingData.paymentType.equals("")) {
			sbUrl.append("&paymentType=" + mBillingData.paymentType);
		}
		if (mBillingData.date != null && !mBillingData.date.equals("")) {
			sbUrl.append("&date=" + mBillingData.date);
		}
		if (mBillingData.productDetailURL != null
				&& !mBillingData.productDetailURL.equals("")) {
			sbUrl.append("&productDetailURL=" + mBillingData.productDetailURL);
		}
		if (mBillingData.backURL != null && !mBillingData.backURL.equals("")) {
			sbUrl.append("&backURL=" + mBillingData.backURL);
		}
		if (mBillingData.noticeUrl != null
				&& !mBillingData.noticeUrl.equals("")) {
			sbUrl.append("&noticeUrl=" + mBillingData.noticeUrl);
		}
		if (mBillingData.noticeType != null
				&& !mBillingData.noticeType.equals("")) {
			sbUrl.append("&noticeType=" + mBillingData.noticeType);
		}
		if (mBillingData.errBackURL != null
				&& !mBillingData.errBackURL.equals("")) {
			sbUrl.append("&errBackURL=" + mBillingData.errBackURL);
		}
		if (mBillingData.extension != null
				&& !mBillingData.extension.equals("")) {
			sbUrl.append("&extension=" + mBillingData.extension);
		}
		try {
			// On a signing failure the empty string is returned and then sent as the sign
			// parameter.
			sign = Signature.getInstance().sign(sbUrl.toString());
			System.out.println("sign == " + sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	// Show Toast
	private void showToast() {
		// Clearing the text after each show means a repeated message 0 with no new text shows
		// nothing.
		if (toastString != null) {
			Toast.makeText(mContext, toastString, Toast.LENGTH_SHORT).show();
		}
		toastString = null;
	}
}

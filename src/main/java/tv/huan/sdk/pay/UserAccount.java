/*
 * Fetches the current user's account balance information by requesting an XML document for the
 * account id and parsing it. Returns null when no stream is obtained or when parsing throws.
 */
package tv.huan.sdk.pay;

import android.content.Context;

import org.xml.sax.InputSource;

import tv.huan.sdk.auth.HuanUserAuth;
import tv.huan.sdk.auth.UserAuth;

/**
 * 查询该用户当前的余额
 *
 */
public class UserAccount {
	/**
	 * 规定了根据http方式请求获取用户余额的请求方式
	 */
	public static final int GETUSERINFO_BYHTTP = 0;
	/**
	 * 规定了根据WebServices方式请求获取用户余额的请求方式
	 */
	@Deprecated
	public static final int GETUSERINFO_BYWS = 1;
	
	/**
	 * Cached for the life of the process once a lookup returns a non-null id; a null result is
	 * looked up again on the next call.
	 */
	private static String huanID=null;
	/**
	 * 查询用户余额的接口
	 */
	private static String URL_HTTP = "http://payment.huan.tv/huanTVPay/queryAccountBalanceAction.action";
	/**
	 * 获取用户账户信息
	 * @param ctx
	 * @param requestType int 有GETUSERINFO_BYHTTP
	 *            GETUSERINFO_BYWS
	 * @return userAccountInfo 用户账户信息
	 */
	public static UserAccountInfo getUserAccountInfo(Context ctx, int requestType) {
		UserAccountInfo userAccountInfo = null;
		
        UserAuth userAuth=HuanUserAuth.getdevicesinfo(ctx, null);
		if(huanID == null){
			huanID = userAuth.getHuanId();
		}
				
		// The id is concatenated without URL encoding.
		String url = URL_HTTP + "?huanID=" + huanID;
		InputSource is = null;
		is = HuanTools.getXMLStream(url);
		if (is != null) {
			XMLFactory xml = XMLFactory.getInstance();
			try {
				userAccountInfo = xml.parseUserAccount(is);
			} catch (Exception e) {
				e.printStackTrace();
				userAccountInfo = null;
			}
		}
		return userAccountInfo;
	}
}

// Stand-in for the SDK class tv.huan.sdk.auth.UserAuth: a device with no signed-in user.
package tv.huan.sdk.auth;

public class UserAuth {
	public String getHuanId() { return ""; }
	public String getHuanToken() { return ""; }
	public String getDeviceNum() { return ""; }
	public String getDevModel() { return ""; }
}

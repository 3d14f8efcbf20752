// Stand-in for the SDK class tv.huan.sdk.auth.HuanUserAuth: a device with no signed-in user.
package tv.huan.sdk.auth;

import android.content.Context;

public class HuanUserAuth {
	public static UserAuth getdevicesinfo(Context ctx, Object o) {
		return new UserAuth();
	}
}

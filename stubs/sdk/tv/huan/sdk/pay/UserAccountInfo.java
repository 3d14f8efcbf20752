// Stand-in for the SDK class tv.huan.sdk.pay.UserAccountInfo (type only).
package tv.huan.sdk.pay;

public class UserAccountInfo {
}

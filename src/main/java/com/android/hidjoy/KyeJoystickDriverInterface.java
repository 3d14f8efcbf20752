/*
 * Callbacks the drivers send to their client: a slot connects or disconnects, a key goes down or
 * up, or sensor values change, each tagged with slot index and device id.
 */
package com.android.hidjoy;

public interface KyeJoystickDriverInterface {
    public void onKyeJoystickConnect(int index, int deviceId);
    public void onKyeJoystickDisconnect(int index, int deviceId);

    public void onKyeJoystickKeyDown(int index, int deviceId, KyeJoystick.JoystickSymbol symbol);
    public void onKyeJoystickKeyUp(int index, int deviceId, KyeJoystick.JoystickSymbol symbol);

    public void onKyeJoystickSensorChanged(int index, int deviceId, double[] data);
}

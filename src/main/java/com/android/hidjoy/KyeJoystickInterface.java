package com.android.hidjoy;

/**
 * Events the drivers accept and pass to their delegate: key down, key up and sensor values.
 */
interface KyeJoystickInterface {
    public void onJoystickKeyDown(int index, int deviceId, KyeJoystick.JoystickSymbol symbol);
    public void onJoystickKeyUp(int index, int deviceId, KyeJoystick.JoystickSymbol symbol);
    public void onJoystickSensorChanged(int index, int deviceId, double[] data);
}

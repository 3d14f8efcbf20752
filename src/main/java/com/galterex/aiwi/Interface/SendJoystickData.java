/*
 * Receives joystick input as byte key code/value pairs and three-axis G-sensor readings.
 */
package com.galterex.aiwi.Interface;

public interface SendJoystickData
{
	public void onKey(byte byKeyCode, byte byKeyValue);
	public void onGSensor(double X, double Y, double Z);
}

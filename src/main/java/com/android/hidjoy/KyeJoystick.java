/*
 * Decodes six-byte reports from one joystick into button states and three scaled sensor values,
 * and reports changes to a delegate. setJoystickData accepts a report only when byte 0 equals this
 * device id. It keeps a raw copy for getDataString, unpacks bytes 1 and 5 bit by bit into buttons,
 * and scales bytes 2 to 4. After onDestory the arrays are null, so any call that touches them
 * throws.
 */
package com.android.hidjoy;

import java.util.BitSet;

public class KyeJoystick {
	/**
	 * Set at the start of every setJoystickData call, before the id check, so reports meant for
	 * another device also refresh it.
	 */
	public long lastUpdateTimestamp;

	public enum JoystickSymbol {
		JOYSTICK_L, JOYSTICK_R, JOYSTICK_START, JOYSTICK_LEFT, JOYSTICK_RIGHT, JOYSTICK_DOWN, JOYSTICK_UP,
		JOYSTICK_CIRCLE, JOYSTICK_RECTANGLE, JOYSTICK_S, JOYSTICK_TRIANGLE, JOYSTICK_X, JOYSTICK_SELECT, JOYSTICK_J, JOYSTICK_K
	}

	private KyeJoystickInterface mDelegate = null;

	private int mIndex = -1;

	private int mDeviceId = 0;

	private boolean mIsConnected = false;
	private boolean[] mKeyState = new boolean[JoystickSymbol.values().length];
	private double[] mSensorData = { 0, 0, 0 };
	private byte[] m_data = new byte[6];

	public KyeJoystick(KyeJoystickInterface delegate, int index, int deviceId) {
		mDelegate = delegate;
		mIndex = index;
		mDeviceId = deviceId;

		for (int i = 0; i < JoystickSymbol.values().length; i++) {
			mKeyState[i] = false;
		}
	}

	public void onDestory() {
		mKeyState = null;
		mSensorData = null;
		m_data = null;
	}

	public void setConnectState(boolean isConnected) {
		mIsConnected = isConnected;
	}

	public boolean getConnectState() {
		return mIsConnected;
	}

	public int getDeviceId() {
		return mDeviceId;
	}

	/**
	 * Expects at least six bytes: only the raw copy is clamped to the length, while bytes 1 to 5
	 * are always read. Byte 0 is sign-extended, so only device ids from -128 to 127 can match.
	 */
	public void setJoystickData(byte[] bytes) {
		lastUpdateTimestamp = System.currentTimeMillis();
		int nDeviceId = bytes[0];

		if (nDeviceId == mDeviceId) {

			for (int i = 0; i < (bytes.length > 6 ? 6 : bytes.length); i++) {
				m_data[i] = bytes[i];
			}

			// byte1
			BitSet btset = new BitSet(8);
			for (int i = 0; i < 8; i++) {
				// Masking the sign-extended byte with 1 << i leaves 0 or a positive bit value even
				// for bit 7; for example 0x05 sets bits 0 and 2, pressing L and START.
				if ((bytes[1] & (1 << i)) > 0) {
					btset.set(i);
				}
			}
			handleKeyState(JoystickSymbol.JOYSTICK_L, btset.get(0));
			handleKeyState(JoystickSymbol.JOYSTICK_R, btset.get(1));
			handleKeyState(JoystickSymbol.JOYSTICK_START, btset.get(2));
			handleKeyState(JoystickSymbol.JOYSTICK_LEFT, btset.get(3));
			handleKeyState(JoystickSymbol.JOYSTICK_RIGHT, btset.get(4));
			handleKeyState(JoystickSymbol.JOYSTICK_DOWN, btset.get(5));
			handleKeyState(JoystickSymbol.JOYSTICK_UP, btset.get(6));
			// bit7 is not used

			// sensor data ： byte2，byte3，byte4
			setSensorData(bytes[2], bytes[3], bytes[4]);

			// byte5
			btset = new BitSet(8);
			for (int i = 0; i < 8; i++) {
				if ((bytes[5] & (1 << i)) > 0) {
					btset.set(i);
				}
			}
			handleKeyState(JoystickSymbol.JOYSTICK_CIRCLE, btset.get(0));
			handleKeyState(JoystickSymbol.JOYSTICK_RECTANGLE, btset.get(1));
			handleKeyState(JoystickSymbol.JOYSTICK_S, btset.get(2));
			handleKeyState(JoystickSymbol.JOYSTICK_X, btset.get(3));
			handleKeyState(JoystickSymbol.JOYSTICK_TRIANGLE, btset.get(4));
			handleKeyState(JoystickSymbol.JOYSTICK_SELECT, btset.get(5));
			handleKeyState(JoystickSymbol.JOYSTICK_J, btset.get(6));
			handleKeyState(JoystickSymbol.JOYSTICK_K, btset.get(7));
		}
	}

	/**
	 * Calls the delegate only on a change, so a held button yields one key-down and later one
	 * key-up; the delegate is used without a null check here.
	 */
	private void handleKeyState(JoystickSymbol symbol, boolean isPressed) {
		if (mKeyState[symbol.ordinal()] != isPressed) {
			mKeyState[symbol.ordinal()] = isPressed;
			if (isPressed) {
				mDelegate.onJoystickKeyDown(mIndex, mDeviceId, symbol);
			} else {
				mDelegate.onJoystickKeyUp(mIndex, mDeviceId, symbol);
			}

		}
	}

	private void setSensorData(byte x, byte y, byte z) {
		if (mDelegate != null) {
			mSensorData[0] = convertByteSensorDataToDouble(x);
			mSensorData[1] = convertByteSensorDataToDouble(y);
			// Z is negated before scaling, flipping its axis.
			mSensorData[2] = convertByteSensorDataToDouble((byte) -z);
			mDelegate.onJoystickSensorChanged(mIndex, mDeviceId, mSensorData);
		}
	}

	public boolean getKeyPressFlag(JoystickSymbol index) {
		return mKeyState[index.ordinal()];
	}

	public double getSensorX() {
		return mSensorData[0];
	}

	public double getSensorY() {
		return mSensorData[1];
	}

	public double getSensorZ() {
		return mSensorData[2];
	}

	public String getDataString() {
		return String.format("%02x %02x %02x %02x %02x %02x", m_data[0],
				m_data[1], m_data[2], m_data[3], m_data[4], m_data[5]);
	}

	/**
	 * 127 would scale to 4.0, so the result is clamped; a magnitude of 76 or more hits the clamp
	 * (76*4/127 ≈ 2.39), while 75 gives ≈ 2.36.
	 */
	private double convertByteSensorDataToDouble(byte b) {
		double result = (b * 4.0d) / 127.0d;
		if (result > 2.37f) {
			result = 2.37f;
		} else if (result < -2.37f) {
			result = -2.37f;
		}
		return result;
	}
}

/*
 * Streams the device's accelerometer to one client Messenger. onStartCommand takes the Messenger
 * from the start intent and, on the first start only, registers this service as a game-rate
 * accelerometer listener. onSensorChanged then throttles readings to the static frequency and
 * sends each one that passes as a Message bundle, and onDestroy unregisters the listener. Later
 * starts only replace the Messenger, so readings move to the newest client without registering
 * twice. The frequency is static, so setFrequency changes the running service at once.
 */
package com.galterex.aiwi.gsensor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

/**
 * The TV's own accelerometer as handset 0 ("HS_0"). Each reading goes to the Messenger given in
 * EXTRA_MESSENGER as a Message whose data holds "_id" and "G-X", "G-Y", "G-Z", at most
 * setFrequency times a second.
 */
public class SensorService extends Service implements SensorEventListener {

	/**
	 * Intent extra under which the starter puts the Messenger that receives the readings.
	 */
	private static final String EXTRA_MESSENGER = "com.galterex.aiwi.gsensor.EXTRA_MESSENGER";

	// Readings per second (the game's accle_freq); 50 until a game sets it.
	private static int m_iFrequency = 50;

	/**
	 * Stays null until the first start, and its being set is what keeps later starts from
	 * registering a second listener.
	 */
	private SensorManager m_SensorManager = null;
	private Messenger m_Messenger = null;
	/**
	 * Uptime in ms of the last reading sent; starting at zero lets the first reading through once
	 * uptime passes one interval.
	 */
	private long m_lLastSendTime = 0;

	public static void setFrequency(int iFrequency) {
		m_iFrequency = iFrequency;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start replaces the client; with no extra this becomes null, and onSensorChanged
		// then sends nothing.
		m_Messenger = intent.getParcelableExtra(EXTRA_MESSENGER);
		if (m_SensorManager == null) {
			m_SensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor == null) {
				Log.e("AIWI", "SensorService : no accelerometer");
			} else {
				m_SensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
		// The system does not restart the service after killing it, so onStartCommand is never
		// called again with a null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (m_SensorManager != null) {
			m_SensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long lNow = SystemClock.uptimeMillis();
		// The gap uses integer division: at 50 readings a second it is 1000 / 50 = 20 ms, so a
		// reading 15 ms after the last is dropped. Above 1000 the gap is 0 and every reading
		// passes, and at zero or below there is no throttling.
		if (m_Messenger == null || (m_iFrequency > 0 && lNow - m_lLastSendTime < 1000 / m_iFrequency)) {
			return;
		}
		m_lLastSendTime = lNow;
		Bundle bundle = new Bundle();
		// Id 0 marks the TV itself as handset 0.
		bundle.putInt("_id", 0);
		bundle.putFloat("G-X", event.values[0]);
		bundle.putFloat("G-Y", event.values[1]);
		bundle.putFloat("G-Z", event.values[2]);
		Message msg = Message.obtain();
		msg.setData(bundle);
		try {
			m_Messenger.send(msg);
		} catch (RemoteException e) {
			Log.e("AIWI", "SensorService : " + e.toString());
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}

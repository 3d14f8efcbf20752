/*
 * Reports a handset's connection to registered FindDeviceImplement listeners as DEVICE_ADD and
 * DEVICE_DELETE callbacks, using one of two methods chosen by aiwi.OEM_CODE. For "032" a timer
 * runs an external command every three seconds, and updateGSensorDevices reports only changes of
 * the m_bHandsetConnect flag. For "028" accelerometer events report ADD, and the same timer acts
 * as a watchdog that reports DELETE once events stop; the sensor and timer threads share that
 * state under this object's monitor. The singleton must first be obtained with a non-null Context,
 * and later calls may pass null.
 */
package com.galterex.aiwi.BroadCast;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.galterex.aiwi.Interface.FindDeviceImplement;
import com.galterex.aiwi.common.aiwi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class HandsetDetector {
    /**
     * getInstance(null) returns null until a call with a Context has created this.
     */
    static HandsetDetector m_instance = null;
    private SensorManager mSensorManager;
    private Sensor sensor;
    /**
     * Copy-on-write, so the callback loops can iterate while listeners are added or removed
     * without a ConcurrentModificationException.
     */
    private List<FindDeviceImplement> m_iFindDevice = new CopyOnWriteArrayList<FindDeviceImplement>();

    GSensorDevicesDetector m_clsGSensorDetector = null;
    /**
     * Key "0" is present while the sensor path considers the handset connected.
     */
    Map<String, String> m_Devices = null;
    Timer m_timer = null;
    List<Sensor> m_sensorList = null;
    /**
     * Timer period in milliseconds; the first run comes 100 ms after scheduling.
     */
    private final long m_iSensorListeningPeriod = 3000;

    boolean m_bHandsetConnect = false; // true while the handset is reported as connected

    private HandsetDetector(Context context) {
        m_Devices = new HashMap<String, String>();
        m_Devices.clear();
        // The detector's constructor schedules the timer, so the timer is already running while
        // m_clsGSensorDetector is still unassigned.
        m_clsGSensorDetector = new GSensorDevicesDetector(context);
    }

    public static HandsetDetector getInstance(Context context) {
        if (m_instance == null && context != null) {
            m_instance = new HandsetDetector(context);
        }
        return m_instance;
    }

    public static void releaseInstance() {
    }

    /**
     * Edge-triggered: listeners hear ADD only when the command reports connected while the flag is
     * false, and DELETE only in the reverse case. Example: three ticks reading connected,
     * connected, disconnected give one ADD and then one DELETE.
     */
    protected void updateGSensorDevices(String devID, String sDevName, String sVender) {
        if (!m_bHandsetConnect) { // If the handset library is disconnect
            if (m_iFindDevice != null) {
                if (isRCtrollerConnected()) {
                    Log.d("AIWI", "updateGSensorDevices::DEVICE_ADD");
                    m_bHandsetConnect = true;
                    for (FindDeviceImplement fdi : m_iFindDevice) {
                        fdi.onFindDevice(sVender, sDevName, aiwi.DEVICE_ADD);
                    }
                }
            }
        } else { // If the handset library is connected
            if (m_iFindDevice != null) {
                if (!isRCtrollerConnected()) {
                    Log.d("AIWI", "updateGSensorDevices::DEVICE_DELETE");
                    m_bHandsetConnect = false;
                    for (FindDeviceImplement fdi : m_iFindDevice) {
                        fdi.onFindDevice(sVender, sDevName, aiwi.DEVICE_DELETE);
                    }
                }
            }
        }
    }

    //---------------------------------------------------Implementation------------------------------------
    public void AppendFindDeviceImplement(FindDeviceImplement fdi) {
        // Ignores null and any listener equal to one already registered, so a callback added twice
        // is notified once.
        boolean bFindSame = false;
        if (fdi != null) {
            if (m_iFindDevice.size() <= 0) {
                m_iFindDevice.add(fdi);
            } else {
                for (int i = 0; i < m_iFindDevice.size(); i++) {
                    if (m_iFindDevice.contains(fdi)) {
                        bFindSame = true;
                        break;
                    }
                }
                if (!bFindSame) {
                    m_iFindDevice.add(fdi);
                }
            }
        }
    }

    /**
     * Removes the listener if it is registered; null is ignored.
     */
    public void DeleteFindDeviceImplement(FindDeviceImplement fdi) {
        if (fdi != null) {
            if (m_iFindDevice.size() > 0) {
                for (int i = 0; i < m_iFindDevice.size(); i++) {
                    if (m_iFindDevice.contains(fdi)) {
                        m_iFindDevice.remove(fdi);
                    }
                }
            }
        }
    }

    //----------------------------------------------------------------------
    public static boolean isRCtrollerConnected() {
        boolean bConnected = false;

        ProcessBuilder procBuilder = null;
        Process proc = null;
        String[] cmds = new String[]{"xc_cmd", "7"};
        int ci = 0;

        procBuilder = new ProcessBuilder(cmds);
        try {
            proc = procBuilder.start();

            ci = proc.waitFor();
            if (ci == 1)
                bConnected = true;

        } catch (Exception e) {
            Log.i("AIWI", "error : " + cmds[0] + " " + cmds[1]);
        } finally {
            if (proc != null) {
                try {
                    // exitValue throws only while the process is still running. A finished process
                    // is destroyed too, which closes its pipes.
                    proc.exitValue();
                    proc.destroy();
                } catch (IllegalThreadStateException e) {
                    proc.destroy();
                }
            }
        }
        return bConnected;
    }

    /**
     * Its constructor writes the outer m_timer, mSensorManager and sensor fields. For an OEM code
     * other than "032" and "028", the timer is created with nothing scheduled.
     */
    protected class GSensorDevicesDetector implements SensorEventListener {
        Context m_Context = null;

        public GSensorDevicesDetector(Context context) {
            m_timer = new Timer();
            if (aiwi.OEM_CODE.equals("032")) {
                m_timer.schedule(new GSensorDetectTimer(), 100, m_iSensorListeningPeriod);
            }
            if (aiwi.OEM_CODE.equals("028")) {
                mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

                if (mSensorManager == null) {
                    Log.v("AIWI", "HandSetDetector::Sensors not supported");
                }

                // Sensor events are delivered on a thread other than the Timer's, hence the shared
                // lock in both.
                mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                m_timer.schedule(new GSensorDetectTimer(), 100, m_iSensorListeningPeriod);
            }
        }

        /**
         * Re-checks the command and reports any change. It runs from the timer for OEM "032".
         */
        public void checkHandset() {
            String sDevID = "0";
            String sVender = aiwi.HANDSET_VENDER;
            // Only one handset is tracked, with the fixed ID "0" appended to the name prefix.
            String sDevName = aiwi.PRE_NAME_HANDSET_IP + sDevID;
            updateGSensorDevices(sDevID, sDevName, sVender);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Each event sets iSensor to 1, and each timer tick resets it to 0. If no events
            // arrive for a full period, the next tick sends DELETE, 3 to 6 seconds after the last
            // event.
            // The timer thread changes the same state under the same lock.
            synchronized (HandsetDetector.this) {
                if (event.sensor == null) {
                    iSensor = 0;
                } else {
                    iSensor = 1;

                    // Absence of key "0" means ADD has not been sent since the last DELETE, so a
                    // steady stream of events sends ADD only once.
                    String sDevID = "0";
                    if (!m_Devices.containsKey(sDevID)) {
                        Log.d("AIWI", "m_Devices.containsKey(sDevID)＝false");
                        m_Devices.put(sDevID, aiwi.HANDSET_VENDER);
                        String sVender = aiwi.HANDSET_VENDER;
                        String sDevName = aiwi.PRE_NAME_HANDSET_IP + sDevID;
                        Log.d("AIWI", "updateGSensorDevices::DEVICE_ADD");
                        m_bHandsetConnect = true;
                        for (FindDeviceImplement fdi : m_iFindDevice) {
                            fdi.onFindDevice(sVender, sDevName, aiwi.DEVICE_ADD);
                        }
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * 1 means at least one sensor event has arrived since the last timer tick, 0 means none; it is
     * read and written only under the HandsetDetector monitor.
     */
    public int iSensor = 0;

    protected class GSensorDetectTimer extends TimerTask {
        @Override
        public void run() {
            //--------------------Handset----------------------
            if (aiwi.OEM_CODE.equals("032")) {
                // The first tick can run before the constructor has assigned m_clsGSensorDetector;
                // the null check skips that tick.
                if (m_clsGSensorDetector != null)
                    m_clsGSensorDetector.checkHandset();
            }
            if (aiwi.OEM_CODE.equals("028")) {
                synchronized (HandsetDetector.this) {
                    // Nothing happens while disconnected, so iSensor keeps whatever events set
                    // until ADD is sent.
                    if (m_bHandsetConnect) {
                        switch (iSensor) {
                            case 0:
                                if (m_iFindDevice != null) {
                                    // Removing key "0" lets the next sensor event send ADD again.
                                    m_Devices.remove("0");
                                    String sDevID = "0";
                                    String sVender = aiwi.HANDSET_VENDER;
                                    String sDevName = aiwi.PRE_NAME_HANDSET_IP + sDevID;
                                    Log.d("AIWI", "updateGSensorDevices::DEVICE_DELETE");
                                    m_bHandsetConnect = false;
                                    for (FindDeviceImplement fdi : m_iFindDevice) {
                                        fdi.onFindDevice(sVender, sDevName, aiwi.DEVICE_DELETE);
                                    }
                                    iSensor = 2;
                                }
                                break;
                            case 1:
                                break;
                            default:
                                return;
                        }
                        // Reached after case 0 or 1, so each tick while connected starts a new
                        // period at 0.
                        iSensor = 0;
                    }
                }
            }
        }
    }
}

/*
 * Connects native HID joystick input to a client delegate, keeping each device in one of a fixed
 * number of KyeJoystick slots. gHidJoy posts each native packet to the updateMessage handler as
 * message 100, and handleHidJoyCallback either routes it by device id to a slot or, for a 255/255
 * packet, acts on a status code. A timer task reschedules itself to post message 1000 about every
 * 100 ms; the handler then frees any connected slot whose last update is more than 1000 ms old and
 * reports it disconnected. Slot changes and KyeJoystick events reach the delegate through
 * onDeviceConnect, onDeviceDisconnect and the KyeJoystickInterface methods. After onDestory the
 * handler drops messages and the timer stops rescheduling.
 */
package com.android.hidjoy;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class KyeJoystickDriver implements KyeJoystickInterface {

    private final String DEBUG_TAG = "KYE_DRIVER";

    /**
     * When false, most Log.d calls are skipped; the no-space message for a plug-in status is
     * logged regardless.
     */
    private boolean mIsDebugMode = false;

    private KyeJoystickDriverInterface mDelegate;

    /**
     * Slot table indexed by slot number, where a null entry is a free slot; getNullIndex reuses
     * free slots lowest first, and onDestory nulls the whole array.
     */
    private KyeJoystick[] mKyeJoysticks;

    /**
     * The constructor overwrites this default with its argument, and it bounds every slot loop; a
     * negative value makes the array allocation throw NegativeArraySizeException.
     */
    private int mMaxCountOfJoystickConnection = 2;

    private int mFrequency = 50;
    /**
     * Runs the connection check; onDestory cancels it and nulls it.
     */
    private Timer checkConnectionTimer;

    public KyeJoystickDriver(KyeJoystickDriverInterface delegate, int maxCountOfJoystickConnection) {
        this.mDelegate = delegate;
        this.mMaxCountOfJoystickConnection = maxCountOfJoystickConnection;
        mKyeJoysticks = new KyeJoystick[this.mMaxCountOfJoystickConnection];

        // The timer must exist before checkingConnectionState schedules on it; updateMessage is a
        // field initializer, so it is already set when the first task is queued.
        checkConnectionTimer = new Timer();
        checkingConnectionState();

        int nNum = gHidJoy.GetHidJoyNum();
        // Applies the default of 50, which gives a native delay of 125/50 = 2.
        setFrequency(mFrequency);

        // Enumerated device i goes into slot i; devices beyond the slot count are not started.
        for(int i = 0; i < nNum && i < mMaxCountOfJoystickConnection;  i++) {
            int nDeviceID = gHidJoy.EnumHidJoyEventID(i);
            // Slots are filled here but not reported; onDeviceConnect fires only when the first
            // data packet for the device reaches handleHidJoyCallback.
            mKyeJoysticks[i] = new KyeJoystick(this, i, nDeviceID);
            gHidJoy.StartHidJoyService(nDeviceID);
        }

        // Packets that the services started above deliver before this registration are not posted
        // to this driver.
        gHidJoy.setHandler(updateMessage);
    }

    /**
     * Pending data and check messages are removed before the array is nulled, and handleMessage
     * drops any that arrive later. It holds the driver's lock, so a timer task runs wholly before
     * it or finds updateMessage null.
     */
    public synchronized void onDestory() {
        // Queued data (100) and check (1000) messages are removed so none runs against the
        // torn-down slots.
        updateMessage.removeMessages(100);
        updateMessage.removeMessages(1000);
        updateMessage = null;
        gHidJoy.setHandler(null);
        mDelegate = null;
        for(int i=0; i<mKyeJoysticks.length; i++) {
            if(mKyeJoysticks[i] != null)
                mKyeJoysticks[i].onDestory();
        }
        mKyeJoysticks = null;
        checkConnectionTimer.cancel();
        checkConnectionTimer = null;
    }

    /**
     * Schedules one run 100 ms later; each run posts a check and schedules the next, so checks
     * repeat about every 100 ms plus run time. Runs on the Timer thread and only hands a timestamp
     * to the handler's thread.
     */
    private void checkingConnectionState() {
        TimerTask task = new TimerTask() {
            public void run() {
                synchronized (KyeJoystickDriver.this) {
                    // onDestory has run: post nothing and schedule no further check.
                    if(updateMessage == null)
                        return;
                    // The handler compares this time with each slot's lastUpdateTimestamp, so a
                    // delay before handling can only make a timeout later, not earlier.
                    long currentTimestamp = System.currentTimeMillis();

                    Message msgSend = new Message();
                    msgSend.what = 1000;
                    msgSend.getData().putLong("checkTimestamp", currentTimestamp);
                    updateMessage.sendMessage(msgSend);

                    // Rescheduled inside the lock, so onDestory cannot cancel the timer between
                    // the null check and the schedule; scheduling on a cancelled or null timer
                    // would throw.
                    checkingConnectionState();
                }
            }
        };
        checkConnectionTimer.schedule(task, 100);
    }

    /**
     * Set Joystick receiving data frequency.
     *
     * @param frequency The frequency you want to set.
     */
    public void setFrequency(int frequency) {
        this.mFrequency = frequency;
        // Integer division: 50 gives 2, 200 gives 0, and 0 throws ArithmeticException, so
        // frequency must be nonzero.
        gHidJoy.SetDelay(125/frequency);
    }

    /**
     * Runs on the handler's thread when a slot gets its first data packet; once onDestory nulls
     * the delegate, nothing is forwarded.
     */
    public void onDeviceConnect(int index, int deviceId) {
        if(mIsDebugMode)
            Log.d(DEBUG_TAG, String.format("[DeviceConnect] deviceId:%d.", deviceId));
        if(mDelegate != null)
            mDelegate.onKyeJoystickConnect(index, deviceId);
    }

    public void onDeviceDisconnect(int index, int deviceId) {
        if(mIsDebugMode)
            Log.d(DEBUG_TAG, String.format("[DeviceDisconnect] deviceId:%d", deviceId));
        if(mDelegate != null)
            mDelegate.onKyeJoystickDisconnect(index, deviceId);
    }

    @Override
    public void onJoystickKeyDown(int index, int deviceId, KyeJoystick.JoystickSymbol symbol) {
        if(mIsDebugMode)
            Log.d(DEBUG_TAG, String.format("[DeviceKeyDown] deviceId:%d", deviceId));
        if(mDelegate != null)
            mDelegate.onKyeJoystickKeyDown(index, deviceId, symbol);
    }

    @Override
    public void onJoystickKeyUp(int index, int deviceId, KyeJoystick.JoystickSymbol symbol) {
        if(mIsDebugMode)
            Log.d(DEBUG_TAG, String.format("[DeviceKeyUp] deviceId:%d", deviceId));
        if(mDelegate != null)
            mDelegate.onKyeJoystickKeyUp(index, deviceId, symbol);
    }

    @Override
    public void onJoystickSensorChanged(int index, int deviceId, double[] values) {
        // With debug logging on, values must hold at least three entries.
        if(mIsDebugMode)
            Log.d(DEBUG_TAG, String.format("[DeviceSensorChanged] deviceId:%d, x:%s, y:%s, z:%s", deviceId,
                    Double.valueOf(values[0]).toString(), Double.valueOf(values[1]).toString(),
                    Double.valueOf(values[2]).toString()));
        if(mDelegate != null)
            mDelegate.onKyeJoystickSensorChanged(index, deviceId, values);
    }

    /**
     * Created without a Looper, so it binds to the Looper of the thread that constructs the
     * driver; all slot changes run on that thread, and that thread must have a Looper.
     */
    public Handler updateMessage = new Handler() {
        public void handleMessage(Message msg) {
            // A message handled after onDestory finds no slots and is dropped.
            if(mKyeJoysticks == null)
                return;
            switch (msg.what) {
                case 100:
                    // The keys match those gHidJoy.HidJoyDataCallback puts into message 100.
                    int nDeviceID = msg.getData().getInt("ID");
                    int b1 = msg.getData().getInt("B1");
                    int b2 = msg.getData().getInt("B2");
                    int x = msg.getData().getInt("X");
                    int y = msg.getData().getInt("Y");
                    int z = msg.getData().getInt("Z");

                    handleHidJoyCallback(nDeviceID, b1, x, y, z, b2);
                    break;
                case 1000:
                    long checkTimestamp = msg.getData().getLong("checkTimestamp");
                    for(int k = 0; k < mMaxCountOfJoystickConnection; k++){
                        if(mKyeJoysticks[k] == null)
                            continue;
                        if(mKyeJoysticks[k].getConnectState()) {
                            long currentTimestamp = mKyeJoysticks[k].lastUpdateTimestamp;
                            long diff = checkTimestamp - currentTimestamp;
                            // Example: a last update at 5000 ms and a check at 6001 ms give 1001,
                            // so the slot is reported, destroyed and freed; a difference of
                            // exactly 1000 keeps it.
                            if(diff > 1000) {
                                // device disconnect
                                onDeviceDisconnect(k, mKyeJoysticks[k].getDeviceId());
                                mKyeJoysticks[k].onDestory();
                                mKyeJoysticks[k] = null;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the handler's thread. A packet whose id and first button byte are both 255 is a
     * status report with the code in x and the device id in y; any other packet is data for device
     * nDeviceID.
     */
    private void handleHidJoyCallback(int nDeviceID, int b1, int x, int y, int z, int b2) {
        int indexOfKyeJoystick = -1;
        if(!(nDeviceID == 255 && b1 == 255)) {
            //加個for判斷為要連接還是已連接
            for(int k = 0; k < mMaxCountOfJoystickConnection; k++){
                if(mKyeJoysticks[k] != null)
                    if(mKyeJoysticks[k].getDeviceId() == nDeviceID){
                        indexOfKyeJoystick = k;
                        break;
                    }
            }

            if(indexOfKyeJoystick == -1){
                //沒找到存在的joystick,要create new instance
                indexOfKyeJoystick = getNullIndex();
                if(indexOfKyeJoystick == -1){
                    if(mIsDebugMode)
                        Log.d(DEBUG_TAG, String.format("There is not enough space to connect the new device:%d", nDeviceID));
                    return;
                } else {
                    // A device with no slot takes the lowest free one and its service is started;
                    // when all slots are used, the packet is dropped.
                    mKyeJoysticks[indexOfKyeJoystick] = new KyeJoystick(this, indexOfKyeJoystick, nDeviceID);
                    gHidJoy.StartHidJoyService(nDeviceID);
                }
            }

            // The connect is reported once, on the first packet that finds the slot's connect
            // state unset.
            if(!mKyeJoysticks[indexOfKyeJoystick].getConnectState()) {
                mKyeJoysticks[indexOfKyeJoystick].setConnectState(true);
                onDeviceConnect(indexOfKyeJoystick, nDeviceID);
            }

            // Each int keeps only its low byte, so 300 becomes 44 and 255 becomes -1; the order is
            // id, b1, x, y, z, b2.
            byte[] data = { (byte)nDeviceID, (byte)b1, (byte)x, (byte)y, (byte)z, (byte)b2 };
            mKyeJoysticks[indexOfKyeJoystick].setJoystickData(data);
        } else {
            // there are some special case in this driver.
            // 255, 255, xx(1), xx(deviceId), ... => no game device exist.
            // 255, 255, xx(2), xx(deviceId), ... => open event ID fail.
            // 255, 255, xx(3), xx(deviceId), ... => event ID close.
            // 255, 255, xx(4), xx(deviceId), ... => event ID plug in.
            // 255, 255, xx(5), xx(deviceId), ... => event ID open already.
            switch(x){
                case 1:
                    if(mIsDebugMode)
                    Log.d(DEBUG_TAG, String.format("No game device exist."));
                    // Only the first slot bound to y is reported and freed.
                    for(int k = 0; k < mMaxCountOfJoystickConnection; k++){
                        if(mKyeJoysticks[k] != null)
                            if(mKyeJoysticks[k].getDeviceId() == y){
                                onDeviceDisconnect(k, y);
                                mKyeJoysticks[k].onDestory();
                                mKyeJoysticks[k] = null;
                                break;
                            }
                    }
                    break;
                case 2:
                    if(mIsDebugMode)
                        Log.d(DEBUG_TAG, String.format("Open event ID fail. deviceId:%d.", y));
                    // The slot for y is freed without notifying the delegate.
                    for(int k = 0; k < mMaxCountOfJoystickConnection; k++){
                        if(mKyeJoysticks[k] != null)
                            if(mKyeJoysticks[k].getDeviceId() == y){
                                mKyeJoysticks[k].onDestory();
                                mKyeJoysticks[k] = null;
                                break;
                            }
                    }
                    break;
                case 3:
                    if(mIsDebugMode)
                        Log.d(DEBUG_TAG, String.format("Event ID close / Event ID plug out. deviceId:%d.", y));

                    // Only the native service stops; the slot stays, and once no packets arrive,
                    // the periodic check reports the disconnect after more than 1000 ms.
                    gHidJoy.StopHidJoyService(y);
                    break;
                case 4:
                    if(mIsDebugMode)
                        Log.d(DEBUG_TAG, String.format("Event ID plug in. deviceId:%d.", y));

                    //加個for判斷為要連接還是已連接
                    for(int k = 0; k < mMaxCountOfJoystickConnection; k++){
                        if(mKyeJoysticks[k] != null)
                            if(mKyeJoysticks[k].getDeviceId() == y){
                                indexOfKyeJoystick = k;
                                break;
                            }
                    }

                    if(indexOfKyeJoystick == -1){
                        //沒找到存在的joystick,要create new instance
                        indexOfKyeJoystick = getNullIndex();
                    }
                    if(indexOfKyeJoystick == -1){
                        Log.d(DEBUG_TAG, String.format("There is not enough space to connect the new device:%d", y));
                        return;
                    } else {
                        // Whether y already had a slot or took the lowest free one, a new
                        // KyeJoystick is stored there and the service for y is started.
                        mKyeJoysticks[indexOfKyeJoystick] = new KyeJoystick(this, indexOfKyeJoystick, y);
                        if(mIsDebugMode)
                            Log.d(DEBUG_TAG, String.format("[StartHidJoyService] deviceId:%d.", y));
                        gHidJoy.StartHidJoyService(y);
                    }

                    break;
                case 5:
                    if(mIsDebugMode)
                        Log.d(DEBUG_TAG, String.format("Event ID open already. deviceId:%d.", y));
                    break;
            }




        }
    }

    /**
     * Returns the lowest index whose slot is null, or -1 when all are taken; for example, slots
     * [A, null, null] give 1.
     */
    private int getNullIndex(){
        int result = -1;
        for(int i=0; i<mMaxCountOfJoystickConnection; i++){
            if(mKyeJoysticks[i] == null){
                result = i;
                break;
            }
        }
        return result;
    }
}

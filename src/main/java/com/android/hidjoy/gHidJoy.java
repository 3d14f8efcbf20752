package com.android.hidjoy;

import android.os.Handler;
import android.os.Message;

public class gHidJoy {
    static {
       // Loaded once when the class initializes. A missing library throws UnsatisfiedLinkError at
       // that point.
       System.loadLibrary("hidjoy");
    }
    /**
     * A single static handler: the last setHandler call wins, so only one driver receives data at
     * a time.
     */
    public static Handler mDelegateHandler = null;

    public gHidJoy() {
    }

    /**
     * Some native method explaination:
     *
     * {@code
     * 1. SetDelay(int) // set the get joystick value time interval
     * 2. StartHidJoyService(int) // start hid joystick data service
     * 3. StopHidJoyService(int) // stop hid joystick data service
     * }
     */
    public static native void SetDelay(int nDelay);
    public static native int StartHidJoyService(int nHidJoyID);
    public static native int StopHidJoyService(int nHidJoyID);
    public static native int GetHidJoyNum();
    public static native int EnumHidJoyEventID(int nNum);

    /**
     * Posts a data report as what=100 under keys ID, B1, X, Y, Z and B2, with the roll stored
     * under Z. The report is dropped while no handler is set.
     */
    public void HidJoyDataCallback(int nTypeID,
                                      int nBtn1, int nX,
                                      int nY, int nRoll,
                                      int nBtn2) {
        // Read once, so a setHandler(null) on another thread cannot null it after the check.
        Handler handler = mDelegateHandler;
        if (handler != null) {
            Message msg = new Message();
            msg.what = 100;
            msg.getData().putInt("X", nX);
            msg.getData().putInt("Y", nY);
            msg.getData().putInt("Z", nRoll);
            msg.getData().putInt("B1", nBtn1);
            msg.getData().putInt("B2", nBtn2);
            msg.getData().putInt("ID", nTypeID);
            handler.sendMessage(msg);
        }
    }

    /**
     * Passing null stops delivery.
     */
    public static void setHandler(Handler handler){
        mDelegateHandler = handler;
    }
}

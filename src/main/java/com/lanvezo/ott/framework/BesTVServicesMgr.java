/*
 * Binds to a remote service by an action string and exposes it through a singleton. connect()
 * stores the caller's listener and starts the bind, and the system later delivers the binder to
 * onServiceConnected. That callback stores the binder and calls back the listener, and only after
 * that does getUserService() return a wrapper instead of null. The binder field is shared by the
 * connection callbacks and getUserService. disconnect() unbinds the connection made by the latest
 * connect().
 */
package com.lanvezo.ott.framework;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.lanvezo.ott.aidl.IAidlOttCService;
import com.lanvezo.ott.framework.services.UserService;

public class BesTVServicesMgr {
	
	private static final String TAG = "BesTVServicesMgr";
	
	/**
	 * Created once with the first Context passed; later getInstance calls ignore their argument
	 * and return this same instance.
	 */
	private static BesTVServicesMgr mInstance;
	private Context mCT;
	private IAidlOttCService mCS;
	private ServiceConnection mConn;
	private IBesTVServicesConnListener mListener;
	/**
	 * Set at connect() and used only to log how long the bind took once it succeeds.
	 */
	private long mConnectStartTime;
	
	private BesTVServicesMgr(Context ct){
		mCT = ct;
	}
	
	public static BesTVServicesMgr getInstance(Context ct){
		if(mInstance == null){
			mInstance = new BesTVServicesMgr(ct);
		}
		return mInstance;
	}
	
	public Context getContext(){
		return mCT;
	}
	
	public boolean connect(IBesTVServicesConnListener l){
		mListener = l;
		mConnectStartTime = System.currentTimeMillis();
		boolean result;
		Log.d(TAG, "start bindCServerService");
		// A true result only means the system accepted the bind request; the binder itself arrives
		// later through onServiceConnected.
		result =  bindCServerService();
		if(result == false)
			Log.e(TAG, "the aidlserverservice maybe not exist!");
		return result;
	}
	
	public void disconnect(){
		// unbindService throws IllegalArgumentException when the connection is not bound, so that
		// case is logged as a warning and otherwise ignored.
		try {
			if(mCT != null && mConn != null)
				mCT.unbindService(mConn);
		} catch (Exception e) {
			Log.w(TAG, "unbind service fail, service not bind success");
		}
	}
	
	private boolean bindCServerService(){
		Log.i(TAG, "try to bind c serverservice ...");
		mConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName componentname){
				if(componentname == null)
					Log.i(TAG, "componentname is null . c server service disconnected");
				else
					Log.i(TAG, "Target:packageName="+componentname.getPackageName() +"  Current:packageName="+ mCT.getPackageName()+ ". c server service disconnected");
				mCS = null;
			}

			@Override
			public void onServiceConnected(ComponentName componentname,
					IBinder ibinder) {
				mCS = IAidlOttCService.Stub.asInterface(ibinder);
				if(componentname == null)
					Log.i(TAG, "componentname is null . c server service connect success");
				else
					Log.i(TAG, "Target:packageName="+componentname.getPackageName() +"  Current:packageName="+ mCT.getPackageName()+ ". c server service connect success");
				if(mListener != null){
					Log.d(BesTVServicesMgr.TAG, "end bindCServerService , userd : "+ (System.currentTimeMillis() - mConnectStartTime));
					mListener.onBesTVServicesConnected(BesTVServicesMgr.this);
				}
			}
		};
		if(mCT != null){
			Intent i = new Intent("com.lanvezo.ott.aidl.IAidlOttCService");
			return mCT.bindService(i, mConn, Context.BIND_AUTO_CREATE);
		}
		return false;
	}
	
	public UserService getUserService(){
		UserService user = null;
		if(mCS != null)
			user = UserService.getInstance(mCS);
		return user;
	}

}

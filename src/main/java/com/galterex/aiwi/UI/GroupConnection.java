/*
 * Hosts the connection tab by starting ViewConnection as its child activity. Back is consumed on
 * key-down and handled on key-up through onBackPressed, and search is suppressed. For DPAD_UP,
 * when the child is ViewConnection, the devices gallery has focus and the focused view's next-up
 * target is btnMyDevice, focus is handed to main.mainGroup's menu. The key is then passed to the
 * default handling as well.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;

import com.galterex.aiwi.R;
import com.galterex.aiwi.main;

public class GroupConnection extends TabGroupActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity("ViewConnection", new Intent(this, ViewConnection.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	
	public boolean onSearchRequested()
	{
	    return true;
	}		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		Log.i("TabSample", "GroupConnection::onKeyDown");
		boolean bRet = true;
		// Back is swallowed on key-down so only onKeyUp triggers the back action.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			bRet = true;
			
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
		{
			Activity act = this.getCurrentActivity();
			if (act != null) {
				Log.i("AIWI", "Current Activity's class name is: "
						+ act.getLocalClassName().toString());
				//If current activity's name is ViewConnection and the focused widget is Top of the Gallery, change focus to Tab Widget.
				
				if(act.getClass().equals(ViewConnection.class))
				{
					Gallery devices =null; 
					View view = act.getCurrentFocus();
					devices = (Gallery)act.findViewById(R.id.devicesGallery);
					// Assumes both the focused view and the devicesGallery view exist in the
					// child; otherwise this lookup throws.
					if(devices.hasFocus() && view.getNextFocusUpId() == R.id.btnMyDevice)
					{
						main.mainGroup.setMenuFocus(R.id.btnMyDevice);
					}
					
				}
			}
				Log.i("AIWI","Calling Packgaename = "+getCallingPackage());
			
				// Default handling still runs after the focus hand-off, for any DPAD_UP.
				bRet = super.onKeyDown(keyCode, keyEvent);
		}
		else{
			bRet = super.onKeyDown(keyCode, keyEvent);
		}
		
		return bRet;

	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) { 
		Log.i("TabSample","GroupConnection::onKeyUp");
	    boolean bRet = true;
		// Back returns true after onBackPressed, so super never sees the key-up.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			onBackPressed();
		}
		else{
			bRet = super.onKeyUp(keyCode, keyEvent);
		}
		return bRet;
	}
	
}

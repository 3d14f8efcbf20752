/*
 * Hosts the account tab by starting ViewUserAccount as its child activity on creation. A Back
 * press is consumed on key-down and acted on at key-up through onBackPressed, so it fires once per
 * press. The search key is suppressed.
 */
package com.galterex.aiwi.UI;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class GroupAccount extends TabGroupActivity {
	public static GroupConnection group;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity("ViewUserAccount", new Intent(this, ViewUserAccount.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}	

	/**
	 * Returning true for Back keeps the framework from handling it here; the key-up handler
	 * performs the back action instead.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {    
		Log.i("AIWI","GroupAccount::onKeyDown");
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	return true;
	    }
		return super.onKeyDown(keyCode, keyEvent);

	}

	/**
	 * Returning true without starting a search makes the search key do nothing.
	 */
	public boolean onSearchRequested()
	{
	    return true;
	}	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) { 
		Log.i("AIWI","GroupAccount::onKeyUp");
	    boolean bRet = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			onBackPressed();
		}
		else{
			bRet = super.onKeyUp(keyCode, keyEvent);
		}
		return bRet;
	}
	


}

/*
 * Hosts the game-zone tab by starting ViewGameGallery as its child activity. Back is consumed on
 * key-down and acted on at key-up through onBackPressed, and search is suppressed.
 */
package com.galterex.aiwi.UI;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

public class GroupGameZone extends TabGroupActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startChildActivity("ViewGameGallery", new Intent(this,
				ViewGameGallery.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		Log.i("AIWI","GroupGameZone::onKeyDown");
	    // Consuming Back here leaves the back action to onKeyUp alone.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	return true;
	    }
	    return super.onKeyDown(keyCode, keyEvent);
	}
	public boolean onSearchRequested()
	{
	    return true;
	}	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent keyEvent) { 
		Log.i("AIWI","GroupGameZone::onKeyUp");
	    boolean bRet = true;
		// Back is handled here and reported as consumed; other keys go to default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			onBackPressed();
		}
		else{
			bRet = super.onKeyUp(keyCode, keyEvent);
		}
		return bRet;
	}	

}

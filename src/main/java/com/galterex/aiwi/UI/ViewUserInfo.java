/*
 * Shows the signed-in user's profile from the shared GlobalInfo user data and offers buttons that
 * open further screens inside the parent TabGroupActivity. ShowUserInfo fills the labels on create
 * and again on each new intent, so a reused instance shows current data. Logout marks the user
 * data as not logged in, posts a Logout state to the global login handler and closes the screen.
 * For OEM codes 033 and 028, the password, profile edit, logout and serial buttons and several
 * profile fields are hidden.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galterex.aiwi.R;
import com.galterex.aiwi.UI.data.UserData;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;

public class ViewUserInfo extends Activity {
	ViewUserAccount clsUserAccount = null;
	ImageButton m_btnLogout;
	TextView m_lblUserInfo;

    public boolean onSearchRequested() {
        return true;
    }	
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent); 
    	ShowUserInfo();
    }
	 
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.user_info);
    	
    	ShowUserInfo();
    	
    	ImageButton btnLogout = (ImageButton)this.findViewById(R.id.btnLogout);
    	btnLogout.setOnClickListener(
    		new View.OnClickListener() {
    		public void onClick(View v) {
		    	GlobalInfo clsGlobalInfo  = GlobalInfo.getInstance();
				// Without a global handler, nothing is sent and IsLoginSuccess is left as it is,
				// but the screen still closes.
				if(clsGlobalInfo != null && clsGlobalInfo.handlerLogin != null)
				{
					if(clsGlobalInfo.clsUserData != null)
						clsGlobalInfo.clsUserData.IsLoginSuccess = false;
					Message msg = new Message();
					// The state travels as a LoginState ordinal in what, the same encoding
					// ViewUserDevices reads back from its own handler.
					msg.what = aiwi.LoginState.Logout.ordinal();
					clsGlobalInfo.handlerLogin.sendMessage(msg);
				}
    			finish();
        	}
    		}
    	);
    	
    	ImageButton btnModifyPassword = (ImageButton)this.findViewById(R.id.btnModifyPassword);
    	btnModifyPassword.setOnClickListener(
    		new View.OnClickListener() {
    		public void onClick(View v) {
				// The cast requires this activity to run as a child of a TabGroupActivity, which
				// then hosts the new screen under the given name; the four buttons below follow
				// the same pattern.
				TabGroupActivity clsTabGroupActivity = (TabGroupActivity)getParent();
    			Intent intent = new Intent();  
    			intent.setClass(clsTabGroupActivity, ViewUserModifyPassword.class);  
    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
    			clsTabGroupActivity.startChildActivity("ViewUserModifyPassword", intent); 
        	}
    		}
    	);    	

    	ImageButton btnModifyUserInfo = (ImageButton)this.findViewById(R.id.btnModifyUserInfo);
    	btnModifyUserInfo.setOnClickListener(
        		new View.OnClickListener() {
        		public void onClick(View v) {
        			TabGroupActivity clsTabGroupActivity = (TabGroupActivity)getParent();
        			Intent intent = new Intent();  
        			intent.setClass(clsTabGroupActivity, ViewUserModifyInfo.class);  
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        			clsTabGroupActivity.startChildActivity("ViewUserModifyInfo", intent); 
            	}
        		}
        	);

    	ImageButton btnSerialNo = (ImageButton)this.findViewById(R.id.btnSerialNo);
    	btnSerialNo.setOnClickListener(
        		new View.OnClickListener() {
        		public void onClick(View v) {
        			TabGroupActivity clsTabGroupActivity = (TabGroupActivity)getParent();
        			Intent intent = new Intent();  
        			intent.setClass(clsTabGroupActivity, ViewUserSerial.class);  
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        			clsTabGroupActivity.startChildActivity("ViewUserSerial", intent); 
            	}
        		}
        	);

    	ImageButton btnPurchaseHistory = (ImageButton)this.findViewById(R.id.btnPurchaseHistory);
    	btnPurchaseHistory.setOnClickListener(
        		new View.OnClickListener() {
        		public void onClick(View v) {
        			TabGroupActivity clsTabGroupActivity = (TabGroupActivity)getParent();
        			Intent intent = new Intent();  
        			intent.setClass(clsTabGroupActivity, ViewUserPurchaseHistory.class);  
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        			clsTabGroupActivity.startChildActivity("ViewUserPurchaseHistory", intent); 
            	}
        		}
        	);
    	
    	ImageButton btnMyDevice = (ImageButton)this.findViewById(R.id.btnMyDevice);
    	btnMyDevice.setOnClickListener(
        		new View.OnClickListener() {
        		public void onClick(View v) {
        			TabGroupActivity clsTabGroupActivity = (TabGroupActivity)getParent();
        			Intent intent = new Intent();  
        			intent.setClass(clsTabGroupActivity, ViewUserDevices.class);  
        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
        			clsTabGroupActivity.startChildActivity("ViewUserDevices", intent); 
            	}
        		}
        	);
    	
    	ImageButton btnAIWIMoney = (ImageButton)this.findViewById(R.id.btnAIWIMoney);
    	// The money button is hidden in every build, while ShowUserInfo still fills the amount
    	// label.
    	btnAIWIMoney.setVisibility(View.GONE);
    	
    	// This is the same OEM check as in ShowUserInfo; keep both in step so hidden buttons and
    	// hidden fields match.
    	if(aiwi.OEM_CODE.equals("033") || aiwi.OEM_CODE.equals("028"))
    	{
    		btnModifyPassword.setVisibility(View.GONE);
    		btnModifyUserInfo.setVisibility(View.GONE);
    		btnLogout.setVisibility(View.GONE);
    		btnSerialNo.setVisibility(View.GONE);
    	}
    }	

	/**
	 * Returns silently when GlobalInfo or its user data is missing, leaving the labels as the
	 * layout defines them. Otherwise it copies each field into its label, turning AIWIMoney into
	 * text and AIWIMonth into a yes or no string.
	 */
	private void ShowUserInfo()
	{
    	GlobalInfo clsGlobalInfo  = GlobalInfo.getInstance();
    	UserData clsUserData;
    	if(clsGlobalInfo == null)
    	{
    		return;
    	}
    	if(clsGlobalInfo.clsUserData != null)
    	{
	    	clsUserData = clsGlobalInfo.clsUserData;
	    	TextView lblLastName = (TextView)findViewById(R.id.lblLastName);
	    	lblLastName.setText(clsUserData.LastName);

	    	TextView lblFirstName = (TextView)findViewById(R.id.lblFirstName);
	    	lblFirstName.setText(clsUserData.FirstName);
	    	
	    	TextView lblAWIMonth = (TextView)findViewById(R.id.lblAWIMonth);
	    	TextView lblID = (TextView)findViewById(R.id.lblID);
	    	lblID.setText(clsUserData.UserID);
	    	
	    	TextView lblSex = (TextView)findViewById(R.id.lblSex);
	    	lblSex.setText(clsUserData.Sex);
	    	
	    	TextView lblBirthday = (TextView)findViewById(R.id.lblBirthday);
	    	lblBirthday.setText(clsUserData.Birthday);
	    	
	    	TextView lblAWIMoney = (TextView)findViewById(R.id.lblAWIMoney);
	    	lblAWIMoney.setText(String.valueOf(clsUserData.AIWIMoney));
    	
	    	if(clsUserData.AIWIMonth)
	    	{
	        	lblAWIMonth.setText(getString(R.string.user_info_aiwi_month_yes));
	    	}
	    	else
	    	{
	    		lblAWIMonth.setText(getString(R.string.user_info_aiwi_month_no));
	    	}
	    	
	    	// For these OEM codes, each field's label and its title view are hidden as a pair, so
	    	// no caption is left without a value.
	    	if(aiwi.OEM_CODE.equals("033") || aiwi.OEM_CODE.equals("028"))
	    	{
	    		lblID.setVisibility(View.GONE);
	    		lblSex.setVisibility(View.GONE);
	    		lblBirthday.setVisibility(View.GONE);
	    		lblAWIMonth.setVisibility(View.GONE);
	    		
	    		findViewById(R.id.titleAiwiMonth).setVisibility(View.GONE);
	    		findViewById(R.id.titleBirthday).setVisibility(View.GONE);
	    		findViewById(R.id.titleID).setVisibility(View.GONE);
	    		findViewById(R.id.titleSex).setVisibility(View.GONE);
	    	}
    	}
	}
}

/*
 * Shows a form for editing the signed-in user's name, sex, birthday and country, filled from the
 * user data held in GlobalInfo. On submit it checks the typed password against the stored one and
 * the birthday against a strict yyyy/MM/dd parse. It then copies the new values into
 * m_clsKeepUserdata and asks HTTPLogin to send them, with handlerLogin as the reply target.
 * handlerLogin reads the server reply; only when the reply contains the success keyword does it
 * copy the kept values into the shared GlobalInfo user data and close the screen. The exit button
 * cancels a started request before finishing.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galterex.aiwi.HttpDownload.HTTPLogin;
import com.galterex.aiwi.R;
import com.galterex.aiwi.UI.data.UserData;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ViewUserModifyInfo extends Activity {

	/**
	 * Stays null until a submit passes both the password and the birthday checks; the exit button
	 * uses that to tell whether there is a request to cancel.
	 */
	HTTPLogin m_clsHTTPLogin = null;
	/**
	 * Matched case-insensitively anywhere in the server reply, so "success=y" inside a longer
	 * reply also counts as success.
	 */
	String MODIFY_INFO_SUCCESS_KEYWORD = "Success=Y";
	String MODIFY_INFO_ERROR_257 = "ErrorCode=257";
	
	/**
	 * Holds the edited values between submit and the server reply. The shared user data is changed
	 * from it only after the reply confirms success, so a failed request leaves the shared copy as
	 * it was.
	 */
	UserData m_clsKeepUserdata = null;
	
    /**
     * Reports the search request as handled without opening any search UI, so the search key does
     * nothing on this screen.
     */
    @Override
    public boolean onSearchRequested() {
        return true;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_modify_info);  
    	//-----------------------------------------------------------------------------------------
    	// global info 
    	//-----------------------------------------------------------------------------------------
        GlobalInfo clsGlobalInfo=GlobalInfo.getInstance();
        //-----------------------------------------------------------------------------------------
        // initial layout resource
        //-----------------------------------------------------------------------------------------
        // edit text
        EditText txtLastName=(EditText) findViewById(R.id.txtLastName);
        EditText txtFirstName=(EditText) findViewById(R.id.txtFirstName);
        // label
        TextView lblID=(TextView) findViewById(R.id.lblID);
        // radio group 
        RadioButton rbM=(RadioButton)findViewById(R.id.rbtnM);
        RadioButton rbF=(RadioButton)findViewById(R.id.rbtnF);
        // birthday 
        EditText txtYear=(EditText) findViewById(R.id.txtYear);   
        EditText txtMonth=(EditText) findViewById(R.id.txtMonth);           
        EditText txtDay=(EditText) findViewById(R.id.txtDay);
        // country 
        EditText txtCountry=(EditText) findViewById(R.id.txtCountry);
        // password 
        EditText txtPassword=(EditText) findViewById(R.id.txtPassword);
        // The password field is masked because it is only a confirmation; it is compared locally
        // and is not among the values passed to ChangeUserinfo.
        txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //-----------------------------------------------------------------------------------------
        // initial data  
        //-----------------------------------------------------------------------------------------
        if(clsGlobalInfo != null)
        {
        	// The fields are filled only when both the singleton and its user data exist;
        	// otherwise the form starts empty.
        	UserData clsUserData=clsGlobalInfo.clsUserData;
        	
        	// Any Sex value other than "M" checks the female button, so an unknown or empty value
        	// shows as F.
        	if(clsUserData != null)
            {
        		// last name 
        		txtLastName.setText(clsUserData.LastName);
        		// first name 
        		txtFirstName.setText(clsUserData.FirstName);
        		// user id
        		lblID.setText(clsUserData.UserID);
        		// sex 
        		if(clsUserData.Sex.equals("M"))
        			rbM.setChecked(true);
        		else
        			rbF.setChecked(true);
        		// birthday
        		txtYear.setText(clsUserData.Birthday_Year);
        		txtMonth.setText(clsUserData.Birthday_Month);
        		txtDay.setText(clsUserData.Birthday_Day);
        		// country 
        		txtCountry.setText(clsUserData.Country);
            }
        }
        //-----------------------------------------------------------------------------------------
        // initial listener
        //-----------------------------------------------------------------------------------------
        // set focus listener
        txtLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                    // Every text field routes its focus changes to EditTextFocus, so the soft
                    // keyboard opens whenever one of them gains focus.
                    EditTextFocus(hasFocus);
            }        		        	
        });
        txtFirstName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                    EditTextFocus(hasFocus);
            }        		        	
        });
        txtYear.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                    EditTextFocus(hasFocus);
            }        		        	
        });
        txtMonth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                    EditTextFocus(hasFocus);
            }        		        	
        });
        txtDay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                    EditTextFocus(hasFocus);
            }        		        	
        });
        txtCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                    EditTextFocus(hasFocus);
            }        		        	
        });
        txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                    EditTextFocus(hasFocus);
            }        		        	
        });
        // set exit button listener
    	ImageButton btnInfoExit=(ImageButton)findViewById(R.id.btnInfoExit);
    	btnInfoExit.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View view)
    		{
    			// No request has been started yet, so there is nothing to cancel.
    			if(m_clsHTTPLogin == null)
    			{
    				finish();		
    			}	
    			else
    			{
    				// A return value of 0 is taken as a successful cancel; a nonzero result is
    				// only logged, and the screen closes in both cases.
    				if(m_clsHTTPLogin.CancelLogin() == 0)
    				{
    					finish();
    				}
    				else
    				{
    					Log.e("AIWI",
    						"ViewUserModifyInfo::btnInfoExit , fail to Cancel Login!");
    					finish();
    				}
    			}		
    		}
    	});
    	// set submit button listener 
    	ImageButton btnInfoSubmit=(ImageButton)findViewById(R.id.btnInfoSubmit);
    	btnInfoSubmit.setOnClickListener(new View.OnClickListener()
    	{
    		@Override
    		public void onClick(View view)
    		{
    			// password 
    			EditText txtPassword=(EditText) findViewById(R.id.txtPassword);   
    			// error message 
    			TextView lblMessage=(TextView) findViewById(R.id.lblMessage);   
    			// Every change requires the typed password to equal the stored one; on a mismatch
    			// an error is shown and nothing is sent.
    			String sPassword=txtPassword.getText().toString();
    			//-----------------------------------------------------------------------------------------
    	        // global info 
    	        //-----------------------------------------------------------------------------------------
    	        GlobalInfo clsGlobalInfo=GlobalInfo.getInstance();
    	        // A missing singleton or user data is only logged, and the user sees no message.
    	        if(clsGlobalInfo == null)
    	        {
    	        	Log.e("AIWI",
        					"ViewUserModifyInfo::btnInfoSubmit , clsGlobalInfo == null");
    	        }
    	        else
    	        {
    	        	// check user data 
    	        	if(clsGlobalInfo.clsUserData == null)
    	        	{
    	        		Log.e("AIWI" ,
    	        			"ViewUserModifyInfo::btnInfoSubmit , clsGlobalInfo.clsUserData == null");
    	        	}
    	        	else
    	        	{
    	        		// user data 
    	        		UserData clsUserData=clsGlobalInfo.clsUserData;
    	        		// check password is correct 
    	        		if(!sPassword.equals(clsUserData.Password))
    	        		{
    	        			lblMessage.setText(getString(R.string.user_modify_info_error_password));
    	        		}
    	        		else
    	        		{
   	        				// last name 
    	        			EditText txtLastName=(EditText) findViewById(R.id.txtLastName);
    	        			// first name 
    	        			EditText txtFirstName=(EditText) findViewById(R.id.txtFirstName);
    	        			// get sex 
    	        			RadioButton rbF=(RadioButton)findViewById(R.id.rbtnF);
    	        			// year 
    	        			EditText txtYear=(EditText) findViewById(R.id.txtYear);   
    	        			// month 
    	        			EditText txtMonth=(EditText) findViewById(R.id.txtMonth);           
    	        			// day 
    	        			EditText txtDay=(EditText) findViewById(R.id.txtDay);
    	        			// country 
    	        			EditText txtCountry=(EditText) findViewById(R.id.txtCountry);
    	        			// check birthday
    	        			String sBirthday=txtYear.getText().toString() + "/" +
		        							txtMonth.getText().toString() + "/" +
		        							txtDay.getText().toString();
    	        			// Year, month and day were joined with slashes, e.g. "1990", "2" and
    	        			// "30" give "1990/2/30". That string is validated here and later
    	        			// stored and sent unchanged.
    	        			if(sBirthday.length() > 0)
    	        			{
	    	        			SimpleDateFormat df=new SimpleDateFormat(
	    	        					"yyyy/MM/dd", Locale.US);
	    	        			// Non-lenient parsing rejects dates that do not exist instead of
	    	        			// rolling them over. For example, "1990/2/30" throws here rather
	    	        			// than becoming March 2, while "1990/2/28" passes because MM also
	    	        			// accepts a single digit.
	    	        			df.setLenient(false);
	    	        			
	    	        			try
	    	        			{
	    	        				
	    	        				// Control characters are stripped only for this check. The
	    	        				// parsed Date is discarded, and the unstripped string is what
	    	        				// gets kept and sent.
	    	        				df.parse(sBirthday.replaceAll("\\p{Cntrl}", ""));	                				
	    	        			}
	    	        			catch(Exception e)
	    	        			{
	    	        				lblMessage.setText(getString(
	    	        						R.string.user_modify_info_error_birthday));
	    	        				// Returns on a bad date, so no request starts and
	    	        				// m_clsHTTPLogin keeps its previous value.
	    	        				return;
	    	        			}	    	            			
    	        			}

        					//check sex type 
    	        			String sSex="M";
    	        			// Only the female button is read; when it is not checked the sex is
    	        			// sent as "M".
    	        			if(rbF.isChecked())
    	        				sSex="F";
    	        			// clear message 
    	        			lblMessage.setText("");
    	        			//http login instance 
    	        			m_clsHTTPLogin=HTTPLogin.getInstance();
    	        			// keep this user data temporary
    	        			m_clsKeepUserdata=new UserData();
    	        			// The kept copy is filled before ChangeUserinfo is called because
    	        			// handlerLogin reads it when the reply message is handled.
    	        			m_clsKeepUserdata.FirstName=txtFirstName.getText().toString();
    	        			m_clsKeepUserdata.LastName=txtLastName.getText().toString();
    	        			m_clsKeepUserdata.Sex=sSex;
    	        			m_clsKeepUserdata.Country=txtCountry.getText().toString();
    	        			m_clsKeepUserdata.Birthday=sBirthday;
    	        			// Sends the same values that were kept, plus the user ID from the
    	        			// shared data; the result comes back as a Message to handlerLogin.
    	        			m_clsHTTPLogin.ChangeUserinfo(
    	        					clsUserData.UserID, 
    	        					txtFirstName.getText().toString(), 
    	        					txtLastName.getText().toString(),
        							sSex,
        							sBirthday,
        							txtCountry.getText().toString(),
        							handlerLogin);    	        				
    	        		}
    	        	}
    	        }
    		}
    	});
    	//-----------------------------------------------------------------------------------------
    	// initial focus on last name
    	//-----------------------------------------------------------------------------------------
    	Handler handlerFocus=new Handler();
    	// Passes the last-name field, and a Handler bound to the thread running onCreate, to the
    	// shared focus helper.
    	aiwi.FocusViewByThread(txtLastName,handlerFocus);    
	}	
	
    /**
     * Asks the input method to show the soft keyboard for whichever view currently has focus.
     * Losing focus is ignored, so the keyboard is never hidden here.
     */
    private void EditTextFocus(boolean hasFocus)
    {
        
        if( hasFocus == true )
        {
        	InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE); 
            imm.showSoftInput(getCurrentFocus(), 0); 

        }
    }    
	
	
	/**
	 * Built with the no-argument Handler constructor while the activity is created, so it is bound
	 * to that thread's Looper and its messages run where touching views is allowed.
	 */
	private Handler handlerLogin = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String sContent = "";
			// msg.what carries the ordinal of an aiwi.LoginState value. Only Login means a server
			// reply with content; every other value shows a generic error.
			int iLoginSate=msg.what;
			// get message views 
			TextView lblMessage=(TextView) findViewById(R.id.lblMessage);			
			if(iLoginSate==aiwi.LoginState.Login.ordinal())
			{
				// response received from server 
				Bundle bData = msg.getData();
				// The reply text is read from the "LoginData" key of the message bundle.
				sContent = bData.getString("LoginData") ;
				Log.i("AIWI","ViewUserModifyInfo::handlerLogin ,sContent = " + sContent ) ;
				// Success is decided only by whether the keyword occurs anywhere in the lowercased
				// reply. Any other reply shows the modify error and keeps the screen open for
				// another try.
				if(sContent.toLowerCase().indexOf(
						MODIFY_INFO_SUCCESS_KEYWORD.toLowerCase()) < 0)
				{
					// Modify fail 
					lblMessage.setText(getString(
							R.string.user_modify_info_error_modify));
				}
				else	
				{
					// success to modify user info
					//-----------------------------------------------------------------------------------------
			        // global info 
			        //-----------------------------------------------------------------------------------------
			        GlobalInfo clsGlobalInfo=GlobalInfo.getInstance();
			        // As on submit, a missing singleton or user data is only logged, and the
			        // screen stays open.
			        if(clsGlobalInfo == null)
			        {
			        	Log.e("AIWI",
	        				"ViewUserModifyInfo::handlerLogin ,clsGlobalInfo == null");
			        }
			        else
			        {
			        	// check user data 
			        	if(clsGlobalInfo.clsUserData == null)
			        	{
			        		Log.e("AIWI" ,
			        			"ViewUserModifyInfo::handlerLogin ,clsGlobalInfo.clsUserData == null");
			        	}
			        	else
			        	{
			        		// user data 
			        		UserData clsUserData=clsGlobalInfo.clsUserData;
			        		// modify user data 
				        	clsUserData.FirstName=m_clsKeepUserdata.FirstName;
				        	// The kept values are copied field by field into the existing shared
				        	// object rather than replacing it, so code holding that object sees
				        	// the new values.
				        	clsUserData.LastName=m_clsKeepUserdata.LastName;
				        	clsUserData.Sex=m_clsKeepUserdata.Sex;
				        	clsUserData.Country=m_clsKeepUserdata.Country;
				        	clsUserData.setBirthday(m_clsKeepUserdata.Birthday);
				        	//notice user  	        			
				        	Toast.makeText(getParent(), 
				        			getString(R.string.user_modify_info_success_modify), 
				        			Toast.LENGTH_SHORT).show();
				        	// The screen closes only on success; after a failed reply the user can
				        	// correct the fields and submit again.
				        	finish();	        	
			        	}
			        }
				}
					
			}
			else
			{
				lblMessage.setText(getString(
						R.string.user_modify_password_error_handler_type));				
			}
		}
	};
}

/*
 * Lets the signed-in user change their password. The old password must match the one held in
 * GlobalInfo's user data, and the new one must be non-empty and typed the same twice. When all
 * three checks pass, the new password is kept in m_sNewPassword and HTTPLogin.ModifyPassword is
 * started with handlerLogin as the reply target. handlerLogin stores and saves the kept password
 * only after the server reply contains the success keyword, then closes the screen. The exit
 * button cancels a started request before finishing.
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
import android.widget.TextView;
import android.widget.Toast;

import com.galterex.aiwi.HttpDownload.HTTPLogin;
import com.galterex.aiwi.R;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;

public class ViewUserModifyPassword extends Activity {
	
	/**
	 * Null until a submit passes every check; the exit button uses it to decide whether there is a
	 * request to cancel.
	 */
	HTTPLogin m_clsHTTPLogin = null;	
	/**
	 * Carries the new password from submit to handlerLogin, which writes it into the shared user
	 * data only on a successful reply.
	 */
	String m_sNewPassword = "";
	/**
	 * Both keywords are matched case-insensitively anywhere in the reply; the 257 code is used to
	 * pick a more specific failure message.
	 */
	String MODIFY_PASSWORD_SUCCESS_KEYWORD = "Success=Y";
	String MODIFY_PASSWORD_ERROR_257 = "ErrorCode=257";
	
    /**
     * Consumes the search request without opening search, so the search key does nothing here.
     */
    @Override
    public boolean onSearchRequested() {
        return true;
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_modify_password);  
        //-----------------------------------------------------------------------------------------
        // initial exit button listener 
        //-----------------------------------------------------------------------------------------
        ImageButton btnPasswordExit=(ImageButton)findViewById(R.id.btnPasswordExit);
        btnPasswordExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {	

        		// Nothing has been sent yet, so the screen can simply close.
        		if(m_clsHTTPLogin == null)
        		{
        			finish();		
        		}	
        		else
        		{
        			// A result of 0 counts as cancelled; any other result is only logged, and the
        			// screen closes either way.
        			if(m_clsHTTPLogin.CancelLogin() == 0)
        			{
        				finish();
        			}
        			else
        			{
        				Log.e("AIWI",
        					"ViewUserModifyPassword::btnPasswordExit , fail to Cancel Login!");
        				finish();
        			}
        		}        		
            }
        }); 
        //-----------------------------------------------------------------------------------------
        // initial submit button listener
        //-----------------------------------------------------------------------------------------
        ImageButton btnPasswordSubmit=(ImageButton)findViewById(R.id.btnPasswordSubmit);
        btnPasswordSubmit.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View view)
        	{
        		// get text view of old password
        		EditText txtOldPassword=(EditText) findViewById(R.id.txtOldPassword);
        		// get text view of new password
        		EditText txtNewPassword=(EditText) findViewById(R.id.txtNewPassword);
        		// get text view of new password again
        		EditText txtNewPasswordAgain=(EditText) findViewById(R.id.txtNewPasswordAgain);
        		// label of message 
        		TextView lblMessage=(TextView) findViewById(R.id.lblMessage);

        		// store password strings
        		String sOldPassword=txtOldPassword.getText().toString();
        		String sNewPassword=txtNewPassword.getText().toString();
        		String sNewPasswordAgain=txtNewPasswordAgain.getText().toString();
        		
        		GlobalInfo clsGlobalInfo=GlobalInfo.getInstance();
        		// A missing singleton or user data is only logged, and the user gets no message.
        		if(clsGlobalInfo== null)
        		{
        			Log.e("AIWI", 
        				"ViewUSerModifyPassword::btnPasswordSubmit , clsGlobalInfo == null");
        		}
        		else
        		{
        			if(clsGlobalInfo.clsUserData == null)
        			{
        				Log.e("AIWI", 
        					"ViewUSerModifyPassword::btnPasswordSubmit , clsGlobalInfo.clsUserData == null");
        			}
        			else
        			{
        				// The message line is cleared before the checks, so an error from an
        				// earlier attempt does not linger next to a new one.
        				lblMessage.setText("");
        				// The checks run in a fixed order and stop at the first failure: old
        				// password, then a non-empty new password, then a matching repeat. For
        				// example, a wrong old password reports only that error even if the two
        				// new entries differ.
        				if(!sOldPassword.equals(clsGlobalInfo.clsUserData.Password))
        				{
        					lblMessage.setText(
        							getString(
        							R.string.user_modify_password_error_old_password));
        				}
        				else
        				{
        					// Only an empty string is rejected here; a password made only of
        					// spaces passes this check.
        					if(sNewPassword.length() <= 0)
        					{
        						lblMessage.setText(
        								getString(
        								R.string.user_modify_password_empty_password));
        					}
        					else
        					{
        						if(!sNewPassword.equals(sNewPasswordAgain))
        						{
        							lblMessage.setText(
        									getString(
        									R.string.user_modify_password_error_input_password));
        						}
        						else
        						{
        							//try to start modify password
        							//http login instance 
        							m_clsHTTPLogin=HTTPLogin.getInstance();
        							// Kept before the request starts so handlerLogin has it when
        							// the reply is handled. Only the user ID and the new password
        							// are sent; the old one is checked locally.
        							m_sNewPassword=sNewPassword;
        							m_clsHTTPLogin.ModifyPassword(
        									clsGlobalInfo.clsUserData.UserID,
        									sNewPassword,
        									handlerLogin);
        						}
        					}
        				}
        			}
        		}
        	}
        });
        //-----------------------------------------------------------------------------------------
        // set password type
        //-----------------------------------------------------------------------------------------
        EditText txtOldPassword=(EditText) findViewById(R.id.txtOldPassword);
        EditText txtNewPassword=(EditText) findViewById(R.id.txtNewPassword);
        EditText txtNewPasswordAgain=(EditText) findViewById(R.id.txtNewPasswordAgain);
        // All three fields are masked after the listeners are set; this does not affect the text
        // that submit reads.
        txtOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        txtNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        txtNewPasswordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
        //-----------------------------------------------------------------------------------------
        // set focus on old password
        //-----------------------------------------------------------------------------------------
        Handler handlerFocus=new Handler();
        // Hands the old-password field, and a Handler bound to the thread running onCreate, to the
        // shared focus helper.
        aiwi.FocusViewByThread(txtOldPassword,handlerFocus);       
        // set focus init listener
        txtOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                    // Every password field routes its focus changes to EditTextFocus, so the soft
                    // keyboard opens whenever one of them gains focus.
                    EditTextFocus(hasFocus);
            }        		        	
        });
        // set focus init listener
        txtNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                    EditTextFocus(hasFocus);
            }        		        	
        });
        // set focus init listener
        txtNewPasswordAgain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                    EditTextFocus(hasFocus);
            }        		        	
        });
         
	}	
	/**
	 * Shows the soft keyboard for the currently focused view when focus is gained; losing focus
	 * does nothing.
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
	 * Created with the no-argument constructor during activity construction, so replies are
	 * handled on that thread and can update views directly.
	 */
	private Handler handlerLogin = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String sContent = "";
			// The state arrives as an aiwi.LoginState ordinal. Only Login carries reply text; any
			// other state shows the handler-type error.
			int iLoginSate=msg.what;
			// get message views 
			TextView lblMessage=(TextView) findViewById(R.id.lblMessage);			
			// check login state of handler 
			if(iLoginSate==aiwi.LoginState.Login.ordinal())
			{
				// response received from server 
				Bundle bData = msg.getData();
				sContent = bData.getString("LoginData") ;
				Log.i("AIWI","ViewUserModifyPassword::handlerLogin ,sContent = " + sContent ) ;
				// Any reply without the success keyword is treated as a failure and leaves the
				// screen open.
				if(sContent.toLowerCase().indexOf(
						MODIFY_PASSWORD_SUCCESS_KEYWORD.toLowerCase()) < 0)
				{
					// modify failed; error 257 means the new password is invalid
					if(sContent.toLowerCase().indexOf(
						MODIFY_PASSWORD_ERROR_257.toLowerCase()) >= 0)
						lblMessage.setText(getString(
								R.string.user_modify_password_error_password_invalid));
					else
						lblMessage.setText(getString(
								R.string.user_modify_password_error_modify));
				}
				else	
				{
					// success to change password
					//-----------------------------------------------------------------------------------------
			        // global info 
			        //-----------------------------------------------------------------------------------------
			        GlobalInfo clsGlobalInfo=GlobalInfo.getInstance();
			        // On success the new password is written into the shared user data and saved
			        // through aiwi.SaveUserDataAndAllGameItem before the toast. If the singleton
			        // or the user data is missing, this is only logged and the screen stays open.
			        if(clsGlobalInfo == null)
			        {
			        	Log.e("AIWI",
	        				"ViewUserModifyPassword::handlerLogin ,clsGlobalInfo == null");
			        }
			        else
			        {
			        	// check user data 
			        	if(clsGlobalInfo.clsUserData == null)
			        	{
			        		Log.e("AIWI" ,
			        			"ViewUserModifyPassword::handlerLogin ,clsGlobalInfo.clsUserData == null");
			        	}
			        	else
			        	{
			        		// modify user data 
				        	clsGlobalInfo.clsUserData.Password=m_sNewPassword;
				        	// save user data 
				        	aiwi.SaveUserDataAndAllGameItem(clsGlobalInfo.clsUserData);
				        	//notice user  	        			
				        	Toast.makeText(getParent(), 
				        			getString(R.string.user_modify_password_success_modify), 
				        			Toast.LENGTH_SHORT).show();
				        	// Closing only after a successful update keeps the form open for retry
				        	// after any failure.
				        	finish();	        	
			        	}
			        }
				}
					
			}
			else
			{
				// Any state other than Login shows this message, and the screen stays open.
				lblMessage.setText(getString(
						R.string.user_modify_password_error_handler_type));
				
			}
		}
	};	
	
}

/*
 * Collects a four-part serial, joins the parts with dashes, and sends it with the user ID through
 * HTTPLogin.MergeSerial. handlerLogin receives the reply; on "Success=Y" it re-logs in and, if
 * that returns 0, shows a toast and closes the screen. Text watchers move focus to the next field,
 * or to the submit button, once a field holds exactly four characters. Focus listeners on all four
 * fields route to EditTextFocus. The exit button cancels the login request before closing, but
 * only if a submit has already created m_clsHTTPLogin.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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

public class ViewUserSerial extends Activity
{

	/**
	 * Stays null until the first submit. The exit button uses it to decide whether there is
	 * anything to cancel.
	 */
	HTTPLogin m_clsHTTPLogin=null;
	String MODIFY_PASSWORD_SUCCESS_KEYWORD = "Success=Y";
	String MODIFY_PASSWORD_ERROR_257 = "ErrorCode=257";	
	/**
	 * These four fields are cached for the watchers and focus listeners; the submit handler looks
	 * the same views up again by id.
	 */
	EditText m_txtSerial_1= null;
	EditText m_txtSerial_2= null;
	EditText m_txtSerial_3= null;
	EditText m_txtSerial_4= null;

	@Override
	public boolean onSearchRequested()
	{
    	return true;
	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.user_reg_serial);	    

        ImageButton btnSerialExit=(ImageButton)findViewById(R.id.btnSerialExit);
        btnSerialExit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	if(m_clsHTTPLogin ==null)
				{
            		ViewUserSerial.this.finish();
            		return;
				}
            	// Both outcomes finish the activity; a non-zero result is only logged.
            	int iResult = m_clsHTTPLogin.CancelLogin();
            	if(iResult ==0)	ViewUserSerial.this.finish();
				else
				{
					Log.e("AIWI", "ViewUserSerial::btnSerialExit , fail to Cancel Login!");
					ViewUserSerial.this.finish();
				}
            		
            }
        }
        );
        
        ImageButton btnSerialSubmit=(ImageButton)findViewById(R.id.btnSerialSubmit);
        btnSerialSubmit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	EditText txtSerial_1=(EditText)findViewById(R.id.txtSerial_1);
            	EditText txtSerial_2=(EditText)findViewById(R.id.txtSerial_2);
            	EditText txtSerial_3=(EditText)findViewById(R.id.txtSerial_3); 
            	EditText txtSerial_4=(EditText)findViewById(R.id.txtSerial_4);
            	TextView lblMessage=(TextView)findViewById(R.id.lblMessage);
            	
				String sSerial_1 = txtSerial_1.getText().toString();
				String sSerial_2 = txtSerial_2.getText().toString();
				String sSerial_3 = txtSerial_3.getText().toString(); 
				String sSerial_4 = txtSerial_4.getText().toString();
				// Only emptiness is checked here; the four-character length the watchers react to
				// is not enforced.
				if ((sSerial_1.length() == 0) || (sSerial_2.length() == 0) || (sSerial_3.length() == 0) || (sSerial_4.length() == 0))
				{
					//show Error
					lblMessage.setText(ViewUserSerial.this.getString(R.string.user_serial_error_serial_not_full));
					return;
				}
				
				GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();
				// Both missing-data cases return with only a log entry and leave lblMessage as it
				// was.
				if (clsGlobalInfo ==null)
				{
					Log.e("AIWI", "ViewUserSerial::btnSerialSubmit , clsGlobalInfo == null");
					return;					
				}
				else if (clsGlobalInfo.clsUserData ==null)
				{
					Log.e("AIWI", "ViewUserSerial::btnSerialSubmit , clsGlobalInfo.clsUserData == null");
					return;
				}
				// Clears any earlier error before the request goes out.
				lblMessage.setText("");
				// Parts "ABCD", "EFGH", "IJKL" and "MNOP" become "ABCD-EFGH-IJKL-MNOP".
				String sSerial = sSerial_1 + "-" + sSerial_2 + "-" + sSerial_3 + "-" + sSerial_4;
				
				m_clsHTTPLogin =HTTPLogin.getInstance();
				// Each tap sends a new request; the reply arrives at handlerLogin.
				m_clsHTTPLogin.MergeSerial(clsGlobalInfo.clsUserData.UserID, sSerial, handlerLogin);	
            }
        }	
        );   
        
        
        m_txtSerial_1=(EditText)findViewById(R.id.txtSerial_1);
        m_txtSerial_2=(EditText)findViewById(R.id.txtSerial_2);
        m_txtSerial_3=(EditText)findViewById(R.id.txtSerial_3); 
        m_txtSerial_4=(EditText)findViewById(R.id.txtSerial_4);

        // move on to the next field once four characters are entered
        m_txtSerial_1.addTextChangedListener(new TextWatcher(){


            // Acts only when the length is exactly four, so typing a fifth character or deleting
            // down to three does nothing. The keyboard is hidden first, then focus moves to the
            // next field.
            public void afterTextChanged(Editable s) {

                	if(0 == s.length())
                		return;
                	else if(4 == s.length())
                	{    
     		           InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
  		           	   imm.hideSoftInputFromWindow(m_txtSerial_1.getWindowToken(), 0);
  		           	   aiwi.TryFocusOnThisView(m_txtSerial_2);
                	}
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
                    
            }
    });   
                
        // Same rule for the second field, advancing to the third.
        m_txtSerial_2.addTextChangedListener(new TextWatcher(){


            public void afterTextChanged(Editable s) {
            	if(0 == s.length())
            		return;
            	else if(4 == s.length())
            	{

                   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		           imm.hideSoftInputFromWindow(m_txtSerial_2.getWindowToken(), 0);
		           aiwi.TryFocusOnThisView(m_txtSerial_3);
            	}
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
        
            }
    });   
    
        // Same rule for the third field, advancing to the fourth.
        m_txtSerial_3.addTextChangedListener(new TextWatcher(){


            public void afterTextChanged(Editable s) {
            	if(0 == s.length())
            		return;
            	else if(4 == s.length())
            	{
                   InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		           imm.hideSoftInputFromWindow(m_txtSerial_3.getWindowToken(), 0);
		           aiwi.TryFocusOnThisView(m_txtSerial_4);
            	}
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
        
            }
    });   
    
        m_txtSerial_4.addTextChangedListener(new TextWatcher(){


            // The last field sends focus to the submit button instead of another field, and skips
            // the move if the button is not found.
            public void afterTextChanged(Editable s) {
           
            	if(0 == s.length())
            		return;
            	else if(4 == s.length())
            	{
	                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(m_txtSerial_4.getWindowToken(), 0);
	                ImageButton btnSerialSubmit=(ImageButton)findViewById(R.id.btnSerialSubmit);
	                if (btnSerialSubmit!=null)
	                	aiwi.TryFocusOnThisView(btnSerialSubmit);
            	}
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                            int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
        
            }
    });          	
        
        // All four fields share EditTextFocus, so focus gain behaves the same on each of them.
        m_txtSerial_1.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
           public void onFocusChange(View v, boolean hasFocus) {
        	   EditTextFocus(hasFocus);
           }
         });        
        m_txtSerial_2.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
           public void onFocusChange(View v, boolean hasFocus) {
        	   EditTextFocus(hasFocus);
           }
         });           
        m_txtSerial_3.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
           public void onFocusChange(View v, boolean hasFocus) {
        	   EditTextFocus(hasFocus);
           }
         });           
        m_txtSerial_4.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
           public void onFocusChange(View v, boolean hasFocus) {
        	   EditTextFocus(hasFocus);
           }
         });    
        // This Handler is created on the UI thread during onCreate and passed to
        // aiwi.FocusViewByThread together with the first field.
        Handler handlerFocus = new Handler();         
        aiwi.FocusViewByThread(m_txtSerial_1, handlerFocus);       
    }

    /**
     * Created at field initialisation like the history screen's handler, so replies are handled on
     * the activity's thread.
     */
    private Handler handlerLogin = new Handler()
    {
		public void handleMessage(Message msg)
		{
			// process incoming messages here
			// this will run in the thread, which instantiates it 
			int iLoginSate = msg.what;
			TextView lblMessage=(TextView)findViewById(R.id.lblMessage);
			// A state other than LoginState.Login shows the generic error without reading the
			// bundle.
			if(iLoginSate!=aiwi.LoginState.Login.ordinal())
			{
				lblMessage.setText(ViewUserSerial.this.getString(R.string.user_modify_password_error_handler_type));
			}
			else
			{
				Bundle clsData = msg.getData(); 
				String sContent = clsData.getString("LoginData");
				Log.i("AIWI", "ViewUserSerial::handlerLogin ,sContent = " +sContent);				
				
		        // The reply is searched case-insensitively for "Success=Y"; if it is absent, the
		        // registration error is shown.
		        int iPos = sContent.toLowerCase().indexOf(MODIFY_PASSWORD_SUCCESS_KEYWORD.toLowerCase()) ;
		        if(iPos<0)
		        {
		        	//Registration Error!
		        	lblMessage.setText(ViewUserSerial.this.getString(R.string.user_serial_error_modify));
		        }
		        else
		        {
		        	// If ReLogin returns anything but 0, no message is set and the screen stays
		        	// open.
		        	if (aiwi.ReLogin()==0)
		        	{
		        		//Successful
		        		Toast.makeText(ViewUserSerial.this.getParent(), 
		        				ViewUserSerial.this.getString(R.string.user_serial_success_modify),Toast.LENGTH_SHORT).show();
		        		ViewUserSerial.this.finish();
		        	}
		        }
			}
		}
    };       


  /**
   * Focus loss is ignored; only focus gain acts, and it requests the keyboard for whichever view
   * currently has focus.
   */
  private void EditTextFocus(boolean hasFocus) 
  {
      if (hasFocus) 
      {
    	  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
          // This shows the soft keyboard on every focus gain across all four fields. After a
          // watcher hides the keyboard and moves on, the focus gain on the next field brings it
          // back.
          imm.showSoftInput(getCurrentFocus(), 0);
      } 
  	}	

}

/*
 * Fetches the signed-in user's purchase history from the server and shows it as a four-column
 * table. onCreate sends the request through the HTTPLogin singleton, passing handlerLogin as the
 * callback. handlerLogin checks the login state and the "Success=Y" marker, then cuts out the text
 * after "PurchaseHistory=". ShowHistoryData turns that text into table rows.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galterex.aiwi.HttpDownload.HTTPLogin;
import com.galterex.aiwi.R;
import com.galterex.aiwi.UI.data.UserData;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;

public class ViewUserPurchaseHistory extends Activity
{

	/**
	 * Set only in onCreate, and only when global user data exists; it stays null otherwise.
	 */
	HTTPLogin m_clsHTTPLogin=null;
	/**
	 * This and the next keyword are matched case-insensitively against the reply.
	 */
	String SUCCESS_KEYWORD = "Success=Y";
	String HISTORY_KEYWORD = "PurchaseHistory=";	
	String MODIFY_PASSWORD_ERROR_257 = "ErrorCode=257";

	/**
	 * Reports the search key as handled without starting any search, so pressing it does nothing
	 * on this screen.
	 */
	@Override
	public boolean onSearchRequested()
	{
    	return true;
	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.user_purchase_history);	    
		  
 		// Without global user data no request is sent, so the table stays empty and lblMessage
 		// keeps its layout text.
 		GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();
		if ((clsGlobalInfo!=null) && (clsGlobalInfo.clsUserData !=null))
		{
			UserData clsUserData = clsGlobalInfo.clsUserData;
			m_clsHTTPLogin =HTTPLogin.getInstance();
			m_clsHTTPLogin.GetPurchaseHistory(clsUserData.UserID, handlerLogin);		
		}			
        
        ImageButton btnHistoryExit=(ImageButton)findViewById(R.id.btnHistoryExit);
        btnHistoryExit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	ViewUserPurchaseHistory.this.finish();	
            }
        });
        aiwi.TryFocusOnThisView(btnHistoryExit);        
    }

    /**
     * Created during field initialisation, so it is bound to the thread that builds the activity,
     * and handleMessage runs there.
     */
    private Handler handlerLogin = new Handler()
    {
		public void handleMessage(Message msg)
		{
			// process incoming messages here
			// this will run in the thread, which instantiates it 
			int iLoginSate = msg.what;
			TextView lblMessage=(TextView)findViewById(R.id.lblMessage);
			// Any state other than LoginState.Login shows the generic handler error and skips
			// parsing.
			if(iLoginSate!=aiwi.LoginState.Login.ordinal())
			{
				lblMessage.setText(ViewUserPurchaseHistory.this.getString(R.string.user_modify_password_error_handler_type));
			}
			else
			{
				Bundle clsData = msg.getData(); 
				String sContent = clsData.getString("LoginData");
				Log.i("AIWI", "ViewUserPurchaseHistory::handlerLogin, sContent = " +sContent);
				
		        int iPos = sContent.toLowerCase().indexOf(SUCCESS_KEYWORD.toLowerCase()) ;
		        if(iPos<0)
		        {
		        	lblMessage.setText(ViewUserPurchaseHistory.this.getString(R.string.user_buyhistory_error_modify));
		        }
		        else
		        {
			        // If the reply has "Success=Y" but no history keyword, nothing on screen
			        // changes.
			        iPos = sContent.toLowerCase().indexOf(HISTORY_KEYWORD.toLowerCase()) ;
			        if(iPos>=0)
			        {
			        	lblMessage.setVisibility(View.GONE);
			        	String sWantData;
			        	// The separator search starts at iPos+1, so any match is at least 1 and
			        	// the test iPos2 > 0 means "found". For example, a keyword at 10 makes the
			        	// data start at 26, because the keyword is 16 characters long.
			        	int iPos2 = sContent.indexOf(aiwi.LINE_SEP, iPos+1);
			        	iPos += HISTORY_KEYWORD.length();
			        	if(iPos2 >0)
			        	{
			        		sWantData = sContent.substring(iPos, iPos2);
			        	}
			        	else
			        	{
			        		sWantData = sContent.substring(iPos);
			        	}
			        	
			        	
			    		ShowHistoryData(sWantData);
			        } 
		        }
			}
		}
    };       

	private void ShowHistoryData(String sContent)
	{
		TableLayout table = (TableLayout)this.findViewById(R.id.tableHistory);
		// rows are separated by "@@@@", cells within a row by "####"
		String[] values = sContent.split("@@@@",-1);		
		Log.i("AIWI", "ParsePurchaseData:" + values.length);
		
	    // Every cell shares this weight of 1. The fixed widths below (30, 35, 20 and 15 percent of
	    // the display width) add up to the full width.
	    TableRow.LayoutParams lp2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT,1);
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		
		for(int i = 0;i < values.length;i++)
		{
			// "A####B" gives two cells, so the third and fourth columns are blank. Cells past the
			// fourth are ignored.
			String[] sTemp=values[i].split("####",-1);	
			int iCellLength =sTemp.length;  

			
            TableRow row = new TableRow(this);
            
            TextView t1 = new TextView(this);
            t1.setTextColor(Color.parseColor("#301F1A"));
            t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            t1.setWidth((int)(width * 0.30));
        	if(0< iCellLength)
        		t1.setText(sTemp[0]);
        	else
        		t1.setText("");
			row.addView(t1, lp2);
            
            
            TextView t2 = new TextView(this);
            t2.setTextColor(Color.parseColor("#301F1A"));
            t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            t2.setWidth((int)(width * 0.35));
        	if(1< iCellLength)
        		t2.setText(sTemp[1]);
        	else
        		t2.setText("");
        	row.addView(t2, lp2);

            TextView t3 = new TextView(this);
            t3.setTextColor(Color.parseColor("#301F1A"));
            t3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            t3.setWidth((int)(width * 0.20));
        	if(2< iCellLength)
        		t3.setText(sTemp[2]);
        	else
        		t3.setText("");
        	row.addView(t3, lp2);
        	
            TextView t4 = new TextView(this);
            t4.setTextColor(Color.parseColor("#301F1A"));
            t4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            t4.setWidth((int)(width * 0.15));
        	if(3< iCellLength)
        		t4.setText(sTemp[3]);
        	else
        		t4.setText("");
        	row.addView(t4, lp2);

        	// Rows are appended, so a second call would add rows below the existing ones.
        	table.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        }
			
	}
	

}

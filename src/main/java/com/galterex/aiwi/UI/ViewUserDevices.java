/*
 * Lists the signed-in user's registered devices from the shared GlobalInfo user data and lets each
 * one be deleted through the server. onCreate collects five fixed rows into three parallel lists:
 * name label, UDID label and delete button. ShowMyDevices fills those rows by index from the UDIDs
 * string. A delete button reads its row's labels and calls DeleteDeviceByUdid, which stores the
 * UDID and name in fields and starts an HTTPLogin request whose reply arrives on handlerLogin. On
 * success the handler cuts that entry out of the shared UDIDs string and redraws the rows, so the
 * stored fields must still hold the pending device when the reply comes.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galterex.aiwi.HttpDownload.HTTPLogin;
import com.galterex.aiwi.R;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;

import java.util.ArrayList;

public class ViewUserDevices extends Activity {
	
	/**
	 * Set only once a delete has been started; while it is null, the exit button just finishes
	 * without cancelling anything.
	 */
	HTTPLogin m_clsHTTPLogin = null;
	/**
	 * UDID and name of the device whose delete is pending, read back by handlerLogin to edit the
	 * stored list; a second delete before the reply overwrites them.
	 */
	String m_sCurUdid = "";
	String m_sCurDeviceName = "";
	
	/**
	 * Reply markers are matched as substrings, ignoring case; handlerLogin treats the success
	 * marker and ErrorCode=255 alike as a completed delete.
	 */
	String DELETE_DEVICE_SUCCESS_KEYWORD = "Success=Y";
	String DELETE_DEVICE_ERROR_257 = "ErrorCode=257";
	String DELETE_DEVICE_ERROR_255 = "ErrorCode=255";
	
	/**
	 * Parallel lists: index i in each holds the controls of row i+1, and ShowMyDevices puts device
	 * item i into that row.
	 */
	ArrayList<TextView> m_aryTxtDeviceName = new ArrayList<TextView>();
	ArrayList<TextView> m_aryTxtDeviceUdid = new ArrayList<TextView>();
	ArrayList<ImageButton> m_aryBtnDelete = new ArrayList<ImageButton>();
		
    /**
     * Returning true without starting a search swallows the search key on this screen.
     */
    public boolean onSearchRequested() {
        return true;
    }	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.user_devices);
    	
    	ImageButton btnDevicesExit = (ImageButton)this.findViewById(R.id.btnDevicesExit);
    	btnDevicesExit.setOnClickListener(
    		new View.OnClickListener() {
    		public void onClick(View v) {
    			if(m_clsHTTPLogin == null)
    			{
    				finish();
    			}
    			else
    			{
    				// A non-zero result from CancelLogin is only logged; the screen closes in both
    				// branches.
    				if(m_clsHTTPLogin.CancelLogin() == 0)
    				{
    					finish();
    				}
    				else
    				{
    					Log.e("AIWI","ViewUserDevices::btnDevicesExit , fail to Cancel Login!");
    					finish();
    				}
    			}
        	}
    		}
    	);
    	
    	ImageButton btnDelete_1 = (ImageButton)findViewById(R.id.btnDelete_1);
    	ImageButton btnDelete_2 = (ImageButton)findViewById(R.id.btnDelete_2);
    	ImageButton btnDelete_3 = (ImageButton)findViewById(R.id.btnDelete_3);
    	ImageButton btnDelete_4 = (ImageButton)findViewById(R.id.btnDelete_4);
    	ImageButton btnDelete_5 = (ImageButton)findViewById(R.id.btnDelete_5);

    	// Each row's button reads its labels at click time, so it acts on whatever ShowMyDevices
    	// last wrote into that row.
    	btnDelete_1.setOnClickListener(
    		new View.OnClickListener() {
    		public void onClick(View v) {
    			TextView lblDeviceUDID_1 = (TextView)findViewById(R.id.lblDeviceUDID_1);
    			TextView lblDeviceName_1 = (TextView)findViewById(R.id.lblDeviceName_1);
    			String sDeviceName = lblDeviceName_1.getText().toString();
    			String sUdid = lblDeviceUDID_1.getText().toString();
    			DeleteDeviceByUdid(sUdid,sDeviceName);
        	}
    		}
    	);

    	btnDelete_2.setOnClickListener(
        		new View.OnClickListener() {
        		public void onClick(View v) {
        			TextView lblDeviceUDID_2 = (TextView)findViewById(R.id.lblDeviceUDID_2);
        			String sUdid = lblDeviceUDID_2.getText().toString();
        			TextView lblDeviceName_2 = (TextView)findViewById(R.id.lblDeviceName_2);
        			String sDeviceName = lblDeviceName_2.getText().toString();
        			DeleteDeviceByUdid(sUdid,sDeviceName);
            	}
        		}
        	);

    	btnDelete_3.setOnClickListener(
        		new View.OnClickListener() {
        		public void onClick(View v) {
        			TextView lblDeviceUDID_3 = (TextView)findViewById(R.id.lblDeviceUDID_3);
        			String sUdid = lblDeviceUDID_3.getText().toString();
        			TextView lblDeviceName_3 = (TextView)findViewById(R.id.lblDeviceName_3);
        			String sDeviceName = lblDeviceName_3.getText().toString();
        			DeleteDeviceByUdid(sUdid,sDeviceName);
            	}
        		}
        	);

    	btnDelete_4.setOnClickListener(
        		new View.OnClickListener() {
        		public void onClick(View v) {
        			TextView lblDeviceUDID_4 = (TextView)findViewById(R.id.lblDeviceUDID_4);
        			String sUdid = lblDeviceUDID_4.getText().toString();
        			TextView lblDeviceName_4 = (TextView)findViewById(R.id.lblDeviceName_4);
        			String sDeviceName = lblDeviceName_4.getText().toString();
        			DeleteDeviceByUdid(sUdid,sDeviceName);
            	}
        		}
        	);

    	btnDelete_5.setOnClickListener(
        		new View.OnClickListener() {
        		public void onClick(View v) {
        			TextView lblDeviceUDID_5 = (TextView)findViewById(R.id.lblDeviceUDID_5);
        			String sUdid = lblDeviceUDID_5.getText().toString();
        			TextView lblDeviceName_5 = (TextView)findViewById(R.id.lblDeviceName_5);
        			String sDeviceName = lblDeviceName_5.getText().toString();
        			DeleteDeviceByUdid(sUdid,sDeviceName);
            	}
        		}
        	);
    		
    	// Get All Controls
    	TextView lblDeviceName_1 = (TextView)this.findViewById(R.id.lblDeviceName_1);
    	TextView lblDeviceUDID_1 = (TextView)this.findViewById(R.id.lblDeviceUDID_1);

    	TextView lblDeviceName_2 = (TextView)this.findViewById(R.id.lblDeviceName_2);
    	TextView lblDeviceUDID_2 = (TextView)this.findViewById(R.id.lblDeviceUDID_2);

    	TextView lblDeviceName_3 = (TextView)this.findViewById(R.id.lblDeviceName_3);
    	TextView lblDeviceUDID_3 = (TextView)this.findViewById(R.id.lblDeviceUDID_3);

    	TextView lblDeviceName_4 = (TextView)this.findViewById(R.id.lblDeviceName_4);
    	TextView lblDeviceUDID_4 = (TextView)this.findViewById(R.id.lblDeviceUDID_4);

    	TextView lblDeviceName_5 = (TextView)this.findViewById(R.id.lblDeviceName_5);
    	TextView lblDeviceUDID_5 = (TextView)this.findViewById(R.id.lblDeviceUDID_5);

    	// The order of adding must match the row numbers, since ShowMyDevices pairs list index
    	// with item index.
    	m_aryTxtDeviceName.add(lblDeviceName_1);
    	m_aryTxtDeviceName.add(lblDeviceName_2);
    	m_aryTxtDeviceName.add(lblDeviceName_3);
    	m_aryTxtDeviceName.add(lblDeviceName_4);
    	m_aryTxtDeviceName.add(lblDeviceName_5);

    	m_aryTxtDeviceUdid.add(lblDeviceUDID_1);
    	m_aryTxtDeviceUdid.add(lblDeviceUDID_2);
    	m_aryTxtDeviceUdid.add(lblDeviceUDID_3);
    	m_aryTxtDeviceUdid.add(lblDeviceUDID_4);
    	m_aryTxtDeviceUdid.add(lblDeviceUDID_5);
        

    	m_aryBtnDelete.add(btnDelete_1);
    	m_aryBtnDelete.add(btnDelete_2);
    	m_aryBtnDelete.add(btnDelete_3);
    	m_aryBtnDelete.add(btnDelete_4);
    	m_aryBtnDelete.add(btnDelete_5);
   	
    	// Runs only after the lists are filled; before that, there would be no rows to show
    	// devices in.
    	ShowMyDevices();
	}

	/**
	 * Returns without contacting the server when no user data is loaded. Otherwise it clears the
	 * message line, records the device as pending and hands handlerLogin to the shared HTTPLogin
	 * instance so the reply comes back through it.
	 */
	private void DeleteDeviceByUdid(String sUdid, String sDeviceName)
	{
    	GlobalInfo clsGlobalInfo  = GlobalInfo.getInstance();
    	TextView lblMessage = (TextView)findViewById(R.id.lblMessage);
    	if(clsGlobalInfo == null)
    	{
    		Log.e("AIWI","ViewUserDevices::DeleteDeviceByUdid , clsGlobalInfo == null");
    		return;
    	}
    	if(clsGlobalInfo.clsUserData == null)
    	{
    		Log.e("AIWI","ViewUserDevices::DeleteDeviceByUdid , clsGlobalInfo.clsUserData == null");
    		return;
    	}
		lblMessage.setText("");
		m_sCurUdid = sUdid;
		m_sCurDeviceName = sDeviceName;
		m_clsHTTPLogin = HTTPLogin.getInstance();
		m_clsHTTPLogin.DeleteDevices(clsGlobalInfo.clsUserData.UserID, sUdid,handlerLogin);
	}
	
	/**
	 * Receives the delete reply. msg.what is a LoginState ordinal, and only in the Login state
	 * does it read the LoginData string from the message bundle.
	 */
	private Handler handlerLogin = new Handler() {

        public void handleMessage(Message msg) {
        	String sContent = "";
        	int iLoginSate = msg.what;
    		TextView lblMessage = (TextView)findViewById(R.id.lblMessage);
        	// Any other state shows a generic error and leaves the device list unchanged.
        	if(iLoginSate != aiwi.LoginState.Login.ordinal())
        	{
        		lblMessage.setText(getString(R.string.user_modify_password_error_handler_type));
        	}
        	else
        	{
        		// Get Login Data Content
        		Bundle bund = msg.getData();
        		sContent = bund.getString("LoginData");
        		Log.i("AIWI","ViewUserDevices::handlerLogin ,sContent = " + sContent);

				// An empty reply falls through with no message and no change.
				if(sContent.length() > 0)
				{
					// Change Succeed!
					if(sContent.toLowerCase().indexOf(DELETE_DEVICE_SUCCESS_KEYWORD.toLowerCase()) >= 0 || sContent.toLowerCase().indexOf(DELETE_DEVICE_ERROR_255.toLowerCase()) >= 0)
					{
				    	GlobalInfo clsGlobalInfo  = GlobalInfo.getInstance();
				    	if(clsGlobalInfo == null)
				    	{
				    		Log.e("AIWI","ViewUserDevices::handlerLogin ,clsGlobalInfo == null");
				    		return;
				    	}
				    	if(clsGlobalInfo.clsUserData == null)
				    	{
				    		Log.e("AIWI","ViewUserDevices::handlerLogin ,clsGlobalInfo.clsUserData == null");
				    		return;
				    	}
				    	
				    	// Delete Current Udid from List
				    	clsGlobalInfo.clsUserData.UDIDs = clsGlobalInfo.clsUserData.UDIDs.replace(m_sCurUdid + aiwi.DEVICE_CELL_SPLIT + m_sCurDeviceName + aiwi.DEVICE_SPLIT, "");
				    	// Together with the replace above and the one below, this removes the
				    	// entry wherever it sits. With separators S and C and UDIDs "A C x S B C
				    	// y", deleting B works like this: the first pattern "B C y S" is absent,
				    	// this one finds "S B C y" and leaves "A C x". The first pattern covers an
				    	// entry followed by others, and the last covers a lone entry.
				    	clsGlobalInfo.clsUserData.UDIDs = clsGlobalInfo.clsUserData.UDIDs.replace(aiwi.DEVICE_SPLIT + m_sCurUdid + aiwi.DEVICE_CELL_SPLIT + m_sCurDeviceName, "");
				    	clsGlobalInfo.clsUserData.UDIDs = clsGlobalInfo.clsUserData.UDIDs.replace(m_sCurUdid + aiwi.DEVICE_CELL_SPLIT + m_sCurDeviceName, "");
				    	// Redraws from the edited string, so the deleted device disappears and
				    	// later devices move up one row.
				    	ShowMyDevices();
				    	// Show Deleting Successfully Toast
				    	Toast.makeText(getParent(), getString(R.string.user_modify_devices_success_delete),Toast.LENGTH_SHORT).show();
					}
					else
					{
						//Delete Failed!
						lblMessage.setText(getString(R.string.user_modify_device_error_delete));
					}
				}
        	}

         }
    };

	/**
	 * Returns when no user data is loaded; otherwise it empties and hides every row first. It then
	 * splits UDIDs on DEVICE_SPLIT and each item on DEVICE_CELL_SPLIT into a UDID and a name.
	 * Items without exactly two parts, or with an empty UDID, are skipped and their row stays
	 * hidden. An empty UDIDs string yields one empty item and therefore no rows.
	 */
	private void ShowMyDevices()
	{
    	GlobalInfo clsGlobalInfo  = GlobalInfo.getInstance();
    	if(clsGlobalInfo == null)
    	{
    		Log.e("AIWI","ViewUserDevices::ShowMyDevices , clsGlobalInfo == null");
    		return;
    	}
    	if(clsGlobalInfo.clsUserData == null)
    	{
    		Log.e("AIWI","ViewUserDevices::ShowMyDevices , clsGlobalInfo.clsUserData == null");
    		return;
    	}
    	
    	// Get MyDevice List
    	String sUdids = clsGlobalInfo.clsUserData.UDIDs;
    	// Limit -1 keeps trailing empty items in the array; the checks below then skip them.
    	String[] aryItem = sUdids.split(aiwi.DEVICE_SPLIT, -1);
    	TextView lblCurUdid = null;
    	TextView lblCurDeviceName = null;
    	ImageButton btnDelete = null;
    	String sCurUdid = "";
    	String sCurDeviceName = "";
    	
    	// Clear Text
    	for(int i = 0;i < m_aryTxtDeviceUdid.size();i++)
    	{
    		lblCurUdid = m_aryTxtDeviceUdid.get(i);
    		if(lblCurUdid != null)
    		{
    			lblCurUdid.setText("");
    			lblCurUdid.setVisibility(View.INVISIBLE);
    		}
    		
    	}

    	for(int i = 0;i < m_aryTxtDeviceName.size();i++)
    	{
    		lblCurDeviceName = m_aryTxtDeviceName.get(i);
    		if(lblCurDeviceName != null)
    		{
    			lblCurDeviceName.setText("");
    			lblCurDeviceName.setVisibility(View.INVISIBLE);
    		}
    		
    	}
    	
    	// Clear Delete Button
    	for(int i = 0;i < m_aryBtnDelete.size();i++)
    	{
    		btnDelete = m_aryBtnDelete.get(i);
    		if(btnDelete != null)
    		{
    			btnDelete.setVisibility(View.INVISIBLE);
    		}
    	}
    	
    	// Set All Devices and Display
    	for(int i=0;i<aryItem.length;i++)
    	{
    		String[] aryCell = aryItem[i].split(aiwi.DEVICE_CELL_SPLIT,-1);
    		if(aryCell.length != 2)
    		{
    			continue;
    		}
    		
    		sCurUdid = aryCell[0];
    		sCurDeviceName = aryCell[1];
    		
    		if(sCurUdid.length() <= 0)
    		{
    			continue;
    		}
    		
    		// The row is chosen by item index i, not by how many items were shown, so a skipped
    		// item leaves a gap at its position.
    		lblCurUdid = m_aryTxtDeviceUdid.get(i);
    		if(lblCurUdid == null)
    		{
    			continue;
    		}
    		lblCurUdid.setText(sCurUdid);
    		lblCurUdid.setVisibility(View.VISIBLE);
    		
    		lblCurDeviceName = m_aryTxtDeviceName.get(i);
    		if(lblCurDeviceName != null)
    		{
    			lblCurDeviceName.setText(sCurDeviceName);
    			lblCurDeviceName.setVisibility(View.VISIBLE);
    		}

    		btnDelete = m_aryBtnDelete.get(i);
    		if(btnDelete == null)
    		{
    			continue;
    		}
    		btnDelete.setVisibility(View.VISIBLE);
    		
    		// Set Focus
    		if(i==0)
    		{
    			// Focus goes to the first row's button only, and only when item 0 is shown.
    			aiwi.TryFocusOnThisView(btnDelete);
    		}
    	}
    	return;
	}
}

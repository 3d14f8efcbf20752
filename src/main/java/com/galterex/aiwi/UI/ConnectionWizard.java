/*
 * Runs a step-by-step connection guide as pages of a ViewFlipper and ends with a grid of
 * discovered devices that the user taps to connect or disconnect. Next, previous and the
 * phone-type buttons move between pages; each animated forward step loads the help picture for the
 * new page from a table that has one column per phone type. Device-list refreshes arrive through a
 * handler that this activity places in the shared GlobalInfo. Connection status arrives through
 * the Observer callback, which is passed on to a UI handler. When a connection succeeds, the guide
 * jumps to its final page and the home button becomes the finish button.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.ViewFlipper;

import com.galterex.aiwi.BroadCast.DevEnumLib;
import com.galterex.aiwi.R;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.info.InfoNotify;
import com.galterex.aiwi.info.Observer;

import java.util.ArrayList;

public class ConnectionWizard extends Activity implements View.OnClickListener, Observer {
    Button next;
    Button previous;
    Button home;
    
    ImageButton btnConnectionMethod1;
    ImageButton btnConnectionMethod2;
    ViewFlipper vf;
    
    ImageView imageConnectionMethod; 
    ImageButton imageiPhone; 
    ImageButton imageAndroid; 
    ImageButton imageJoystick;
    
    GlobalInfo m_clsGlobalInfo;
    ConnectionDevicesAdapter m_clsConnectionDevicesAdapter;
    private GridView gView;
    TableRow trGridView;
    TableRow trSearchDevice;
    
    /**
     * Each row is {view id on a page, Android drawable, iPhone drawable}, and m_iDeviceIndex
     * selects column 1 or 2; for example, iPhone (2) on the page holding img_wifihelp_ap_02 gives
     * iphone_wifihelp_ap_02.
     */
    int[][] m_aryMapImage_Tag_SrcID = {
			{R.id.img_download_ap_01, R.drawable.android_download_ap_01, R.drawable.iphone_download_ap_01},
			{R.id.img_download_ap_02, R.drawable.android_download_ap_02, R.drawable.iphone_download_ap_02},
			{R.id.img_download_ap_03, R.drawable.android_download_ap_03, R.drawable.iphone_download_ap_03},
			
			{R.id.img_wifihelp_ap_01, R.drawable.android_wifihelp_ap_01, R.drawable.iphone_wifihelp_ap_01},
			{R.id.img_wifihelp_ap_02, R.drawable.android_wifihelp_ap_02, R.drawable.iphone_wifihelp_ap_02},
			{R.id.img_wifihelp_ap_03, R.drawable.android_wifihelp_ap_03, R.drawable.iphone_wifihelp_ap_03},
			{R.id.img_wifihelp_ap_04, R.drawable.android_wifihelp_ap_04, R.drawable.iphone_wifihelp_ap_04},
			
			{R.id.img_openaiwi_ap_01, R.drawable.android_openaiwi_ap_01, R.drawable.iphone_openaiwi_ap_01},            
			{R.id.img_openaiwi_ap_02, R.drawable.android_openaiwi_ap_02, R.drawable.iphone_openaiwi_ap_02},
			
			{R.id.img_device_finish, R.drawable.device_android, R.drawable.device_iphone}
	};
    
    BitmapDrawable m_Bmp = null;
    /**
     * ViewFlipper child index of the device grid page; child 13 is the page before it, and child
     * 15 is shown once connected.
     */
    int INDEX_SHOW_DEVICE = 14;
    
    int ANDROID_INDEX = 1; 
    int IPHONE_INDEX = 2; 
    
    int m_iDeviceIndex = ANDROID_INDEX; //1:Android(預設), 2:iPhone
    
    /**
     * Stays null until ShowDevices copies the shared list; grid positions index into this list.
     */
    public ArrayList<DevEnumLib.PlayerDeviceInfo> m_ltPlayerDeviceInfo = null;         
    
    private Handler handlerOfViewConnection = null;	    
    
    /**
     * Set only by handlerNotify on a connected status, and read when home is pressed to report
     * success.
     */
    boolean m_bConnectOK = false;
     
    public int m_iPlayerIndex = -1;
     
    @Override
   	public void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		setContentView(R.layout.connection_wizard);
   		
   		// The launching Intent must carry an extras bundle; PlayerIndex falls back to 0 only when
   		// the bundle lacks the key.
   		m_iPlayerIndex = getIntent().getExtras().getInt("PlayerIndex",0);
        
        next = (Button) findViewById(R.id.Button01);
        previous = (Button) findViewById(R.id.Button02);
        home = (Button) findViewById(R.id.ButtonHome);
        
        btnConnectionMethod1 = (ImageButton)findViewById(R.id.btnConnectionMethod1);
        btnConnectionMethod2 = (ImageButton)findViewById(R.id.btnConnectionMethod2);
        vf = (ViewFlipper) findViewById(R.id.ViewFlipper01);
        
        imageConnectionMethod = (ImageView)findViewById(R.id.imageConnectionMethod);
        imageiPhone = (ImageButton)findViewById(R.id.imageiPhone);
        imageAndroid = (ImageButton)findViewById(R.id.imageAndroid);
        imageJoystick = (ImageButton)findViewById(R.id.imageJoystick); 
                
        next.setOnClickListener(this);
        previous.setOnClickListener(this);
        home.setOnClickListener(this);
        
        btnConnectionMethod1.setOnClickListener(this);
        btnConnectionMethod2.setOnClickListener(this);
        imageiPhone.setOnClickListener(this);
        imageAndroid.setOnClickListener(this);
        imageJoystick.setOnClickListener(this);
        
        m_clsGlobalInfo = GlobalInfo.getInstance();
        // Lets device-refresh messages reach handlerSearchDevice; onDestroy clears this slot
        // again.
        m_clsGlobalInfo.handlerWizardSearchDevice = handlerSearchDevice;
    	handlerOfViewConnection = m_clsGlobalInfo.handlerOfViewConnection;     
        
        gView = (GridView) findViewById(R.id.gvDevices); 
        trGridView = (TableRow)findViewById(R.id.trGridView);
        // The adapter starts with a null list, and ShowDevices hands it the real list before each
        // setAdapter.
        m_clsConnectionDevicesAdapter = new ConnectionDevicesAdapter(this, m_ltPlayerDeviceInfo, handlerOfViewConnection);                  
        trSearchDevice = (TableRow)findViewById(R.id.trSearchDevice);                        	                
        
        InfoNotify.getInstance().AddObserver(this); 
        
        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View v, int position,
        			long id) {  
        		// position matches the list that ShowDevices last gave the adapter.
        		DevEnumLib.PlayerDeviceInfo itemDevice = m_ltPlayerDeviceInfo.get(position);	//取得選到的設備
				if(aiwi.IsConnected(m_clsGlobalInfo, itemDevice))
				{
					// obj carries the action and what carries the grid position; the connection
					// view's handler does the actual connect or disconnect.
					Message m = new Message();
                	m.obj = aiwi.HandlerType.MSG_CLICK_DISCONNECT;
                	m.what = position;
                	handlerOfViewConnection.sendMessage(m);
				}
				else
				{
					Message m = new Message();
                	m.obj = aiwi.HandlerType.MSG_CLICK_CONNECT;
                	m.what = position;
                	handlerOfViewConnection.sendMessage(m);					
				}         		
        	}
        });
    }
    
    @Override
	public void onStart() {		
		super.onStart();
		aiwi.TryFocusOnThisView(imageAndroid);	
	} 
    
    @Override
	public void onDestroy() {
		// Stops the status events and device-list refreshes that onCreate registered for.
		InfoNotify.getInstance().RemoveObserver(this);
		m_clsGlobalInfo.handlerWizardSearchDevice = null;
		super.onDestroy();
	} 
    
    @Override
    public void onClick(View v) {
     		
 		if(v == next)
 		{
 			JumpNextPage();	
 		}
 		
 		if(v == previous)
 		{
 			// On the first page there is nothing to go back to, so the click does nothing.
 			if(vf.getDisplayedChild() == 0)
 				return;
 			
 			// next may have been hidden on the device page or after a connection, so going back
 			// brings it back.
 			if(next.getVisibility() != View.VISIBLE)
 	        	next.setVisibility(View.VISIBLE);
 			
 			vf.showPrevious();
 		}
 		
 		if(v == home)
        {  
 			// A success status is reported only if a connected status arrived while the wizard was
 			// open.
 			m_clsGlobalInfo.IsShowConnectionWizard = false;
        	if(m_bConnectOK)
        	{
        		InfoNotify.getInstance().SetConnectionStatus(m_iPlayerIndex, aiwi.CONNECTION_STATUS.MSG_CONNECTION_WIZARD_SUCCESS.getIndex());	
        	}
 			finish();
 			// 強迫回收圖片記憶體 
			Runtime rt = Runtime.getRuntime();
			if(m_Bmp != null && m_Bmp.getBitmap() != null)
			{
				m_Bmp.getBitmap().recycle();
				m_Bmp = null;
			}
			if(rt != null)
				rt.gc();        	
        } 		
 		
 		// The two method buttons swap between their "a" and "b" images to show which one is
 		// selected, and the explanatory picture changes to match.
 		if(v == btnConnectionMethod1)
 		{
 			btnConnectionMethod1.setImageResource(R.drawable.connect_bottom_01a);
 			btnConnectionMethod2.setImageResource(R.drawable.connect_bottom_02b);
 			imageConnectionMethod.setImageResource(R.drawable.android_connect_ap_01);
 		}
 		
 		if(v == btnConnectionMethod2)
 		{
 			btnConnectionMethod1.setImageResource(R.drawable.connect_bottom_01b);
 			btnConnectionMethod2.setImageResource(R.drawable.connect_bottom_02a);
 			imageConnectionMethod.setImageResource(R.drawable.android_connect_ap_02);
 		}
 		
 		// Picking a phone type sets the drawable column used by SearchMap_ChangeImgaeSrc, then
 		// moves forward as next would.
 		if(v == imageiPhone)
 		{
 			m_iDeviceIndex = IPHONE_INDEX;
 			JumpNextPage();
 		}
 		else
 		if(v == imageAndroid)
 		{
 			m_iDeviceIndex = ANDROID_INDEX;
 			JumpNextPage();
 		}
    }    
    
    /**
     * Re-reads the shared list each time and re-attaches the adapter so the grid shows the latest
     * devices. An empty list shows the searching row instead of the grid.
     */
    private void ShowDevices()
    {
    	m_ltPlayerDeviceInfo = m_clsGlobalInfo.ltPlayerDeviceInfo;
        m_clsConnectionDevicesAdapter.m_PlayerDeviceInfos = m_ltPlayerDeviceInfo;
        gView.setAdapter(m_clsConnectionDevicesAdapter);  
        
    	if(m_ltPlayerDeviceInfo.size() > 0)
    	{
    		if(trGridView.getVisibility() != View.VISIBLE)
    		{
    			trGridView.setVisibility(View.VISIBLE);
        		trSearchDevice.setVisibility(View.GONE);  
        		
        		// The first item is selected only when the grid first becomes visible while the
        		// device page is on screen.
        		if(vf.getDisplayedChild() == INDEX_SHOW_DEVICE)
        		{
        			try
        			{
        				gView.setSelection(0);
        			}
        			catch(Exception ex)
        			{
        				// selection failures are ignored
        			}        			        			
        		}
    		}        		
    	}
    	else
    	{
    		trGridView.setVisibility(View.GONE);
    		trSearchDevice.setVisibility(View.VISIBLE);
    	}          	
    }
    
	@Override
	public void handleEvent()
	{
		// Called from InfoNotify; the status is sent on through handlerNotify so that view changes
		// run on the thread that created that handler.
		int iStatus = aiwi.GetConnectionStatusOfPlayer(m_iPlayerIndex, m_clsGlobalInfo);
		
		// A negative status is logged and dropped without any change to the UI.
		if(iStatus < 0)
		{
			Log.e("AIWI", "ConnectionWizard : handleEvent : iStatus < 0");
			return;
		}
		Log.i("AIWI", "ConnectionWizard : handleEvent : ConnectionStatus = " + iStatus);
		
    	Message msg = new Message();  
    	msg.obj = aiwi.OBSERVER_STATUS_TYPE.CONNECTION_STATUS;         
    	msg.what = iStatus;
    	handlerNotify.sendMessage(msg);
	} 
	
	private Handler handlerNotify = new Handler() 
    { 
    	 @Override 
    	 public void handleMessage(Message msg) 
    	 {  
    		 aiwi.OBSERVER_STATUS_TYPE type = (aiwi.OBSERVER_STATUS_TYPE)msg.obj;  
    		 switch (type) 
    		 { 
    		 	case CONNECTION_STATUS: 
    		 	{
    		 		int iConnectionStatus = msg.what;  
    		 		// Socket-creation failure, connecting and failed statuses fall through with no
    		 		// action, so the wizard stays on its current page.
    		 		if(iConnectionStatus == aiwi.CONNECTION_STATUS.ICS_SOCKET_CREATE_FAILED.getIndex() || 
    		 				iConnectionStatus == aiwi.CONNECTION_STATUS.ICS_CONNECTING.getIndex() || 
    		 				aiwi.IsConnectFailed(iConnectionStatus))
    		 		{
    		 			
    		 		}
    		 		else if(aiwi.IsConnected(iConnectionStatus))
    		 		{
    		 			m_bConnectOK = true;
    		 			previous.setVisibility(View.GONE);
    		 			next.setVisibility(View.GONE);    		 			
    		 			home.setText(getString(R.string.connection_wizard_btn_finish));
    		 			// Skips past the device grid (child 14) to the final page; previous and
    		 			// next are hidden so the user can only finish.
    		 			vf.setDisplayedChild(15);
    		 			aiwi.TryFocusOnThisView(home);
    		 		}
    		 	}
    		 }
    	} 
    };
    
    private Handler handlerSearchDevice = new Handler() 
    { 
    	 @Override 
    	 public void handleMessage(Message msg) 
    	 {  
    		 aiwi.HandlerType type = (aiwi.HandlerType)msg.obj;  
    		 switch (type)
    		 {   
    		 	// Each host refresh from the search side redraws the device grid.
    		 	case Msg_ReflashHost: 
    		 	{
    		 		ShowDevices(); 
    		 	}
    		 }
    	 }    	 
    };
    
    public void SearchMap_ChangeImgaeSrc()
	{
		View viewImgage = null;
		View viewShow = vf.getCurrentView();  
		int iImgSrc = -1;
		
		// Rows have 3 entries, so an index of 3 or more would go past the drawable columns.
		if(m_iDeviceIndex >= m_aryMapImage_Tag_SrcID[0].length)
		{
			Log.i("AIWI", "SearchMap_ChangeImgaeSrc : m_iDeviceIndex : out of range");
			return;
		}
		
		// The first row whose view id exists on the current page wins; if none matches, viewImgage
		// ends up null and nothing is loaded.
		for(int i = 0; i < m_aryMapImage_Tag_SrcID.length; i++)
		{
			viewImgage = viewShow.findViewById(m_aryMapImage_Tag_SrcID[i][0]); 
			if(viewImgage != null)
			{
				iImgSrc = m_aryMapImage_Tag_SrcID[i][m_iDeviceIndex];	
				break;
			}				
		}
		
		if(viewImgage != null)
		{	
			try
			{	
				Log.d("@string/app_name", "載入資源 index = " + String.valueOf(iImgSrc));	//除錯用
				
				// 強迫回收圖片記憶體 
				if(m_Bmp != null)
				{
					m_Bmp.getBitmap().recycle();
					m_Bmp = null;
					Runtime rt = Runtime.getRuntime();
					if(rt != null)
						rt.gc();
				}
	  		  				
		        // The picture is decoded in full from resources and set as the view background.
		        Bitmap bmp = BitmapFactory.decodeResource(getResources(), iImgSrc);  
		        BitmapDrawable bd = new BitmapDrawable(bmp);   
		        viewImgage.setBackgroundDrawable(bd);   				
			}
			catch(Exception ex)
			{
				Log.d("AIWI", "Error(" + String.valueOf(iImgSrc) + "): " + ex.getMessage());	//除錯用
			}
		}
	} 
    
    private void JumpNextPage()
    {
    	// Disabling next blocks a second tap while the page change is running; both branches
    	// enable it again.
    	next.setEnabled(false);
    	// Moving from child 13 goes straight to the device page without the fade, and next is
    	// hidden because there is no later page to step to.
    	if(vf.getDisplayedChild() == INDEX_SHOW_DEVICE - 1)
 		{   			
 			ShowDevices();
 			vf.setDisplayedChild(INDEX_SHOW_DEVICE);
  			aiwi.TryFocusOnThisView(previous);
 			next.setVisibility(View.INVISIBLE);
 			next.setEnabled(true);
 		}
 		else
 		{ 			
 	        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
 	        vf.setAnimation(animation);	
 			vf.showNext();
 			// Buttons, the page picture and focus are set up only after the fade finishes, so the
 			// picture is chosen from the page now being shown.
 			animation.setAnimationListener(new Animation.AnimationListener(){
 				@Override
 				public void onAnimationEnd(Animation animation) {
 					previous.setVisibility(View.VISIBLE);
 	 				next.setVisibility(View.VISIBLE);
 	 				SearchMap_ChangeImgaeSrc();
 	 				aiwi.TryFocusOnThisView(next);
 	 				next.setEnabled(true);
 	 			}

 				@Override
 				public void onAnimationRepeat(Animation animation) {
 					
 				}

 				@Override
 				public void onAnimationStart(Animation animation) {
 					
 				}
 	        });	 			
 		}
    }
}

/*
 * Shows a gallery of controller devices found on the network (phones, joysticks and handsets) and
 * binds up to aiwi.MAX_PLAYER of them to the two player slots. DevEnumLib posts Msg_ReflashHost to
 * `handler`, and ReflashHost merges the broadcast devices into m_ltPlayerDeviceInfo, may
 * auto-connect, and redraws the gallery. Clicks and keypads post messages back to `handler`, which
 * ends in ConnectDevice; that method gives a slot a fresh IDevice from FactoryDevice and calls
 * Connect. Device status returns through handlerConnectionStatus and the per-player notify
 * handlers into handleConnectionStatusMessage, which updates the slot, drives the PIN and recovery
 * dialogs, and saves auto-connect data. Slots, handlers and the device list are shared through the
 * GlobalInfo singleton, and onCreate registers them before discovery starts.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galterex.aiwi.AIWIDevice.FactoryDevice;
import com.galterex.aiwi.AIWIDevice.IDevice;
import com.galterex.aiwi.BroadCast.DevEnumLib;
import com.galterex.aiwi.BroadCast.DevEnumLib.PlayerDeviceInfo;
import com.galterex.aiwi.BroadCast.HandsetDetector;
import com.galterex.aiwi.Interface.aiwigameinterface;
import com.galterex.aiwi.Interface.aiwigameinterface2p;
import com.galterex.aiwi.R;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.info.InfoNotify;
import com.galterex.aiwi.main;

import java.util.ArrayList;

public class ViewConnection extends Activity implements DialogInterface.OnClickListener, AdapterView.OnItemSelectedListener{
	/**
	 * Discovery singleton bound to `handler`; its m_alShowDevice list is what ReflashHost reads on
	 * each refresh.
	 */
	DevEnumLib boardcast;
    Button m_btnConnectionWizard;
	ImageButton m_btnManuConnection;
	ImageButton m_btnConnectDesc;
	
    /**
     * Connecting progress dialog: shown by ConnectDevice unless recovering, dismissed by status
     * messages or a failed Connect; cancelling it disconnects every slot still connecting.
     */
    ProgressDialog m_pdConnect;
	
    CheckBox m_chkAutoConnect;
    CheckBox m_chkUseLocalGSensor;
    CheckBox m_chkAutoCloseApp;
    EditText txtInputPinCode;
    AlertDialog m_dialog;
    AlertDialog m_dlgManuConnection;
    AlertDialog m_dlgPinCodeError;
    AlertDialog m_dlgRecover;
    TextView txtConnectionIP;
	TextView txtConnectionPinCode;
    Object m_this;
	Gallery m_glView;
	ConnectionGalleryAdapter m_clsConnectionGalleryAdapter;
	
	LinearLayout trSearchDevice;
	ImageView    m_imgDevice;
	TextView     lblPinCodeErrorDeviceName;
	
	GlobalInfo m_clsGlobalInfo;
	/**
	 * Loaded from the "AutoConnect" preference and rewritten by the checkbox; passed to
	 * ReflashHost on each Msg_ReflashHost.
	 */
	boolean m_bAutoConnect = false;
	boolean m_bRemoteController = false;
	/**
	 * Set on a PIN error so that the connect-failed status which follows it is consumed once
	 * without marking the slot disconnected, leaving it in ICS_PINCODERROR.
	 */
	boolean m_bPincodeError = false;
	boolean m_bRecovering = false;
	
	/**
	 * Set by runnableFindDevice when the device list was empty; the next auto-connect in
	 * ReflashHost then takes the first listed device. Cleared when any player connects.
	 */
	boolean m_bDoFindDevice = false;
	
	/**
	 * Stays false until onStart, so MSG_CLICK_CONNECT ignores clicks that arrive before the
	 * activity is started.
	 */
	boolean m_bStartAutoConnect = false;
	
	//for device enum
	int WAIT_TIME_FIND_DEVICE = 3000;
	/**
	 * Slot index whose PIN was rejected; read and reset to -1 by the PIN dialog's OK button.
	 */
	int m_iPlayerIndexOfPinError = -1;
	
	/**
	 * PIN typed on the dialog keypad, mirrored into txtInputPinCode; cleared each time the PIN
	 * dialog opens.
	 */
	String m_sCurPinCode = "";
	
	IDevice m_clsDevice = null;
	
	
	FactoryDevice m_clsFactoryDevice = null;
	
	//game module interfaces
	aiwigameinterface m_clsModuleInterface_1P = null;
	aiwigameinterface2p m_clsModuleInterface_2P = null;
	
	/**
	 * The two fixed player slots; onCreate puts them into GlobalInfo.aryPlayerInfo, where the aiwi
	 * helpers look players up by index, IP or device.
	 */
	PlayerInfo Player_1P = new PlayerInfo(aiwi.PLAYER_1P_INDEX);
	PlayerInfo Player_2P = new PlayerInfo(aiwi.PLAYER_2P_INDEX);
	
	
	//device list
	Handler handlerWizardSearchDevice = null;
	/**
	 * Backs the gallery, so its positions are gallery positions; the same instance is given to the
	 * adapter and published as GlobalInfo.ltPlayerDeviceInfo.
	 */
	ArrayList<PlayerDeviceInfo> m_ltPlayerDeviceInfo = new ArrayList<PlayerDeviceInfo>();
	
	//devices disconnected by the user
	ArrayList<PlayerDeviceInfo> m_ltDisconnectedDevice = new ArrayList<PlayerDeviceInfo>(); 
	
	//for auto connect
	String m_saryAutoConnectData[] = new String[2];
	
	/**
	 * Recovery timer: runnableRecover is first posted 1000 ms after a recovering status and then
	 * reposts itself every RECOVERING_TIME ms.
	 */
	public Handler handlerRecover = new Handler();
	/**
	 * Tick limit for the recovery loop; after the first tick, 1000 ticks of 3000 ms bound it to
	 * about 3000 s unless every player reconnects sooner.
	 */
	int RECOVERING_MAX_COUNT = 1000;
	int m_iCurRecoveringCount = 0;
	int RECOVERING_TIME = 3000;
	/**
	 * Indices of slots waiting to be recovered; Add2PlayerArray keeps them unique.
	 */
	private ArrayList<Integer> m_aryRevocerPlayerIndex = new ArrayList<Integer>();
	
	/**
	 * Seconds, compared in ms: a click less than 3 × 1000 = 3000 ms after the last tried connect
	 * is skipped.
	 */
	private int CLICK_TIME_OUT = 3;
	private long _timeoutTimeStampClick = 0;
	
	/**
	 * Each run counts one tick. At the limit it gives up: the list is emptied, recovering slots
	 * become disconnected and the dialog closes. Otherwise it sends MSG_RECOVERING_CONNECTION for
	 * each listed slot that is still not connected, and handleConnectionStatusMessage reconnects
	 * it. It then reposts itself, and stops without reposting once every listed slot is connected.
	 */
	public Runnable runnableRecover = new Runnable()
    {
        public void run()
        {
        	Log.i("AIWI", "ViewConnection::runnableRecover:run, m_iCurRecoveringCount = " + m_iCurRecoveringCount);
        	
        	m_iCurRecoveringCount++;
        	// The dialog's Cancel sets the count to the limit, so the next tick raises it to 1001
        	// and takes this branch.
        	if( m_iCurRecoveringCount >= RECOVERING_MAX_COUNT ) {
        		Log.i("AIWI", "ViewConnection::runnableRecover:run, m_iCurRecoveringCount >= RECOVERING_MAX_COUNT , m_iCurRecoveringCount = " + m_iCurRecoveringCount);
        		m_aryRevocerPlayerIndex.clear();
        		//change status from recover to disconnected
        		ChangeStatusFromRecover2DisConnected();
        		
        		m_dlgRecover.dismiss();
        		m_bRecovering = false;
        	} else {
        		if( IsAllRecoverPlayerConnected() == false ) {
        			//not all players connected
                	for(int i=0;i<m_aryRevocerPlayerIndex.size();i++) {
                		int iPlayerIndex = m_aryRevocerPlayerIndex.get(i);
                		if( aiwi.IsPlayerConnectedByIndex(iPlayerIndex, m_clsGlobalInfo) == false ) {
                			Log.i("AIWI", "ViewConnection::runnableRecover:iPlayerIndex = "+ iPlayerIndex + " , i = "+ i);
                			aiwi.SendConnectionMessage(iPlayerIndex, aiwi.CONNECTION_STATUS.MSG_RECOVERING_CONNECTION.getIndex(), handlerConnectionStatus);
                		}
                		
                	}
                		
            		handlerRecover.postDelayed(this, RECOVERING_TIME);
            	} else {
            		Log.i("AIWI", "ViewConnection::runnableRecover:run, IsAllRecoverPlayerConnected()==true");
            		
            		m_dlgRecover.dismiss();
            	}
        	}
        }
    };
	/**
	 * handler connection status
	 */
	private Handler handlerConnectionStatus = new Handler() {
		// Takes messages from aiwi.SendConnectionMessage, whose bundle carries the slot index as
		// "PlayerIndex"; any exception is logged and the message is dropped.
		public void handleMessage(Message msg) {
			Log.i("AIWI", "handlerConnectionStatus");
			int iPlayerIndex = -1;
			try {
				iPlayerIndex = msg.getData().getInt("PlayerIndex");
				handleConnectionStatusMessage( msg, iPlayerIndex );
			} catch(Exception exT) {
				Log.e("AIWI", "handlerConnectionStatus : missing PlayerIndex.");
			}
		}
	};
	
	/**
	 * Given to FactoryDevice for the player-1 device, so its status messages need no index in the
	 * bundle; handlerNotify_2P does the same for player 2.
	 */
	private Handler handlerNotify_1P = new Handler() {
		public void handleMessage(Message msg) {
			handleConnectionStatusMessage( msg, aiwi.PLAYER_1P_INDEX );
		}
	};
	private Handler handlerNotify_2P = new Handler() {
		public void handleMessage(Message msg) {
			handleConnectionStatusMessage( msg, aiwi.PLAYER_2P_INDEX );
		}
	};
	
	//for send message to ui
    public Handler handler = new Handler()
    {
    	// UI dispatcher: msg.obj holds an aiwi.HandlerType, and for the click types msg.what holds
    	// the gallery position.
    	public void handleMessage(Message msg) 
    	{    
    		aiwi.HandlerType type = (aiwi.HandlerType) msg.obj;
    	    switch (type) 
    	    {
    	    	case Msg_ReflashHost:
    	    	{
    	    		Log.i("AIWI", "ViewConnection::handler::handleMessage::Msg_ReflashHost.");
    	    		ReflashHost( m_bAutoConnect );
    	    		
    	    		//refresh wizard's ui
    	    		handlerWizardSearchDevice = m_clsGlobalInfo.handlerWizardSearchDevice;
    	    		// The wizard's handler is forwarded the same refresh only if the wizard has
    	    		// registered one in GlobalInfo.
    	    		if( handlerWizardSearchDevice == null ) {
    	    			Log.i("AIWI", "ViewConnection::Msg_ReflashHost::handlerWizardSearchDevice == null");
    	    			break;
    	    		}
    	    		Message m = new Message();
    	    		m.obj = aiwi.HandlerType.Msg_ReflashHost;
    	    		handlerWizardSearchDevice.sendMessage(m);
    	    		break;
    	    	}
    	    	case Msg_Get_Connection_Focus:
    	    	{
    	    		Log.i("AIWI", "ViewConnection::handler::handleMessage::Msg_Get_Connection_Focus.");
    	    		// Only takes focus when the gallery lacks it, keeping the current selected
    	    		// position.
    	    		if(m_glView.hasFocus()==false) {
    	    			int iIndex = m_glView.getSelectedItemPosition();
    	    			if(iIndex<m_glView.getCount()) {
    	    				m_glView.requestFocus();
    	    				m_glView.setSelection(iIndex);
    	    			}
    	    		}
    	    		break;
    	    	}
				case MSG_CONNECTING:
				{
					Log.i("AIWI", "ViewConnection::handler::handleMessage::MSG_CONNECTING.");
					break;
				}
    	    	case MSG_CLICK_CONNECT:
    	    	{
    	    		Log.i("AIWI", "ViewConnection::handler::handleMessage::MSG_CLICK_CONNECT.");
    	    		// Debounce: _timeoutTimeStampClick is set only when a connect is actually
    	    		// tried, so after a try at time t any click before t + 3000 ms is ignored.
    	    		if(System.currentTimeMillis() - _timeoutTimeStampClick < CLICK_TIME_OUT*1000)
    	    		{
    	    			Log.i("AIWI", "ViewConnection::handler::handleMessage::MSG_CLICK_CONNECT, click too fast --> skip");
    	    			break;
    	    		}
    	    		
    	    		int iPosition = msg.what;
					int iCount = m_clsGlobalInfo.aryPlayerInfo.size();
					// Any slot still connecting is dropped before the new attempt, so the clicked
					// device can take a slot.
					for (int i = 0; i < iCount; i++) {
						PlayerInfo clsPlayerInfoTryConnect = m_clsGlobalInfo.aryPlayerInfo.get(i);
						aiwi.disconnectPlayerConnecting(clsPlayerInfoTryConnect);
					}
					// Blocks the UI thread for 3 × 100 = 300 ms after those disconnects before the
					// player count is checked.
					try{
						for(int i = 0; i < 3; i++)
							Thread.sleep(100);
					}catch(Exception exT){
						Log.d("AIWI", 
							"ViewConnection::handler::handlmessage::MSG_CLICK_CONNECT thead sleep exception: " + exT.getMessage());
					}
					
					if( aiwi.GetCountOfPlayerConnected(m_clsGlobalInfo) >= aiwi.MAX_PLAYER )
		    		{
		    			ShowMessage(getString(R.string.viewconnection_warning), getString(R.string.viewconnection_supported_num_player)+aiwi.MAX_PLAYER);
		    			break;
		    		}
    	    		// The position was range-checked by onItemClick before it posted this message.
    	    		PlayerDeviceInfo clsPlayerDeviceInfo = m_ltPlayerDeviceInfo.get(iPosition);
		    		String sDevName = clsPlayerDeviceInfo.DevInfo.Phoneinfo.devname;
		    		String ip = clsPlayerDeviceInfo.DevInfo.IP.toString();
		    		int port = clsPlayerDeviceInfo.DevInfo.Port;
		    		// Default PIN comes from the manual dialog's PIN field; it stays 0 when the
		    		// field is empty or not a number.
		    		int pin = 0;
		    		try {
		    			pin = Integer.parseInt(txtConnectionPinCode.getText().toString());
		    		} catch (Exception e) { }
		    		
		    		String[] stemp;
		    		// A saved auto-connect entry for the same device name overrides that PIN. For
		    		// an entry "name + separator + 1234", stemp is [name, "1234"] and pin becomes
		    		// 1234; an unparsable PIN part leaves 0.
		    		for (int j = 0; j < m_saryAutoConnectData.length; j++) 
					{
						stemp = m_saryAutoConnectData[j].split(aiwi.SPLIT_SYMBOL_DEVICE_NAME_IP, -1);
						if (stemp == null || stemp.length < 2)
							continue;

						if (stemp[0].equals(sDevName))
						{
							pin = 0;
							try {
							pin = Integer.parseInt(stemp[1]);
							} catch (Exception e) { }
						}
					}
		    		
		    		// Devices the user disconnected through the gallery stay excluded here, so a
		    		// click on one does not reconnect it.
		    		if(	m_bStartAutoConnect && 
		    			m_ltDisconnectedDevice.contains(clsPlayerDeviceInfo) == false) {
		    			
		    			_timeoutTimeStampClick = System.currentTimeMillis();
		    			
		    			//try connect
		    			ConnectDevice(ip, port, pin, true);
		    		}
    	    		break;
    	    	}
    	    	case MSG_CLICK_MANU_CONNECT:
    	    	{
    	    		Log.i("AIWI", "ViewConnection::handler::handleMessage::MSG_CLICK_MANU_CONNECT.");
					// Manual connects always use aiwi.TCPPort; the typed IP is saved so
					// showManuConnection can prefill it next time.
					String ip = txtConnectionIP.getText().toString();
					int port = aiwi.TCPPort;
					int pin = 0;
					try
					{
						pin = Integer.parseInt(txtConnectionPinCode.getText().toString());
					}catch(Exception e){}
					
					aiwi.SaveStringPreferences(ViewConnection.this, "IPUserKeyIn", ip);
					
					ConnectDevice(ip, port, pin, true);
    	    		break;
    	    	}
    	    	case MSG_CLICK_DISCONNECT:
    	    	{
    	    		// Disconnect finds the slot by the device's IP and records its device info so
    	    		// that auto-connect and click-connect skip it later.
    	    		int iPosition = msg.what;
    	    		if(iPosition<m_ltPlayerDeviceInfo.size()) {
    	    			String ip = m_ltPlayerDeviceInfo.get(iPosition).DevInfo.IP.toString();
    	    			
    	    			PlayerInfo clsPlayerInfo = aiwi.GetPlayerByIP(m_clsGlobalInfo, ip);
    	    			if( clsPlayerInfo != null && clsPlayerInfo.clsIDevicePlayer != null ) {
    	    				clsPlayerInfo.clsIDevicePlayer.DisConnect();

    	    				if (m_ltDisconnectedDevice.contains(clsPlayerInfo.PlayerDevInfo) == false) {
    	    					m_ltDisconnectedDevice.add(clsPlayerInfo.PlayerDevInfo);
							}
    	    			}
    	    		}
    	    		break;
    	    	}
    	    	case MSG_CONNECTION_GRIDVIEW_FOCUS:
    	    	{
    	    		// Sent on every gallery touch, so touch mode also focuses the gallery.
    	    		m_glView.requestFocusFromTouch();
    	    		break;
    	    	}
				case MSG_DEVICE_IS_FULL:
				{
					// The toast uses the parent activity as its context, the same host the dialogs
					// use.
					Toast.makeText(ViewConnection.this.getParent(), 
							getString(R.string.viewuseraccount_error_249),
							Toast.LENGTH_SHORT).show();
					break;
				}
    	    	default:
    	    		break;
    	    }       
    	}
    };

    /**
     * Order matters: slots and handlers are registered in GlobalInfo, the factory and discovery
     * are created, views and dialogs are built, listeners are attached, and discovery is started
     * last.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.connection_grid);
		
		m_clsModuleInterface_1P = aiwigameinterface.getInstance();
		m_clsModuleInterface_2P = aiwigameinterface2p.getInstance();
		
		// Dialogs are built on getParent(), the tab group activity that hosts this one (see
		// showConnectionWizard).
		m_pdConnect = new ProgressDialog(getParent());
		
		m_clsGlobalInfo = GlobalInfo.getInstance();
		
		// Lets other components reach this activity's status and UI handlers through GlobalInfo.
		m_clsGlobalInfo.handlerConnectionOfViewConnection = handlerConnectionStatus;
		m_clsGlobalInfo.handlerOfViewConnection = handler;
		
		// Player slots live in the shared GlobalInfo list that the aiwi helpers search; slots of
		// an earlier instance are dropped first.
		m_clsGlobalInfo.aryPlayerInfo.clear();
		m_clsGlobalInfo.aryPlayerInfo.add(Player_1P);
		m_clsGlobalInfo.aryPlayerInfo.add(Player_2P);
		
		
		m_this = this;
		m_dialog = new AlertDialog.Builder(getParent()).create();
		m_dlgRecover = new AlertDialog.Builder(getParent()).create();
		m_dlgRecover.setTitle(getString(R.string.viewgamedetail_recovering_title));
		m_dlgRecover.setMessage(getString(R.string.viewgamedetail_recovering_msg));
		
		//initial device factory
		m_clsFactoryDevice = new FactoryDevice(m_clsModuleInterface_1P, m_clsModuleInterface_2P, handlerNotify_1P, handlerNotify_2P, handler, this);
		
		HandsetDetector.getInstance(this);
		// The discovery singleton is bound to `handler`, which receives its Msg_ReflashHost
		// messages.
		boardcast = DevEnumLib.getInstance(handler);
		
		InitalComponent();
		
		//for autoconnect
		String sAutoConnectData = aiwi.GetStringPreferences(this, "AutoConnectData", aiwi.SPLIT_SYMBOL_CONNECTED_DEVICE);
        // The stored default is the separator itself, so when nothing is saved both entries become
        // empty strings rather than staying null.
        int iPos = sAutoConnectData.indexOf(aiwi.SPLIT_SYMBOL_CONNECTED_DEVICE);
        if( iPos >= 0 ) {
        	m_saryAutoConnectData[0] = sAutoConnectData.substring(0, iPos);
        	m_saryAutoConnectData[1] = sAutoConnectData.substring(iPos+aiwi.SPLIT_SYMBOL_CONNECTED_DEVICE.length());
        }
        
        m_bAutoConnect = aiwi.GetBooleanPreferences(this, "AutoConnect");
        // The PIN dialog is created in initDialog after this call, so this first refresh skips
        // auto-connect because it requires m_dlgPinCodeError to be non-null.
        ReflashHost(m_bAutoConnect);
        initDialog();

		m_glView.setOnItemSelectedListener(this);
		m_glView.setDrawingCacheEnabled(true);
		// Returns false so the gallery still handles the touch after the focus message is posted.
		m_glView.setOnTouchListener(new View.OnTouchListener(){@Override
			public boolean onTouch(View v, MotionEvent event) {
    	    	Message msg = new Message();
				msg.obj = aiwi.HandlerType.MSG_CONNECTION_GRIDVIEW_FOCUS;
				handler.sendMessage(msg);
				
                return false;
            }
        });
		// A click toggles: a device already bound to a connected player is disconnected, and any
		// other device is connected; both go through `handler`.
		m_glView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View v, final int position, final long id) {
		    	
		    	if(position < 0 || position >= m_ltPlayerDeviceInfo.size())
		    	{
		    		Log.e("AIWI", "ViewConnection::onItemClick:position < 0 || position >= m_ltPlayerDeviceInfo.size()");
		    		return;
		    	}
		    	
		    	PlayerDeviceInfo itemDevice = m_ltPlayerDeviceInfo.get(position);
		    	
		    	if( aiwi.IsConnected(m_clsGlobalInfo, itemDevice )) {
		    		Message m = new Message();
					m.obj = aiwi.HandlerType.MSG_CLICK_DISCONNECT;
					m.what = position;
					handler.sendMessage(m);
		    	} else {
				    Message m = new Message();
					m.obj = aiwi.HandlerType.MSG_CLICK_CONNECT;
					m.what = position;
					handler.sendMessage(m);
		    	}
        		
		    }
		});
		// Only slots in ICS_CONNECTING are disconnected; connected players are kept.
		m_pdConnect.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				Log.i("AIWI", "Cancel Connecting...");
				if(m_clsGlobalInfo==null) {
					Log.i("AIWI", "m_clsGlobalInfo == null , skip");
				} else {
					for(int i=0;i<m_clsGlobalInfo.aryPlayerInfo.size();i++) {
						PlayerInfo clsPlayerInfo = m_clsGlobalInfo.aryPlayerInfo.get(i);
						if(clsPlayerInfo.ConnectionStatus == aiwi.CONNECTION_STATUS.ICS_CONNECTING.getIndex())
						{
							if(clsPlayerInfo.clsIDevicePlayer!=null) {
								clsPlayerInfo.clsIDevicePlayer.DisConnect();
							}
						}
					}
				}
			}
		});
		
		// Must come after initDialog, which creates txtInputPinCode. At four characters the
		// keyboard is hidden and focus moves to the dialog's OK button.
		txtInputPinCode.addTextChangedListener(new TextWatcher() {  
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}
	
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 4) {   
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtInputPinCode.getWindowToken() , 0);
					
					Button btnOK = m_dlgPinCodeError.getButton(DialogInterface.BUTTON_POSITIVE);
					if( btnOK != null ) {
						aiwi.TryFocusOnThisView(btnOK);
					}
				}
			}
		});
		
		// Does not stop the loop at once; it makes runnableRecover give up on its next tick.
		m_dlgRecover.setButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				m_iCurRecoveringCount = RECOVERING_MAX_COUNT;
				return;
			}
		});
		
		//auto device
		PlayerInfo clsPlayerInfo = aiwi.GetFirstDisConnectedPlayer(m_clsGlobalInfo);
		// The first free slot gets a mobile device up front, so it has an IDevice before any
		// connect; ConnectDevice replaces it when needed.
		if( clsPlayerInfo != null )
		{
			if( m_bRemoteController == false ) 
			{
				AssignPlayerIDevice(clsPlayerInfo, aiwi.DEVICE_INDEX.MOBILE.getIndex());	
			}
		}
		
		// Discovery starts only after the list is published and every handler and dialog exists,
		// since its refreshes use them.
		m_clsGlobalInfo.ltPlayerDeviceInfo = m_ltPlayerDeviceInfo;
		boardcast.Start();
	}
   
    /**
     * Listeners are attached here and auto-connect clicks are allowed from this point on.
     */
    @Override
    public void onStart() {
		super.onStart();
	
    	m_btnManuConnection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showManuConnection(view);
				return;
			}
		});  
    	
    	m_btnConnectDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				main.mainGroup.ShowWelcome(getParent());
				return;
			}
		});
    	                             
    	m_bStartAutoConnect = true;
	}
    
    /**
     * Builds the PIN-entry dialog and the manual-connection dialog with their keypads on the
     * parent activity; the fields that onCreate and the handlers use are assigned here.
     */
    protected void initDialog()
    {
		LayoutInflater factory = LayoutInflater.from(this);  
		
		//Dialog PinCode Error    
		View viewEnterPinCode = factory.inflate(R.layout.dialog_input_pin_code, null);
        m_dlgPinCodeError = new AlertDialog.Builder(getParent()).create();
        m_dlgPinCodeError.setTitle(getString(R.string.viewconnection_pin_code));
        m_dlgPinCodeError.setView(viewEnterPinCode);
        m_imgDevice = (ImageView) viewEnterPinCode.findViewById(R.id.img_dev_pin);
        txtInputPinCode = (EditText) viewEnterPinCode.findViewById(R.id.txtPinCode);
        lblPinCodeErrorDeviceName = (TextView) viewEnterPinCode.findViewById(R.id.lblDeviceName);
        
        //manual connection dialog
        View viewManuConnection = factory.inflate(R.layout.dialog_connection_manu, null);

        
        m_dlgManuConnection = new AlertDialog.Builder(getParent()).create();
  		m_dlgManuConnection.requestWindowFeature(Window.FEATURE_NO_TITLE);
  		m_dlgManuConnection.setView(viewManuConnection);
  		// Return and Back cancel the dialog; Connect only hides it.
  		m_dlgManuConnection.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				m_clsGlobalInfo.IsShowAdvSetting = false;
			}
		});
		
		txtConnectionIP = (TextView) viewManuConnection.findViewById(R.id.IP);
  		txtConnectionPinCode = (TextView) viewManuConnection.findViewById(R.id.PIN);
  		m_chkAutoConnect = (CheckBox) viewManuConnection.findViewById(R.id.dlg_chkAutoConnect);
		m_chkUseLocalGSensor = (CheckBox) viewManuConnection.findViewById(R.id.dlg_chkUseLocalGSensor);
  		m_chkAutoCloseApp = (CheckBox) viewManuConnection.findViewById(R.id.dlg_chkCloseApp);
  		// For one OEM code the auto-close checkbox is shown, the G-sensor checkbox is hidden, and
  		// focus order is rerouted around them; for all others the auto-close box is hidden.
  		if(aiwi.OEM_CODE.equals("028")) {
  			m_chkAutoConnect.setNextFocusDownId(R.id.dlg_chkCloseApp);
  			m_chkAutoCloseApp.setNextFocusDownId(R.id.IP);
  			txtConnectionIP.setNextFocusUpId(R.id.dlg_chkCloseApp);

  			m_chkAutoCloseApp.setVisibility(View.VISIBLE);
			m_chkUseLocalGSensor.setVisibility(View.GONE);
  			Log.i("AIWI", "Is TCL show chk.");
  		} else {
  			m_chkAutoCloseApp.setVisibility(View.GONE);
  			Log.i("AIWI", "This isn't TCL, hide the chk.");
  		}
  		   	   	
		if(m_chkAutoCloseApp!=null) {
			// Mirrors the "AutoCloseAppOnDisconnected" preference, and each click writes it back.
			m_chkAutoCloseApp.setChecked( aiwi.GetBooleanPreferences(ViewConnection.this, "AutoCloseAppOnDisconnected") );
			m_chkAutoCloseApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					aiwi.SaveBooleanPreferences(ViewConnection.this, "AutoCloseAppOnDisconnected", m_chkAutoCloseApp.isChecked());				
				}
			});
		}  
		
		if( m_chkAutoConnect != null ) {
			m_chkAutoConnect.setChecked(m_bAutoConnect);
	  		m_chkAutoConnect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					m_bAutoConnect = m_chkAutoConnect.isChecked();
					aiwi.SaveBooleanPreferences(ViewConnection.this, "AutoConnect", m_bAutoConnect);
				}
			});
		}
  		
  		// Retries the slot that reported the PIN error with the typed PIN, as a forced connect.
  		// The index is cleared first, so one error allows one retry. A missing slot, missing
  		// device info or a non-numeric PIN returns without connecting.
  		m_dlgPinCodeError.setButton(getString(R.string.viewconnection_btn_ok), new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) 
    	    {
    	    	PlayerInfo clsPlayerInfo = aiwi.GetPlayerByIndex(m_iPlayerIndexOfPinError, m_clsGlobalInfo);
    	    	m_iPlayerIndexOfPinError = -1;
    	    	
    	    	if(clsPlayerInfo == null)
    	    	{
    	    		Log.e("AIWI", "onClick:PinCode : clsPlayerInfo == null");
    	    		return;
    	    	}
    	    	
    	    	if(clsPlayerInfo.PlayerDevInfo == null)
    	    	{
    	    		Log.e("AIWI", "onClick:PinCode : clsPlayerInfo.PlayerDevInfo == null");
    	    		return;
    	    	}
    	    	
    	    	String ip = clsPlayerInfo.PlayerDevInfo.DevInfo.IP.toString();
    	    	int port = clsPlayerInfo.PlayerDevInfo.DevInfo.Port;
    	    	int pin = 0;
    	    	
    	    	try
    	    	{
    	    		pin = Integer.parseInt(txtInputPinCode.getText().toString());
    	    	}
    	    	catch(Exception exT)
    	    	{
    	    		return;
    	    	}
    	    	
    	    	ConnectDevice(ip, port, pin, true);
    	    }
    	});  	
		
		// On-screen keypad for the manual dialog; each button's handler writes into whichever of
		// the IP and PIN fields is focused.
		setUpKeyboard(R.id.btnNum00, viewManuConnection);
		setUpKeyboard(R.id.btnNum01, viewManuConnection);
		setUpKeyboard(R.id.btnNum02, viewManuConnection);
		setUpKeyboard(R.id.btnNum03, viewManuConnection);
		setUpKeyboard(R.id.btnNum04, viewManuConnection);
		setUpKeyboard(R.id.btnNum05, viewManuConnection);
		setUpKeyboard(R.id.btnNum06, viewManuConnection);
		setUpKeyboard(R.id.btnNum07, viewManuConnection);
		setUpKeyboard(R.id.btnNum08, viewManuConnection);
		setUpKeyboard(R.id.btnNum09, viewManuConnection);
		setUpKeyboard(R.id.btnNum00, viewManuConnection);
		setUpKeyboard(R.id.btnBackspace, viewManuConnection);
		setUpKeyboard(R.id.btnDot, viewManuConnection);
		setUpKeyboard(R.id.btnConnect, viewManuConnection);

		Button btnReturn = (Button) viewManuConnection.findViewById(R.id.btn_setting_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_dlgManuConnection.cancel();			
				return;
			}
		});
		
		// PIN dialog keypad: each key's tag decides its action (a digit, "back" or "enter").
		setUpCalcNumKey(R.id.Btn0, viewEnterPinCode);
		setUpCalcNumKey(R.id.Btn1, viewEnterPinCode);
		setUpCalcNumKey(R.id.Btn2, viewEnterPinCode);
		setUpCalcNumKey(R.id.Btn3, viewEnterPinCode);
		setUpCalcNumKey(R.id.Btn4, viewEnterPinCode);
		setUpCalcNumKey(R.id.Btn5, viewEnterPinCode);
		setUpCalcNumKey(R.id.Btn6, viewEnterPinCode);
		setUpCalcNumKey(R.id.Btn7, viewEnterPinCode);
		setUpCalcNumKey(R.id.Btn8, viewEnterPinCode);
		setUpCalcNumKey(R.id.Btn9, viewEnterPinCode);
		
		setUpCalcNumKey(R.id.BtnBack, viewEnterPinCode);
		setUpCalcNumKey(R.id.BtnEnter, viewEnterPinCode);
    }
    
	/**
	 * Dialog-button callback for this activity: requests a manual connect with the dialog's
	 * current IP and PIN.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	    Message m = new Message();
		m.obj = aiwi.HandlerType.MSG_CLICK_MANU_CONNECT;
		handler.sendMessage(m);
	}

	/**
	 * The adapter holds the same m_ltPlayerDeviceInfo instance, so list edits show up after
	 * ShowDevices resets the adapter.
	 */
	public void InitalComponent()
	{
        m_btnConnectionWizard = (Button)findViewById(R.id.btnConnectionWizard);
        m_btnConnectionWizard.setVisibility(View.GONE);
        m_btnManuConnection = (ImageButton)findViewById(R.id.btnManuConnect);
        m_btnConnectDesc = (ImageButton)findViewById(R.id.btnConnectDesc);
        
        
        //new gallery view.
		m_clsConnectionGalleryAdapter = new ConnectionGalleryAdapter(this, m_ltPlayerDeviceInfo, handler);
		m_glView = (Gallery)findViewById(R.id.devicesGallery);
		m_glView.setAdapter(m_clsConnectionGalleryAdapter);
		
		trSearchDevice = (LinearLayout) findViewById(R.id.trSearchDevice);
	}

	/**
	 * Opens the connection wizard as a child of the tab group for the first free slot, passing its
	 * index as "PlayerIndex"; if every slot is taken it warns instead.
	 */
	public void showConnectionWizard(View view) 
	{ 
		Log.i("AIWI", "ViewConnection::showConnectionWizard");
		m_clsGlobalInfo.IsShowConnectionWizard = true;
		m_clsGlobalInfo.ltPlayerDeviceInfo = m_ltPlayerDeviceInfo;
		PlayerInfo clsPlayerInfo = aiwi.GetFirstDisConnectedPlayer(m_clsGlobalInfo);
		if( clsPlayerInfo == null ) {
			ShowMessage(getString(R.string.viewconnection_warning), getString(R.string.viewconnection_supported_num_player)+aiwi.MAX_PLAYER);
		} else {
			Intent intent = new Intent(this, ConnectionWizard.class);
			Bundle bundle=new Bundle();    
	        bundle.putInt("PlayerIndex", clsPlayerInfo.PlayerIndex);
	        intent.putExtras(bundle);
	        ((TabGroupActivity)getParent()).startChildActivity("ConnectionWizard", intent);
	        
	        handlerWizardSearchDevice = m_clsGlobalInfo.handlerWizardSearchDevice;
		}
	}
	
	/**
	 * Marks the advanced dialog as shown and prefills the IP last typed by the user.
	 */
	public void showManuConnection(View view)
	{
		m_clsGlobalInfo.IsShowAdvSetting = true;
		
		String sIPUserKeyIn = aiwi.GetStringPreferences(this, "IPUserKeyIn", "");
		txtConnectionIP.setText(sIPUserKeyIn);
		m_dlgManuConnection.show();
	}
	
	/**
	 * Rebuilds the device list and may auto-connect. Entries whose slot is not connected or
	 * connecting are dropped, broadcast devices not yet listed (matched on IP and device name) are
	 * added, and ShowDevices adds any connected slot's device that is still missing. Then it
	 * switches between the gallery and the "searching" view, sets a first selection, and, if
	 * allowed, starts one auto-connect.
	 */
	public synchronized void ReflashHost(boolean bAutoConnect)
	{
		boolean bIsFocused = m_glView.hasFocus();
		
		Log.d("AIWI", "Refresh Devices.");
		
		// While a game module is loaded, auto-connect is switched off for this refresh.
		if( aiwi.IsSomePlayerLoadModule(m_clsGlobalInfo) ) {
			Log.d("AIWI", "IsSomePlayerLoadModule == true --> bAutoConnect = true");
			//switch to manual connection if any of the players are playing.
			bAutoConnect = false;
		}    	
		
		RemoveDisconnectedDevice();
		
		Log.d("AIWI", "Refresh Devices, after revice device, size() = "+ m_ltPlayerDeviceInfo.size());
		
		for(int i=0;i<boardcast.m_alShowDevice.size();i++)
		{
			DevEnumLib.devinfo itemDevice = boardcast.m_alShowDevice.get(i);
			Log.i("AIWI", "Refresh Devices, itemDevice.IP = "+itemDevice.IP);
			boolean bFind = false;
			for(int j=0;j<m_ltPlayerDeviceInfo.size();j++) 
			{
				PlayerDeviceInfo clsPlayerDeviceInfo = m_ltPlayerDeviceInfo.get(j);
				if( (clsPlayerDeviceInfo.DevInfo.IP.equals(itemDevice.IP)) &&
					(clsPlayerDeviceInfo.DevInfo.Phoneinfo.devname.equals(itemDevice.Phoneinfo.devname)))
				{
					bFind = true;
					break;
				}
			}
			//not find , add this
			if(!bFind)
			{
				try {
					Log.i("AIWI", "Refresh Devices, add itemDevice.IP = "+itemDevice.IP);
					PlayerDeviceInfo clsPlayerDeviceInfo = boardcast.new PlayerDeviceInfo();
					// A clone is stored, so later edits to a list entry (its PIN, or a slot
					// binding it) do not change the discovery list.
					clsPlayerDeviceInfo.DevInfo = (DevEnumLib.devinfo) boardcast.m_alShowDevice.get(i).clone();
					m_ltPlayerDeviceInfo.add(clsPlayerDeviceInfo);
				} catch(Exception exT) {
					Log.e("AIWI", "ReflashHost:assign error.");
				}
			}
		}		
		ShowDevices();
		
		if( m_ltPlayerDeviceInfo.size() <= 0 ) {
			m_glView.setVisibility(View.INVISIBLE);
			trSearchDevice.setVisibility(View.VISIBLE);
		} else {
			m_glView.setVisibility(View.VISIBLE);
			trSearchDevice.setVisibility(View.GONE);
		
			// Default selection is position 2 when there are three or more devices, else the last
			// one: 5 devices gives 2, 2 gives 1, and 1 gives 0.
			if(m_glView.getFocusedChild() == null ) {
				if( m_glView.hasFocus()==false ) {
					try
					{
						int iSize = m_ltPlayerDeviceInfo.size();
						if(iSize>0) {
							int iPos;
							if(iSize>=3) {
								iPos = 2;
							} else {
								iPos = iSize - 1;
							}
							Log.i("AIWI", "ViewConnection::Refresh Device:Set Selected iPos = "+iPos);
							m_glView.setSelected(true);
							m_glView.setSelection(iPos);
						}
						
			    	} catch(Exception e) {e.printStackTrace();}
				}
			}
		
			if( bIsFocused )
				aiwi.TryFocusOnThisView(m_glView);
	    
			// Auto-connect prefers the most recent saved device that is listed and free. It stops
			// if the user disconnected that device. m_bDoFindDevice forces the first listed device
			// instead. With no candidate, runnableFindDevice is scheduled WAIT_TIME_FIND_DEVICE ms
			// later; otherwise any pending search is cancelled and a non-forced connect is tried.
			if( bAutoConnect && aiwi.GetCountOfPlayerConnected(m_clsGlobalInfo) < aiwi.MAX_PLAYER ) {
				if( m_dlgPinCodeError != null && m_dlgPinCodeError.isShowing() == false ) {
					if( (aiwi.IsAllPlayerConnected(m_clsGlobalInfo) == false) && 
						(aiwi.GetCountOfPlayerConnected(m_clsGlobalInfo)<aiwi.MAX_PLAYER )) {
						PlayerDeviceInfo clsConnPlayerDeviceInfo = GetDevInConnectedDevs();
						//user manually removed this device
						if(isDeviceManRemoved(clsConnPlayerDeviceInfo))
							return;
						
						if (m_bDoFindDevice)
							clsConnPlayerDeviceInfo = m_ltPlayerDeviceInfo.get(0);
				
						if( clsConnPlayerDeviceInfo == null ) {
							handlerFindDevice.postDelayed(runnableFindDevice, WAIT_TIME_FIND_DEVICE);
						} else {
							handlerFindDevice.removeCallbacks(runnableFindDevice);
				    		ConnectDevice(clsConnPlayerDeviceInfo);
						}
					}
				}
			}
		}
	}
	
	/**
	 * One dialog instance is reused, so a new message replaces whatever it showed.
	 */
	public void ShowMessage(String stitle, String smsg)
	{
		m_dialog.setTitle(stitle);
		m_dialog.setMessage(smsg);
		m_dialog.setButton(getString(R.string.viewconnection_btn_ok), new DialogInterface.OnClickListener()
		{
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	return;
	        }
		});
		m_dialog.show();
	}
	
	/**
	 * Connects with the PIN stored on the device info (from the saved auto-connect data) as a
	 * non-forced attempt.
	 */
	private void ConnectDevice(PlayerDeviceInfo clsPlayerDeviceInfo) {
		if(clsPlayerDeviceInfo == null) {
			Log.e("AIWI", "ConnectDevice : clsPlayerDeviceInfo == null");
			return;
		}
		String ip = clsPlayerDeviceInfo.DevInfo.IP.toString();
		int port = clsPlayerDeviceInfo.DevInfo.Port;
		int pin = clsPlayerDeviceInfo.iPinCode;
		
		ConnectDevice(ip, port, pin);
	}
	
	private void ConnectDevice(String ip, int port, int pin)
	{
		ConnectDevice(ip, port, pin, false);
	}
	/**
	 * Connects an IP to the first free slot. The checks come first: the player limit, an IP
	 * already connected or connecting, and no free slot. The slot then gets a device type chosen
	 * by IP prefix. Non-forced attempts also stop while the PIN dialog is up or when they repeat
	 * an attempt in progress or an already rejected PIN. Joystick and handset IPs connect
	 * directly; other IPs need a listed device unless the attempt is forced.
	 */
	private void ConnectDevice(String ip, int port, int pin, boolean bForced)
	{ 
		if( aiwi.GetCountOfPlayerConnected(m_clsGlobalInfo) >= aiwi.MAX_PLAYER )
		{
			Log.i("AIWI", "Connection over max.");
			ShowMessage(getString(R.string.viewconnection_warning), getString(R.string.viewconnection_supported_num_player)+aiwi.MAX_PLAYER);
			return;
		}
		
		// This lookup only checks whether the IP already has a live slot; the slot actually used
		// is picked next.
		PlayerInfo Player_WillConnect = aiwi.GetPlayerByIP(m_clsGlobalInfo, ip);
		if( Player_WillConnect != null && aiwi.IsPlayerConnectedOrConnecting(Player_WillConnect) ) {
			Log.i("AIWI", "ConnectDevice : ip:"+ip+" is connected/connecting.");
			return;
		}
		
		Player_WillConnect = aiwi.GetFirstDisConnectedPlayer(m_clsGlobalInfo);
		if(Player_WillConnect==null) {
			Log.i("AIWI", "All Player are connected.");
			return;
		}
		
		// The IP prefix picks the device class; AssignPlayerIDevice first disconnects the slot's
		// current device if it is connected.
		if(ip.startsWith(aiwi.KYE_JOYSTICK_PRE_NAME) ) {
			AssignPlayerIDevice(Player_WillConnect, aiwi.DEVICE_INDEX.KYE_JOYSTICK.getIndex());
			
		} else if(ip.startsWith(aiwi.PRE_NAME_HANDSET_IP)) {
			AssignPlayerIDevice(Player_WillConnect, aiwi.DEVICE_INDEX.GENERAL_HANDSET.getIndex());
			
		} else {
			AssignPlayerIDevice(Player_WillConnect, aiwi.DEVICE_INDEX.MOBILE.getIndex());
		}
		
		// A missing saved PIN comes back as -1 from getPinCodeofConnectedDevice and is sent as 0.
		if( pin < 0 ) {
			pin = 0;
		}
		
		// Non-forced attempts come from auto-connect; user actions pass bForced = true and skip
		// these duplicate checks.
		if( bForced == false ) {
			if( m_dlgPinCodeError == null || m_dlgPinCodeError.isShowing() ) {
				return ;
			}
			
			if(Player_WillConnect.PlayerDevInfo != null ) {
				if( Player_WillConnect.ConnectionStatus == aiwi.CONNECTION_STATUS.ICS_CONNECTING.getIndex() ) {
					if(ip.equals(Player_WillConnect.PlayerDevInfo.DevInfo.IP)) {
						//connect to the same ip and the ip is being connecting.
						System.out.println("ConnectDevice : connect to the same ip and the ip is being connecting.");
						return ;
					}
				} else if( Player_WillConnect.ConnectionStatus == aiwi.CONNECTION_STATUS.ICS_PINCODERROR.getIndex() ) {
					if( ip.equals(Player_WillConnect.PlayerDevInfo.DevInfo.IP) &&
							Player_WillConnect.PlayerDevInfo.iPinCode == pin) {
						//connect to the same ip and picode is the same
						System.out.println("ConnectDevice : connect to the same ip and picode is the same.");
						return ;
					}
					
				}
			}
		}
			

		//show connecting dialog
		if( m_bRecovering == false ) {
			// During recovery, reconnect attempts show no progress dialog.
			if( aiwi.GetCountOfPlayerConnected(m_clsGlobalInfo) < aiwi.MAX_PLAYER ) {
				m_pdConnect.setMessage(getString(R.string.viewconnection_connecting));
				m_pdConnect.show();
			}
		}
		//update target ip status
		boolean bFind = false;
		// The first list entry with this IP is bound to the slot and marked connecting; bFind
		// records whether that binding happened.
		for(int i=0;i<m_ltPlayerDeviceInfo.size();i++) {
			PlayerDeviceInfo clsPlayerDeviceInfo = m_ltPlayerDeviceInfo.get(i);
			if(clsPlayerDeviceInfo.DevInfo.IP.equals(ip)==false) {
				continue;
			}
			
			//found the device , update the status of this player 
			int iStatus = aiwi.CONNECTION_STATUS.ICS_CONNECTING.getIndex();
			if( UpdatePlayerStatus(i, Player_WillConnect.PlayerIndex, iStatus) == 0 ) {
				bFind = true;
			}
			
			break;
		}
		
		if(ip.startsWith(aiwi.KYE_JOYSTICK_PRE_NAME) )
		{
			Player_WillConnect.clsIDevicePlayer.Connect(ip, port, pin);
			return;
		}
		
		else if(ip.startsWith(aiwi.PRE_NAME_HANDSET_IP))
		{
			Player_WillConnect.clsIDevicePlayer.Connect(ip, port, pin);
			return;
		}
		else
		{
			// An IP that is not listed is only connected when forced, for example a typed manual
			// IP; a fresh device info is then built from just the IP and port.
			if (bFind == false) 
			{
				if (bForced == false)
					return;

				if (Player_WillConnect.PlayerDevInfo == null || m_ltPlayerDeviceInfo.contains(Player_WillConnect.PlayerDevInfo)) 
				{
					// A PlayerDevInfo that is still an entry of m_ltPlayerDeviceInfo (see
					// UpdatePlayerStatus) is not reused, so that entry keeps its DevInfo.
					Player_WillConnect.PlayerDevInfo = boardcast.new PlayerDeviceInfo();
					
				}

				Player_WillConnect.PlayerDevInfo.DevInfo = boardcast.new devinfo();				
				Player_WillConnect.PlayerDevInfo.DevInfo.IP = ip;
				Player_WillConnect.PlayerDevInfo.DevInfo.Port = port;
				Player_WillConnect.PlayerDevInfo.DevInfo.status = 0;
			}
			System.out.println("Connecting ip : "+ip);
			// The PIN is kept on the slot's device info so recovery reconnects and
			// SaveConnectedData reuse it.
			Player_WillConnect.PlayerDevInfo.iPinCode = pin;
		    boolean bConnect = Player_WillConnect.clsIDevicePlayer.Connect(ip, port, pin);
		    // A Connect that fails at once closes the progress dialog here; otherwise a later
		    // status message closes it.
		    if( bConnect == false )
		    {
				m_pdConnect.dismiss();
		    }
		    return ;
		}
	}
	
	/**
	 * Sets a slot's status by index through aiwi.SetPlayerConnectionStatus; returns -1 when no
	 * slot has that index and 0 otherwise.
	 */
	private int UpdatePlayerStatus(int iPlayerIndex, int iStatus) {
		PlayerInfo clsPlayerInfo = aiwi.GetPlayerByIndex(iPlayerIndex, m_clsGlobalInfo);
		if(clsPlayerInfo == null) {
			Log.w("AIWI", "Warning : UpdatePlayerStatus : clsPlayerInfo == null , iPlayerIndex = "+iPlayerIndex);
			return -1;
		} else {
			aiwi.SetPlayerConnectionStatus(clsPlayerInfo, iStatus);
			
			Log.i("AIWI", "UpdatePlayerStatus : , iPlayerIndex = "+iPlayerIndex+" ,ConnectionStatus = "+ iStatus+" , Player Connected = "+aiwi.IsPlayerConnected(clsPlayerInfo));
			return 0;
		}
	}
	
	/**
	 * Binds list entry iPosition to slot iPlayerIndex and sets its status directly. Returns -1 for
	 * a position outside the list, -2 for an unknown slot, and 0 on success.
	 */
	private int UpdatePlayerStatus(int iPosition, int iPlayerIndex, int iStatus)
	{
		if(iPosition<0) {
			System.out.println("MSG_CLICK_CONNECT:iPosition < 0");
			return -1;
		}
		
		if(iPosition>=m_ltPlayerDeviceInfo.size()) {
			System.out.println("MSG_CLICK_CONNECT:iPosition >= m_ltPlayerDeviceInfo.size()");
			return -1;
		}
		
		PlayerInfo clsPlayerInfo = aiwi.GetPlayerByIndex(iPlayerIndex, m_clsGlobalInfo);
		if(clsPlayerInfo == null) {
			return -2;
		}
		clsPlayerInfo.PlayerDevInfo = m_ltPlayerDeviceInfo.get(iPosition);
		clsPlayerInfo.ConnectionStatus = iStatus;
		return 0;
	}
	
	//save connected data
	public void SaveConnectedData(int iPlayerIndex)
	{
		// Keeps the two most recent entries of the form "name + separator + pin". An entry
		// starting with the device name is replaced in place. Otherwise the first empty entry is
		// filled, and if both are full the new entry goes first and the older second entry is
		// dropped: ["A…","B…"] plus C gives ["C…","A…"]. Each change is saved at once.
		PlayerInfo clsPlayerInfo = aiwi.GetPlayerByIndex(iPlayerIndex, m_clsGlobalInfo);
		if( clsPlayerInfo == null ) {
			return;
		}
		if( clsPlayerInfo.PlayerDevInfo == null) {
			return;
		}
		String sDevName = clsPlayerInfo.PlayerDevInfo.DevInfo.Phoneinfo.devname;
		String sPinCode = Integer.toString(clsPlayerInfo.PlayerDevInfo.iPinCode);
		String sLine = sDevName + aiwi.SPLIT_SYMBOL_DEVICE_NAME_IP + sPinCode;
		
		if(sLine.length() <= 0) {
			return;
		}
		
		for(int i=0;i<m_saryAutoConnectData.length;i++) {
			if( m_saryAutoConnectData[i].startsWith(sDevName) == false ) {
				continue;
			}
			
			m_saryAutoConnectData[i] = sLine;
			aiwi.SaveStringPreferences(this, "AutoConnectData", m_saryAutoConnectData[0]+aiwi.SPLIT_SYMBOL_CONNECTED_DEVICE+m_saryAutoConnectData[1]);
			return;
		}
			
		if( m_saryAutoConnectData[0].length() == 0 ) {
			m_saryAutoConnectData[0] = sLine;
		} else if ( m_saryAutoConnectData[1].length() == 0 ) {
			m_saryAutoConnectData[1] = sLine;
		} else {
			m_saryAutoConnectData[1] = m_saryAutoConnectData[0];
			m_saryAutoConnectData[0] = sLine;
		}
		aiwi.SaveStringPreferences(this, "AutoConnectData", m_saryAutoConnectData[0]+aiwi.SPLIT_SYMBOL_CONNECTED_DEVICE+m_saryAutoConnectData[1]);
	}
	
	/**
	 * Returns the PIN from the first saved entry containing the name, read after the separator;
	 * returns -1 when no entry matches or the PIN part does not parse.
	 */
	private int getPinCodeofConnectedDevice(String sDevName)
	{
		int iPinCode = -1;
		try {
		for(int i=0;i<m_saryAutoConnectData.length;i++) {
			if (m_saryAutoConnectData[i].indexOf(sDevName) < 0) 
				continue;
			int iPos = m_saryAutoConnectData[i].indexOf(aiwi.SPLIT_SYMBOL_DEVICE_NAME_IP);
			if (iPos <= 0) 
				continue;
			iPinCode = Integer.parseInt(m_saryAutoConnectData[i].substring(iPos+aiwi.SPLIT_SYMBOL_DEVICE_NAME_IP.length()));
			
			return iPinCode;
		}
		} catch(Exception exT) {
		}
		return iPinCode;
	}
	
	//get first disconnected devices to connect
	private PlayerDeviceInfo GetFirstDisconnectedDevice() {
		// Returns the first listed device that has no slot with its IP, or whose slot is
		// disconnected; returns null if none.
		boolean bFind = false;
		PlayerDeviceInfo clsPlayerDeviceInfo = null;
		for(int i=0;i<m_ltPlayerDeviceInfo.size();i++) {
			clsPlayerDeviceInfo = m_ltPlayerDeviceInfo.get(i);
			PlayerInfo clsPlayerInfo = aiwi.GetPlayerByIP(m_clsGlobalInfo, clsPlayerDeviceInfo.DevInfo.IP);
			if(clsPlayerInfo==null) { 
				bFind = true;
				break;
			}
			if(aiwi.IsPlayerDisConnected(clsPlayerInfo)) {
				bFind = true;
				break;
			}
		}
		if(bFind==false) {
			clsPlayerDeviceInfo = null;
		}
		return clsPlayerDeviceInfo;
	}
	
	//get the device that the user connected
	private PlayerDeviceInfo GetDevInConnectedDevs() {
		// Saved entries are tried in order (the most recent first), each against every listed
		// device. Devices whose slot is connected or connecting are skipped, and a match needs the
		// entry to start with the device name. The match gets its saved PIN in iPinCode; null is
		// returned when nothing matches.
		boolean bFind = false;
		PlayerDeviceInfo clsPlayerDeviceInfo = null;
		for(int i=0;i<m_saryAutoConnectData.length;i++) {
			for(int j=0;j<m_ltPlayerDeviceInfo.size();j++) {
				clsPlayerDeviceInfo = m_ltPlayerDeviceInfo.get(j);
				PlayerInfo clsPlayerInfo = aiwi.GetPlayerByIP(m_clsGlobalInfo, clsPlayerDeviceInfo.DevInfo.IP);
				if( clsPlayerInfo != null ) {
					if( aiwi.IsPlayerConnectedOrConnecting(clsPlayerInfo) ) {
						continue;
					}
				}
				
				if( m_saryAutoConnectData[i].startsWith(clsPlayerDeviceInfo.DevInfo.Phoneinfo.devname) == false ) {
					continue;
				}
				clsPlayerDeviceInfo.iPinCode = getPinCodeofConnectedDevice(clsPlayerDeviceInfo.DevInfo.Phoneinfo.devname);
				bFind = true;
				break;
			}
			
			if(bFind)
				break;
			else
				clsPlayerDeviceInfo = null;
		}
		
		Log.i("AIWI", "GetDevInConnectedDevs find device = "+String.valueOf(bFind));
		return clsPlayerDeviceInfo;
	}
	
	//auto connect device
	public Handler handlerFindDevice = new Handler();
    /**
     * Delayed auto-connect fallback, used only while a slot is free: a saved device first, then
     * the first free listed device. If the list is empty, m_bDoFindDevice is set so the next
     * refresh connects the first device that appears.
     */
    public Runnable runnableFindDevice = new Runnable()
    {
        public void run()
        {
        	if( aiwi.IsAllPlayerConnected(m_clsGlobalInfo) == false ) {
        		GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();
        		if( aiwi.GetCountOfPlayerConnected(clsGlobalInfo) < aiwi.MAX_PLAYER ) {
        			Log.i("AIWI", "runnableFindDevice:run()");
        			PlayerDeviceInfo clsPlayerDeviceInfo = GetDevInConnectedDevs();
            		if( clsPlayerDeviceInfo != null ) {
            			ConnectDevice(clsPlayerDeviceInfo);
            		} else {
            			if( m_ltPlayerDeviceInfo.size() > 0 ) {
            				//get disconnected first player to connect
            				clsPlayerDeviceInfo = GetFirstDisconnectedDevice();
            				if(clsPlayerDeviceInfo==null) {
            					Log.e("AIWI", "runnableFindDevice : clsPlayerDeviceInfo == null");
            				} else {
            					ConnectDevice(clsPlayerDeviceInfo);
            				}
            			} else {
            				m_bDoFindDevice = true;
            			}
            		}
        		}
        	}
        }
    };
	
    /**
     * Returns true without starting any search.
     */
    public boolean onSearchRequested() {
		return true;
	}
    
    /**
     * Drops the first user-disconnected record matching both the IP and the device name; a null
     * argument does nothing.
     */
    protected void removeDisconnected(PlayerDeviceInfo devInfo)
    {
    	int iCount = m_ltDisconnectedDevice.size();
    	
    	if (devInfo != null) 
    	{
			for (int i = 0; i < iCount; i++) 
			{
				PlayerDeviceInfo pdi = m_ltDisconnectedDevice.get(i);
				if (pdi.DevInfo.IP.equals(devInfo.DevInfo.IP)
						&& pdi.DevInfo.Phoneinfo.devname.equals(devInfo.DevInfo.Phoneinfo.devname)) 
				{
					m_ltDisconnectedDevice.remove(pdi);
					return;
				}
			}
		}
    }
    
    /**
     * True when the device matches a user-disconnected record on both IP and device name; a null
     * device gives false.
     */
    protected boolean isDeviceManRemoved(PlayerDeviceInfo devInfo)
    { 
    	int iCount = m_ltDisconnectedDevice.size();
    	
    	if (devInfo != null) 
    	{
			for (int i = 0; i < iCount; i++) 
			{
				PlayerDeviceInfo pdi = m_ltDisconnectedDevice.get(i);
				if (pdi.DevInfo.IP.equals(devInfo.DevInfo.IP)
						&& pdi.DevInfo.Phoneinfo.devname.equals(devInfo.DevInfo.Phoneinfo.devname)) 
					return true;
			}
		}
		
		return false;
    }
    
    /**
     * Digits go to the PIN field when it has focus, else to the IP field; the dot key only types
     * into the IP field. Backspace removes one character from an empty field does nothing.
     */
    protected void setUpKeyboard(int id, View curView)
    {
		ImageButton btn = (ImageButton) curView.findViewById(id);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int vid = view.getId();
				String sChar = "";
				boolean isBack = false;
				TextView curInput;
				boolean bOK = false;
				boolean bDot = false;
				
				if(txtConnectionPinCode.isFocused())
				{
					curInput = txtConnectionPinCode;
				}
				else
				{
					curInput = txtConnectionIP;
					bDot = true;
				}
				
				
				switch (vid) {
				case R.id.btn_setting_return:
					m_dlgManuConnection.cancel();
					m_clsGlobalInfo.IsShowAdvSetting = false;
					return;
				case R.id.btnNum07:
					sChar = "7";
					break;
				case R.id.btnNum08:
					sChar = "8";
					break;
				case R.id.btnNum09:
					sChar = "9";
					break;
				case R.id.btnNum04:
					sChar = "4";
					break;
				case R.id.btnNum05:
					sChar = "5";
					break;
				case R.id.btnNum06:
					sChar = "6";
					break;
				case R.id.btnNum01:
					sChar = "1";
					break;
				case R.id.btnNum02:
					sChar = "2";
					break;
				case R.id.btnNum03:
					sChar = "3";
					break;
				case R.id.btnBackspace:
					isBack = true;
					break;
				case R.id.btnNum00:
					sChar = "0";
					break;
				case R.id.btnDot:
					if(bDot)
						sChar = ".";
					break;
				case R.id.btnConnect:
					bOK = true;
					break;
				}
				
				if(bOK)
				{
					// Only the focused field is checked for emptiness before connecting.
					if(curInput.getText().length()==0)
					{
						AlertDialog dialog = new AlertDialog.Builder(getParent()).create();
						dialog.setTitle(getString(R.string.app_name));
						dialog.setMessage(getString(R.string.connection_grid_alert_null));
						dialog.setButton(getString(R.string.viewconnection_btn_ok), new DialogInterface.OnClickListener()
						{
					        public void onClick(DialogInterface dialog, int which)
					        {
					        	return;
					        }
						});
						dialog.show();
					}
					else
					{
				    	Message msg = new Message();
						msg.obj = aiwi.HandlerType.MSG_CLICK_MANU_CONNECT;
						handler.sendMessage(msg);
						
						m_dlgManuConnection.hide();
						// hide() does not fire the cancel listener, so the shown flag is cleared
						// here by hand.
						m_clsGlobalInfo.IsShowAdvSetting = false;
					}
				}
				else if(curInput != null)
				{
					  if(isBack)
					  {
						  String strVal = curInput.getText().toString();
						  if(strVal.length() > 0)
						  {
							   strVal = strVal.substring(0, strVal.length() - 1);
							   curInput.setText(strVal);
						  }
					  }
					  else if(sChar.length()==1)
					  {
						  curInput.setText(curInput.getText().toString()+sChar);
					  }
				}
			}
		});  
    }
    
    
    /**
     * Builds the PIN in m_sCurPinCode and copies it into txtInputPinCode, which fires the
     * four-character watcher; "enter" clicks the dialog's OK button, and tags that are not digits
     * are ignored.
     */
    private void setUpCalcNumKey(int id, View curView) 
    {

    	ImageButton b = (ImageButton) curView.findViewById(id);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String key = v.getTag().toString();

				key = key.trim();
				if (key.equals("back")) {
					if (m_sCurPinCode.length() == 0)
						return;

					m_sCurPinCode = m_sCurPinCode
							.substring(0, m_sCurPinCode.length() - 1);

					txtInputPinCode.setText(m_sCurPinCode);

				} else if (key.equals("enter")) {
					Button btnOK = m_dlgPinCodeError
							.getButton(DialogInterface.BUTTON_POSITIVE);
					if (btnOK != null)
						btnOK.performClick();
				} else {
					//only digit keys are appended
					try {
						Integer.parseInt(key);
					} catch (Exception e) {
						return;
					}

					m_sCurPinCode += key;

					txtInputPinCode.setText(m_sCurPinCode);
				}
			}
		});
    }
    
    /**
     * Starts a fresh PIN entry each time the dialog opens for a rejected device.
     */
    private void ShowPinCodeError(String sShowMsg)
    {
    	m_sCurPinCode = "";
    	
    	lblPinCodeErrorDeviceName.setText(sShowMsg);
    	
    	m_dlgPinCodeError.show();
    }
    
    /**
     * Only CONNECTION_STATUS messages are handled, with msg.what as the status. After the switch,
     * InfoNotify is told the status unless it was a PIN error or a recovery request. The slot's
     * status is then updated if a case set iStatus, and the list is refreshed without auto-connect
     * when asked.
     */
    private void handleConnectionStatusMessage(Message msg, int iPlayerIndex) {
    	aiwi.OBSERVER_STATUS_TYPE type = (aiwi.OBSERVER_STATUS_TYPE) msg.obj;
		int iConnectionStatus = msg.what;
		
		boolean bNotifyMessage = true;
		int iStatus = -1;
		boolean bRefreshDevice = false;
		switch( type ) {
			case CONNECTION_STATUS : {
				// Socket failure: the progress dialog closes, and the warning with
				// GlobalInfo.ConnectErrorMsg appears only outside recovery.
				if (iConnectionStatus == aiwi.CONNECTION_STATUS.ICS_SOCKET_CREATE_FAILED.getIndex()) {
					Log.i("AIWI", "ViewConnection::ICS_SOCKET_CREATE_FAILED");
					iStatus = aiwi.CONNECTION_STATUS.ICS_SOCKET_CREATE_FAILED.getIndex();
					
					m_pdConnect.dismiss();
					
					if( !m_bRecovering ) {
						ShowMessage(getString(R.string.viewconnection_warning), getString(R.string.viewconnection_connect_failed_msg) + m_clsGlobalInfo.ConnectErrorMsg);
					}
					
					Log.i("AIWI", "ViewConnection::ICS_SOCKET_CREATE_FAILED:show failed Message, iStatus = "+iStatus);
				} else if (iConnectionStatus != aiwi.CONNECTION_STATUS.ICS_CONNECTING.getIndex()) {
					// Only mobile and joystick devices are recovered; other device types return
					// here with no notification. A recovering slot is added to the list, the
					// dialog is shown, and the loop restarts after 1000 ms.
					if( iConnectionStatus == aiwi.CONNECTION_STATUS.ICS_RECOVERING.getIndex() ) {
						//currently only support keyejoypad recover and mobile recover
						PlayerInfo clsPlayerInfo = aiwi.GetPlayerByIndex(iPlayerIndex, m_clsGlobalInfo);
						if( clsPlayerInfo != null &&
							aiwi.DEVICE_INDEX.MOBILE.getIndex() != clsPlayerInfo.clsIDevicePlayer.GetDeviceIndex() &&
							aiwi.DEVICE_INDEX.KYE_JOYSTICK.getIndex() != clsPlayerInfo.clsIDevicePlayer.GetDeviceIndex() ) {
							return;
						}
						
						Log.i("AIWI", "ViewConnection::ICS_RECOVERING:iPlayerIndex = "+iPlayerIndex);
						
						if( clsPlayerInfo != null ) {
							iStatus = aiwi.CONNECTION_STATUS.ICS_RECOVERING.getIndex();
						}
						
						Add2PlayerArray(iPlayerIndex);
						m_dlgRecover.show();
						m_iCurRecoveringCount = 0;
						handlerRecover.removeCallbacks(runnableRecover);
						handlerRecover.postDelayed(runnableRecover, 1000);
						
						bRefreshDevice = true;
					} else if( aiwi.IsConnectFailed(iConnectionStatus) ) {
						if(m_bPincodeError)
						{
							m_bPincodeError = false;
						}
						else
							iStatus = aiwi.CONNECTION_STATUS.ICS_DISCONNECTED.getIndex();
						Log.i("AIWI", "DisConnect OK");
						m_pdConnect.dismiss();
						
						bRefreshDevice = true;
					} else if( aiwi.IsConnected(iConnectionStatus) ) {
						m_bDoFindDevice = false;
						Log.i("AIWI", "Connect OK");
						
						SaveConnectedData(iPlayerIndex);
						
						iStatus = aiwi.CONNECTION_STATUS.ICS_CONNECTED.getIndex();
						
						PlayerInfo clsPlayerInfo = aiwi.GetPlayerByIndex(iPlayerIndex, m_clsGlobalInfo);
						if( clsPlayerInfo != null ) {
							if( clsPlayerInfo.clsIDevicePlayer.GetDeviceIndex() == aiwi.DEVICE_INDEX.MOBILE.getIndex() ||
									clsPlayerInfo.clsIDevicePlayer.GetDeviceIndex() == aiwi.DEVICE_INDEX.KYE_JOYSTICK.getIndex()) {
								RemoveFromPlayerArray(iPlayerIndex);
								
								if( m_aryRevocerPlayerIndex.size() <= 0 ) {
									m_dlgRecover.dismiss();
									m_bRecovering = false;

									m_iCurRecoveringCount = 0;
									handlerRecover.removeCallbacks(runnableRecover);
								}
							}
							
		            		aiwi.RegisterDevice(clsPlayerInfo);
						}
						
						if( aiwi.GetIsLoadModuleOfPlayer(iPlayerIndex, m_clsGlobalInfo) ) {
							clsPlayerInfo = aiwi.GetPlayerByIndex(iPlayerIndex, m_clsGlobalInfo);
							if( clsPlayerInfo != null ) {
								if(clsPlayerInfo.clsIDevicePlayer != null)
									clsPlayerInfo.clsIDevicePlayer.SendGameView(m_clsGlobalInfo.GameID, null, false);
							}
						}
						m_pdConnect.dismiss();
						
						bRefreshDevice = true;
					} else if( iConnectionStatus == aiwi.CONNECTION_STATUS.Msg_Connect_PIN_CODE_ERROR.getIndex() ) {
						bNotifyMessage = false;
						m_bPincodeError = true;
						iStatus = aiwi.CONNECTION_STATUS.ICS_PINCODERROR.getIndex();
						
						m_pdConnect.dismiss();
						
						txtInputPinCode.setText("");
						
						String sShowMsg = getString(R.string.dlg_input_pincode_devicename);
						PlayerInfo clsPlayerInfo = aiwi.GetPlayerByIndex(iPlayerIndex, m_clsGlobalInfo);
						if( clsPlayerInfo != null ) {
							if(clsPlayerInfo.PlayerDevInfo!=null) {
								sShowMsg = sShowMsg.replace("%1", clsPlayerInfo.PlayerDevInfo.DevInfo.Phoneinfo.devname);
								
								if( clsPlayerInfo.PlayerDevInfo.DevInfo.Phoneinfo.os.toLowerCase().equals("iphone os") ||
									clsPlayerInfo.PlayerDevInfo.DevInfo.Phoneinfo.vender.toLowerCase().equals("apple") ||
									clsPlayerInfo.PlayerDevInfo.DevInfo.Phoneinfo.phonemodel.toLowerCase().equals("iphone") )
								{
									//IOS
									m_imgDevice.setImageResource(R.drawable.img_iph_pin);
								} else {
									//ANDROID
									m_imgDevice.setImageResource(R.drawable.img_and_pin);
								}
								
								if(m_clsGlobalInfo.ContextViewGameDetail==null) {
									m_iPlayerIndexOfPinError = iPlayerIndex;
									ShowPinCodeError(sShowMsg);
								}
							} else {
								return;
							}
						} else {
							return;
						}
					} else if( iConnectionStatus == aiwi.CONNECTION_STATUS.MSG_RECOVERING_CONNECTION.getIndex() ) {
						bNotifyMessage = false;
						// While set, connect attempts show no progress dialog and socket failures
						// show no warning. It is cleared when no recovering player is left and
						// when runnableRecover gives up.
						m_bRecovering = true;
						Log.i("AIWI", "MSG_RECOVERING_CONNECTION...");

						PlayerInfo clsPlayerInfo = aiwi.GetPlayerByIndex(iPlayerIndex, m_clsGlobalInfo);
						if( clsPlayerInfo == null ) {
							Log.i("AIWI", "MSG_RECOVERING_CONNECTION : clsPlayerInfo == null --> skip recovering");
							return;
						}
						if(clsPlayerInfo.PlayerDevInfo == null) {
							Log.i("AIWI", "MSG_RECOVERING_CONNECTION : clsPlayerInfo.PlayerDevInfo == null --> skip recovering");
							return;
						}
						
						clsPlayerInfo.clsIDevicePlayer.Connect(clsPlayerInfo.PlayerDevInfo.DevInfo.IP, clsPlayerInfo.PlayerDevInfo.DevInfo.Port, clsPlayerInfo.PlayerDevInfo.iPinCode);
					}
				}
				break;
			}
			default:
				break;
		}

		if( bNotifyMessage ) {
			InfoNotify.getInstance().SetConnectionStatus(iPlayerIndex, iConnectionStatus);
		}
		
		if( iStatus >= 0 ) {
			UpdatePlayerStatus(iPlayerIndex, iStatus);
		}
		//refresh auto connect/device list
		if( bRefreshDevice ) {
			// Refreshes without auto-connect, so a status change cannot start a new connect by
			// itself.
			ReflashHost(false);
		}
		Log.i("AIWI", "GetCountOfPlayerConnected = "+aiwi.GetCountOfPlayerConnected(m_clsGlobalInfo));
    }
    
    /**
     * A slot without device info counts as not connected, whatever its status field holds.
     */
    private boolean IsPlayerConnected( PlayerInfo PlayerThis ) {
    	boolean bRtn = false;
		if(PlayerThis==null) {
			return bRtn;
		}
		if(PlayerThis.PlayerDevInfo == null) {
			return bRtn;
		}
		bRtn = aiwi.IsConnected(PlayerThis.ConnectionStatus);
		return bRtn;
    }
	
    /**
     * A connected device is disconnected before the slot gets a new one; if the factory returns
     * null, the slot keeps its old device.
     */
    private void AssignPlayerIDevice(PlayerInfo clsPlayerInfo, int iDeviceType)
    {
    	if( clsPlayerInfo != null ) 
    	{
    		Log.i("AIWI", "AssignPlayerIDevice : clsPlayerInfo.PlayerIndex = "+clsPlayerInfo.PlayerIndex);
    		
    		if( clsPlayerInfo.clsIDevicePlayer != null && IsPlayerConnected(clsPlayerInfo) ) {
    			clsPlayerInfo.clsIDevicePlayer.DisConnect();
    		}
    		
			IDevice clsIDevice = m_clsFactoryDevice.createDevice( clsPlayerInfo.PlayerIndex, iDeviceType);
			if( clsIDevice == null ) {
				Log.e("AIWI", "ViewConnection::AssignPlayerIDevice:clsIDevice == null" );
			} else {
				clsPlayerInfo.clsIDevicePlayer = clsIDevice;
			}
    	}
    }
    
    /**
     * Iterates from the end so removals do not shift entries still to be visited; only entries
     * bound to a connected or connecting slot survive.
     */
    private void RemoveDisconnectedDevice(){
    	
    	for(int i=m_ltPlayerDeviceInfo.size()-1;i>=0;i--) {
    		PlayerDeviceInfo clsPlayerDeviceInfo = m_ltPlayerDeviceInfo.get(i);
    		PlayerInfo clsPlayerInfo = aiwi.GetPlayerByDevice(m_clsGlobalInfo, clsPlayerDeviceInfo);
    		if( null == clsPlayerInfo) {
    			Log.d("AIWI", "Remove device(clsPlayerInfo == null) : "+ m_ltPlayerDeviceInfo.get(i).DevInfo.IP);
    			m_ltPlayerDeviceInfo.remove(i);
    			continue;
    		}
    		
    		if( aiwi.IsPlayerConnectedOrConnecting(clsPlayerInfo) == false ) {
    			Log.d("AIWI", "Remove device(DisConnected) : "+ m_ltPlayerDeviceInfo.get(i).DevInfo.IP+
    							" , PlayerIndex = "+clsPlayerInfo.PlayerIndex+" , Connection = "+clsPlayerInfo.ConnectionStatus);
    			m_ltPlayerDeviceInfo.remove(i);
    			continue;
    		}
    	}
    }
     
    public void onResultActivity() 
	{ 
		System.out.println("ViewConnection onResultActivity");
	}
	
	/**
	 * Adds each connected slot's device info whose IP is not listed yet (an empty IP is skipped),
	 * then sets the adapter again so the gallery redraws.
	 */
	private void ShowDevices() {
		for(int i=0;i<m_clsGlobalInfo.aryPlayerInfo.size();i++) {
			PlayerInfo clsPlayerInfo = m_clsGlobalInfo.aryPlayerInfo.get(i);
			if( aiwi.IsPlayerConnected(clsPlayerInfo) && clsPlayerInfo.PlayerDevInfo != null
					&& clsPlayerInfo.PlayerDevInfo.DevInfo != null ) {
				boolean bFind = false;
				for(int j=0;j<m_ltPlayerDeviceInfo.size();j++) {
					PlayerDeviceInfo clsPlayerDeviceInfo = m_ltPlayerDeviceInfo.get(j);
					if(clsPlayerDeviceInfo != null && clsPlayerDeviceInfo.DevInfo != null
							&& clsPlayerInfo.PlayerDevInfo.DevInfo.IP.equals(clsPlayerDeviceInfo.DevInfo.IP)) {
						bFind = true;
					}
				}
				if( bFind == false ) {
					if(clsPlayerInfo.PlayerDevInfo.DevInfo.IP.equals("")) {
						Log.d("AIWI", "Null IP");
						continue;
					}
					m_ltPlayerDeviceInfo.add(clsPlayerInfo.PlayerDevInfo);
				}
			}
		}
		
		m_clsConnectionGalleryAdapter.m_PlayerDeviceInfos = m_ltPlayerDeviceInfo;
		m_glView.setAdapter(m_clsConnectionGalleryAdapter);
	}

	
	/**
	 * State of one player slot: its index, the bound device info, the IDevice used to talk to it,
	 * its connection status code, and whether a game module is loaded.
	 */
	public class PlayerInfo {
		public int PlayerIndex = 0;
		public PlayerDeviceInfo PlayerDevInfo = null;
		public IDevice clsIDevicePlayer = null;
		public int ConnectionStatus = aiwi.CONNECTION_STATUS.ICS_DISCONNECTED.getIndex();
		public boolean IsLoadModule = false;
		
		PlayerInfo(int iPlayerIndex) {
			PlayerIndex = iPlayerIndex;
		}
	}
	
	protected class ConnectInfo
	{
		String ip = "";
		int port = 0;
		int pin = 0;
	}
	
	
    /**
     * Writes the status field directly, so the disconnected state is not reported through
     * aiwi.SetPlayerConnectionStatus.
     */
    private void ChangeStatusFromRecover2DisConnected()
    {
    	PlayerInfo clsPlayerInfo = null;
    	for(int i=0;i<m_clsGlobalInfo.aryPlayerInfo.size();i++) 
		{
			clsPlayerInfo = m_clsGlobalInfo.aryPlayerInfo.get(i);
			if(clsPlayerInfo==null) {
				continue;
			}
			if( clsPlayerInfo.ConnectionStatus == aiwi.CONNECTION_STATUS.ICS_RECOVERING.getIndex() ) {
				clsPlayerInfo.ConnectionStatus = aiwi.CONNECTION_STATUS.ICS_DISCONNECTED.getIndex();
			}
		}
    }
    
    private void Add2PlayerArray(int iPlayerIndex)
    {
    	if( m_aryRevocerPlayerIndex.contains(iPlayerIndex) == false ) {
    		m_aryRevocerPlayerIndex.add(iPlayerIndex);
    	}
    }
    
    /**
     * Walks backwards and removes every occurrence; the Integer element is unboxed for the ==
     * comparison.
     */
    private void RemoveFromPlayerArray(int iPlayerIndex)
    {
    	for(int i=m_aryRevocerPlayerIndex.size()-1;i>=0;i--) {
    		if( m_aryRevocerPlayerIndex.get(i) == iPlayerIndex ) {
    			m_aryRevocerPlayerIndex.remove(i);
    		}
    	}
    }
    
    /**
     * True for an empty recovery list.
     */
    private boolean IsAllRecoverPlayerConnected() {
    	boolean bRtn = true;
    	for(int i=0;i<m_aryRevocerPlayerIndex.size();i++) {
    		int iPlayerIndex = m_aryRevocerPlayerIndex.get(i);
    		if( aiwi.IsPlayerConnectedByIndex(iPlayerIndex, m_clsGlobalInfo ) == false ) {
    			bRtn = false;
    			break;
    		}
    	}
    	return bRtn;
    }

    public int getDeviceCount()
    {
    	return m_ltPlayerDeviceInfo.size();
    }

    /**
     * Whatever is selected, up-navigation from the item, its parent and the gallery leads to
     * btnMyDevice.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
    {
    	if(view!=null) {
    		view.setNextFocusUpId(R.id.btnMyDevice);
    		View vPar = (View) view.getParent();
    		if(vPar!=null)
    			vPar.setNextFocusUpId(R.id.btnMyDevice);
    		if(parent!=null)
    			parent.setNextFocusUpId(R.id.btnMyDevice);
    	}
    }
	
	public void onNothingSelected(AdapterView<?> parent) {
	}
}

/*
 * Runs the account screen inside a tab group. It signs the user in by typed ID and password, by
 * credentials saved in an encrypted local file, as a guest, or through a platform account chosen
 * by aiwi.OEM_CODE. It then uses the server's key-value reply to rebuild the shared game list with
 * prices, trial or full permission and visibility, and writes the list back to disk. Network calls
 * report back through the Handlers handlerLogin and handlerBuyGame; handlerLogin also receives
 * logout, relogin and buy requests posted through GlobalInfo. Purchases go through BuyGameMain,
 * which checks login and balance, may detour through Recharge, and resumes with m_sBuyGameID once
 * a recharge result arrives. UserData and the game list live in GlobalInfo, so changes made here
 * are visible to any code that reads GlobalInfo.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galterex.aiwi.AsyncTask.DownloadGameZoneInfoTask;
import com.galterex.aiwi.AsyncTask.TCLDownloadGameZoneInfoTask;
import com.galterex.aiwi.HttpDownload.HTTPLogin;
import com.galterex.aiwi.R;
import com.galterex.aiwi.UI.data.GameGalleryItem;
import com.galterex.aiwi.UI.data.GameItem;
import com.galterex.aiwi.UI.data.SetupData;
import com.galterex.aiwi.UI.data.UserData;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.file.FileManager;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;
import com.galterex.aiwi.security.AIWISecurity;
import com.lanvezo.ott.framework.BesTVServicesMgr;
import com.lanvezo.ott.framework.IBesTVServicesConnListener;
import com.lanvezo.ott.framework.services.UserService;
import com.konka.passport.service.AppRemoteCall;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import tv.huan.sdk.auth.HuanUserAuth;
import tv.huan.sdk.auth.UserAuth;
import tv.huan.sdk.pay.Billing;
import tv.huan.sdk.pay.BillingData;
import tv.huan.sdk.pay.QueryBillingState;

public class ViewUserAccount extends Activity  {

	/**
	 * Shared HTTP client from HTTPLogin.getInstance(). Every login, register, guest login and
	 * purchase request is given one of this class's Handlers for the reply.
	 */
	HTTPLogin m_clsHTTPLogin = null;
	/**
	 * Key-value view of the latest login reply. ParseLoginUserData clears and refills it, and
	 * handlerLogin and ChangeGamePermissionByLoginResult read from it, so it only reflects the
	 * most recent response.
	 */
	SetupData m_RegData = new SetupData();
	/**
	 * Process-wide singleton set in onCreate. It holds the shared UserData, the game list and the
	 * published handlerLogin.
	 */
	GlobalInfo m_clsGlobalInfo = null;
	int INTENT_INSTALL_APK_CODE = 200;
	boolean m_bClickLogin = false;//用于区分是按钮激活的注册登录还是自动登录
	/**
	 * Product IDs compared with the appid of a recharge result in HandleKonkaAppStoreResult: a
	 * match on the 3000 one credits 3000 money, a match on the 1000 one credits 1000. Recharge
	 * only requests the 1000 one.
	 */
	String APPID_AIWI_MONEY_3000 = "YOUR_KONKA_APPID_3000";//AIWI money
	String APPID_AIWI_MONEY_1000 = "YOUR_KONKA_APPID_1000";
	GameGalleryAdapter m_clsGameGalleryAdapter = null;
	GameGalleryItem m_clsGameGalleryItem = null;
	/**
	 * Becomes the same object as m_clsGlobalInfo.clsUserData in onCreate, so edits to money, IDs
	 * or the login flag here change the shared copy.
	 */
	UserData m_clsUserData = null;
	EditText m_txtPassword = null;
	CheckBox m_chkAutoLogin = null;
	/**
	 * Mirror of the AutoLogin preference, read in onCreate and written whenever the check box is
	 * clicked. Only OEM codes other than "033" and "028" depend on it for auto login.
	 */
	boolean m_bAutoLogin = false;
	
	/**
	 * Codes looked for in a failed reply by ShowErrorMessageByContent. Each maps to its own string
	 * resource; they are tested in ascending order and case-insensitively.
	 */
	String ERROR_249="ErrorCode=249";
	String ERROR_250="ErrorCode=250";
	String ERROR_251="ErrorCode=251";
	String ERROR_252="ErrorCode=252";
	String ERROR_253="ErrorCode=253";
	String ERROR_254="ErrorCode=254";
	String ERROR_255="ErrorCode=255";
	String ERROR_256="ErrorCode=256";
	String ERROR_257="ErrorCode=257";
	String ERROR_258="ErrorCode=258";
	String ERROR_259="ErrorCode=259";
	String ERROR_260="ErrorCode=260";
	String ERROR_261="ErrorCode=261";
	
	/**
	 * Marker searched case-insensitively in purchase and serial replies; a reply without it counts
	 * as a failure. Both keywords hold the same text.
	 */
	String MODIFY_SERIAL_SUCCESS_KEYWORD = "Success=Y";
	String MODIFY_BUYGAME_SUCCESS_KEYWORD = "Success=Y";
	/**
	 * Prefix of the balance in a reply. Everything after it, up to the end of the reply, is parsed
	 * as the new balance, e.g. "...AiwiMoney=1500" gives 1500.
	 */
	String AIWI_MONEY = "AiwiMoney=";
	
	
	/**
	 * Dialog that handlerSerial shows again, with its error label visible, when a reply lacks the
	 * success marker.
	 */
	AlertDialog m_dlgSerial = null;
	/**
	 * Created lazily by BuyThisGame with the first context it is given, then reused. Both purchase
	 * handlers dismiss it as soon as a reply arrives.
	 */
	ProgressDialog m_pdProcessing = null;
	/**
	 * ID of the game being bought. It is kept so BuyGameMain can resume this purchase after a
	 * recharge completes or when a failed purchase is retried.
	 */
	String m_sBuyGameID = "";

	/**
	 * Only set in the "032" branch of onCreate.
	 */
	private BesTVServicesMgr mMgrBesTV = null;
	private UserService user = null;
	/**
	 * Remote interface from the service bound in the "033" branch. m_sKonkaUserID holds the ID it
	 * returned, and that ID replaces the server's user ID elsewhere in this class.
	 */
	private AppRemoteCall m_appKonka = null;
	private String m_sKonkaUserID = "";
	
	//for TCL
	private UserAuth m_TclUserAuth;
	/**
	 * ID from HuanUserAuth in the "028" branch; it replaces the server user ID the same way
	 * m_sKonkaUserID does. m_sTCLDeviceNum is the prefix of the order number built in Recharge.
	 */
	private String m_sTCLUserID="";
	private String m_sTCLDeviceNum = "";
	/**
	 * Order number of the last "028" recharge; QueryBillingStateTimer polls the state of this
	 * order.
	 */
	private String appSerialNo = "";
	/**
	 * Number of polls run by QueryBillingStateTimer. Some order states stop polling when it equals
	 * 60.
	 */
	private int iTimerCount = 0;
	Timer m_timer = null;
	/**
	 * Poll period in milliseconds. With the 100 ms start delay, the 60th poll comes 100 ms + 59 ×
	 * 30 s, about 29.5 minutes, after the timer starts.
	 */
	private final long m_timerPeriod = 30000;
	/**
	 * Builds the screen, publishes handlerLogin, then starts the first login according to
	 * aiwi.OEM_CODE. Most codes read the saved file right away, "028" reads the device account
	 * first, "032" waits for its service to connect, and "033" waits for a bound service and also
	 * listens for recharge results.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		LinearLayout GeneralLayout = (LinearLayout)findViewById(R.id.GeneralLayout);
		LinearLayout SPLayout = (LinearLayout)findViewById(R.id.SPLayout);
		
		// Codes "033" and "028" hide the ID/password form and show the SPLayout panel instead.
		if(aiwi.OEM_CODE.equals("033")||aiwi.OEM_CODE.equals("028"))
		{
			GeneralLayout.setVisibility(View.GONE);
			SPLayout.setVisibility(View.VISIBLE);
			
			TextView txtLayoutdesc = (TextView)findViewById(R.id.SPLayout_desc);
			txtLayoutdesc.setText(getString(R.string.viewuseraccount_txt_konka_desc));
		}
		// For "028" this runs after the block above, so its description text replaces the one set
		// there.
		if(aiwi.OEM_CODE.equals("028"))
		{
			GeneralLayout.setVisibility(View.GONE);
			SPLayout.setVisibility(View.VISIBLE);
			
			TextView txtLayoutdesc = (TextView)findViewById(R.id.SPLayout_desc);
			txtLayoutdesc.setText(getString(R.string.viewuseraccount_txt_tcl_desc));
		}
		
		
		
		
		m_clsGlobalInfo = GlobalInfo.getInstance();
		// UserData is created once and then shared. handlerLogin is published so other code,
		// including QueryBillingStateTimer, can post Logout, ReLogin or BuyGame messages to this
		// screen.
		if(m_clsGlobalInfo.clsUserData == null)
			m_clsGlobalInfo.clsUserData = new UserData();
		m_clsGlobalInfo.handlerLogin = handlerLogin;
		m_clsUserData = m_clsGlobalInfo.clsUserData;
		
		m_bAutoLogin = aiwi.GetBooleanPreferences(this, aiwi.Properties.AutoLogin);
		
		ImageButton btnLogin = (ImageButton)this.findViewById(R.id.btnLogin);
		ImageButton btnNewUser = (ImageButton)this.findViewById(R.id.btnNewUser);
		ImageButton btnKonkaLogin = (ImageButton)this.findViewById(R.id.btnKonkaLogin);
		
		ImageButton btnLoginLater = (ImageButton)this.findViewById(R.id.btnLoginLater);
		m_clsHTTPLogin = HTTPLogin.getInstance();
		
		m_txtPassword = (EditText)findViewById(R.id.txtPassword);
		// The password starts masked; chkShowPassword removes or restores this transformation.
		m_txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		//仅以下两个输入的文字焦点时唤醒输入法界面
		m_txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
             @Override 
             public void onFocusChange(View v, boolean hasFocus) { 
                  EditTextFocus(v, hasFocus); 
             } 
        }); 
		
		// A view keeps only one focus listener, so this listener and the password one above are
		// replaced by the listeners set just below. Every one of them forces the soft keyboard up
		// when focus is gained.
		EditText txtID = (EditText)findViewById(R.id.txtID);
		txtID.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
            @Override 
            public void onFocusChange(View v, boolean hasFocus) { 
                 EditTextFocus(v, hasFocus); 
            } 
		});	
		
		txtID.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
            @Override 
            public void onFocusChange(View v, boolean hasFocus) { 
                 if( hasFocus ) 
                 { 
                      InputMethodManager imm = (InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE); 
                      imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);  
                 } 
            } 
       }); 

		m_txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
            @Override 
            public void onFocusChange(View v, boolean hasFocus) { 
                 if( hasFocus ) 
                 { 
                      InputMethodManager imm = (InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE); 
                      imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);  
                 } 
            } 
       }); 
		
		
		

		// Login and register both need a non-empty ID and password. They set m_bClickLogin so that
		// handlerLogin reports failures in lblMessage instead of switching tabs.
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditText txtID = (EditText)findViewById(R.id.txtID);
				TextView lblMessage = (TextView)findViewById(R.id.lblMessage);
				String sID = txtID.getText().toString();
				String sPassword = m_txtPassword.getText().toString();
				lblMessage.setText("");
				if(sID.length()>0&&sPassword.length()>0)
				{
					m_bClickLogin = true;
					lblMessage.setText(getString(R.string.viewuseraccount_logining));
					m_clsHTTPLogin.LoginUser(sID,sPassword,handlerLogin);
				}
				else
				{
					lblMessage.setText(getString(R.string.viewuseraccount_id_password_empty));
				}
			}
			
		});
		
		
		
		btnNewUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EditText txtID = (EditText)findViewById(R.id.txtID);
				TextView lblMessage = (TextView)findViewById(R.id.lblMessage);
				String sID = txtID.getText().toString();
				String sPassword = m_txtPassword.getText().toString();
				lblMessage.setText("");
				if(sID.length()>0&&sPassword.length()>0)
				{
					Log.i("AIWI","ID : "+sID);
					m_bClickLogin = true;
					lblMessage.setText(getString(R.string.viewuseraccount_registering));
					m_clsHTTPLogin.RegisterUser(sID,sPassword,handlerLogin);
				}
				else
				{
					lblMessage.setText(getString(R.string.viewuseraccount_id_password_empty));
				}
			}
			
		});
		
		btnKonkaLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This button only calls aiwi.killAIWI(); it sends no login request.
				aiwi.killAIWI();
			}
			
		});
		
		btnLoginLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shows the game zone tab without changing the current session.
				main.mainGroup.Switch2GameZone();
			}
			
		});

		final CheckBox chkShowPassword = (CheckBox)findViewById(R.id.chkShowPassword);
		chkShowPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				boolean bCheck = chkShowPassword.isChecked();
				if(bCheck)
				{
					m_txtPassword.setTransformationMethod(null);
				}
				else
				{
					m_txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				
			}
			
		});
		
		m_chkAutoLogin = (CheckBox)findViewById(R.id.chkAutoLogin);
		m_chkAutoLogin.setChecked(m_bAutoLogin);
		m_chkAutoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The choice is saved at once, so it applies at the next start even if no login
				// happens now.
				m_bAutoLogin = m_chkAutoLogin.isChecked();
				aiwi.SaveBooleanPreferences(ViewUserAccount.this,aiwi.Properties.AutoLogin,m_bAutoLogin);
			}
		});
		
				// Falls back to the built-in game list when nothing has filled the shared one yet,
				// so the later merge in handlerLogin has a list to work on.
				if(m_clsGlobalInfo.m_lstAllGame == null)
				{
					m_clsGlobalInfo.m_lstAllGame = aiwi.getDefaultAllGameItem(this);
				}
				
		//////登录自动登录
		if(aiwi.OEM_CODE.equals("033")||aiwi.OEM_CODE.equals("028"))
		{
			
		}
		else
		{
			// For every other OEM code the saved file decides between an auto login (return 1) and
			// a guest login (return 2).
			this.ReadLocalFile2GlobalVarThenAutoLogin();
		}
		
		
		// Asks the game gallery to refresh from the current game list.
		aiwi.SendMsgUpdateDataGameGallery();
		Log.i("AIWI","ViewUserAccount::onCreate , OEM = "+aiwi.OEM_CODE);
		
		//for TCL
		if(aiwi.OEM_CODE.equals("028"))
		{
			// The device account ID decides the login. A null, empty or "000" ID starts a guest
			// login, shows the account tab and returns from onCreate early.
			m_TclUserAuth = HuanUserAuth.getdevicesinfo(getApplicationContext(), null);
			
			String sTCLUserID = m_TclUserAuth.getHuanId();
			
			Log.i("AIWI","ViewUserAccount::OnCreate: sTCLUserID = "+sTCLUserID);
			
			m_sTCLDeviceNum = m_TclUserAuth.getDeviceNum();
			Log.i("AIWI","ViewUserAccount::OnCreate: sTCLdnum = "+m_sTCLDeviceNum);
			
			if(sTCLUserID == null)
			{
				m_clsHTTPLogin.LoginGuest(handlerLogin);
				Log.i("AIWI","connTCL::onServiceConnected: sTCLUserID == null");
				main.mainGroup.Switch2Account();
				return;
			}
			if(sTCLUserID.length()<=0)
			{
				m_clsHTTPLogin.LoginGuest(handlerLogin);
				Log.i("AIWI","connTCL::onServiceConnected: sTCLUserID <= 0");
				main.mainGroup.Switch2Account();
				return;
			}
			if(sTCLUserID.equals("000"))
			{
				m_clsHTTPLogin.LoginGuest(handlerLogin);
				Log.i("AIWI","connTCL::onServiceConnected: sTCLUserID = 000");
				main.mainGroup.Switch2Account();
				return;
			}
			
			// Stored before the file is read so that ReadLocalFile2GlobalVarThenAutoLogin
			// overrides any saved ID with this one.
			m_sTCLUserID = sTCLUserID;
			m_clsUserData.UserID = sTCLUserID;
			int iLoginResult = this.ReadLocalFile2GlobalVarThenAutoLogin();
			if(iLoginResult != 1)//未能用本地保存的数据自动登录
			{
				// Without usable saved credentials, the device ID is sent as both user ID and
				// password.
				m_clsHTTPLogin.LoginUser(sTCLUserID,sTCLUserID, handlerLogin);
			}
		}
		
		
		if(aiwi.OEM_CODE.equals("032"))
		{
			Log.i("AIWI","ViewUserAccount:BesTVServicesMgr.getInstance");
			mMgrBesTV = BesTVServicesMgr.getInstance(getApplicationContext());
			// On connection, MachineID is taken from the service. Login is then retried with
			// whatever ReadLocalFile2GlobalVarThenAutoLogin loaded earlier in onCreate, or made as
			// a guest if the ID or password is empty.
			mMgrBesTV.connect(new IBesTVServicesConnListener() {
				public void onBesTVServicesConnected(BesTVServicesMgr client) {
					Log.i("AIWI","ViewUserAccount::onBesTVServicesConnected");
					user = mMgrBesTV.getUserService();
					Log.d("AIWI","ViewUserAccount::onBesTVServicesConnected, userid = " + user.getUserID() + ", usergroup=" + user.getUserGroup());
					m_clsUserData.MachineID = user.getUserID();
					if(m_clsUserData.UserID.length()>0 && m_clsUserData.Password.length()>0)
					{
						m_clsHTTPLogin.LoginUser(m_clsUserData.UserID,m_clsUserData.Password,handlerLogin);
					}
					else
					{
						m_clsHTTPLogin.LoginGuest(handlerLogin);
					}
				}
			});
		}
		
		
		//for Konka
		if(aiwi.OEM_CODE.equals("033"))
		{
			ServiceConnection connKonka = new ServiceConnection() {
				
				@Override
				public synchronized void onServiceConnected(ComponentName name, IBinder service) {
					// Same null and empty checks as the "028" branch, with the passport ID used as
					// the password when nothing was saved. A RemoteException is only printed, and
					// then no login request is sent from here.
					m_appKonka = AppRemoteCall.Stub.asInterface(service);
					m_sKonkaUserID = "";
					try {
						String sUserID = m_appKonka.GetPassportId();
						Log.i("AIWI","konka UserID = "+ sUserID);
						if(sUserID == null)
						{
							m_clsHTTPLogin.LoginGuest(handlerLogin);
							Log.i("AIWI","connKonka::onServiceConnected: sUserID == null");
							main.mainGroup.Switch2Account();
							return;
						}
						if(sUserID.length()<=0)
						{
							m_clsHTTPLogin.LoginGuest(handlerLogin);
							Log.i("AIWI","connKonka::onServiceConnected: sUserID <= 0");
							main.mainGroup.Switch2Account();
							return;
						}
						
						// Set before the file is read so that the saved ID is overridden with this
						// passport ID.
						m_sKonkaUserID = sUserID;
						m_clsUserData.UserID = sUserID;
						int iLoginResult = ReadLocalFile2GlobalVarThenAutoLogin();
						if(iLoginResult != 1)//未能用本地保存的数据自动登录
						{
							m_clsHTTPLogin.LoginUser(sUserID,sUserID, handlerLogin);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onServiceDisconnected(ComponentName name) {
				}
			};
			
			Intent intentKonka = new Intent();
	        intentKonka.setAction("com.konka.passport.service.APPREMOTECALL_SERVICE");
	        // The binding here and the receiver below are made on the application context, so they
	        // are tied to the application rather than to this activity.
	        getApplicationContext().bindService(intentKonka, connKonka, Context.BIND_AUTO_CREATE);
	        
	        
	        BroadcastReceiver brKonka = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context arg0, Intent i) {
					// Results arrive as a broadcast whose action is this app's package name, with
					// XML in the RESULTXML extra. A recognised credit resumes the pending
					// purchase, and then the user info page is opened.
					if(i.getAction().equals(aiwi.GetAIWIPackageName(ViewUserAccount.this)))
					{
						String result = i.getExtras().getString("RESULTXML");
						if (result == null) 
			            {
			                Log.d("AIWI","brKonka::onReceive result == null");
			            }
			            else
			            {
			            	Log.d("AIWI","brKonka::onReceive result = "+result);
			            	HandleKonkaAppStoreResult(getApplicationContext(),result);
			            	OpenUserInfoActivity();
			            }
					}
				}
			};
			
			IntentFilter filterKonka = new IntentFilter();
			filterKonka.addAction(aiwi.GetAIWIPackageName(this));
	        getApplicationContext().registerReceiver(brKonka, filterKonka);
		}
		 
        
        
	}	

	/*
	 	从本地文件读取保存的数据,若有id,则自动登录
	 	return 1:本地文件有用户信息,已发起自动登录
	 		   2:未自动登录,已发起游客登录
	 		  -1:其他情况
	 */
	private int ReadLocalFile2GlobalVarThenAutoLogin()
	{
		// Fills m_clsUserData, and whatever else ParseFileAllGameItem sets, from the saved file,
		// so that file is the source of the saved ID and password.
		int iRtn = -1;
		
		boolean bLoginUser = false;
		String sFilePath = aiwi.PATH_APP_FILES+"/"+aiwi.ALL_GAME_ITEM_FILENAME;
		String sContent = FileManager.ReadUTF8File(sFilePath);
		// The file is stored encrypted with aiwi.ENCRYPT_KEY. An empty result after decryption
		// skips straight to the fallback at the end.
		sContent = AIWISecurity.StringDecrypt(aiwi.ENCRYPT_KEY, sContent);
		if(sContent.length()>0)
		{
			// Only a parse result of 0 with both ID and password present can lead to an auto
			// login.
			if(aiwi.ParseFileAllGameItem(sContent,m_clsUserData)==0)
			{
				if(m_clsUserData.UserID.length()>0 &&
						m_clsUserData.Password.length()>0)
				{
					// For "033" and "028" the saved password is sent with the platform ID,
					// whatever the check box says; other codes also need m_bAutoLogin.
					if(aiwi.OEM_CODE.equals("033"))
					{
						Log.i("AIWI","ViewUserAccount::onCreate , auto login id : "+m_clsUserData.UserID);
						if(m_clsUserData.UserID.equals(m_sKonkaUserID)==false)//保证使用m_sKonkaUserID
						{
							m_clsUserData.UserID = m_sKonkaUserID;
						}
						bLoginUser = true;
						iRtn = 1;
						m_clsHTTPLogin.LoginUser(m_clsUserData.UserID,m_clsUserData.Password,handlerLogin);
					}
					else if(aiwi.OEM_CODE.equals("028"))
					{
						Log.i("AIWI","ViewUserAccount::onCreate , auto login id : "+m_clsUserData.UserID);
						if(m_clsUserData.UserID.equals(m_sTCLUserID)==false)//保证使用m_sTCLUserID
						{
							m_clsUserData.UserID = m_sTCLUserID;
						}
						bLoginUser = true;
						iRtn = 1;
						m_clsHTTPLogin.LoginUser(m_clsUserData.UserID,m_clsUserData.Password,handlerLogin);
					}
					else if(m_bAutoLogin)
					{
						Log.i("AIWI","ViewUserAccount::onCreate , auto login id : "+m_clsUserData.UserID);
						bLoginUser = true;
						iRtn = 1;
						m_clsHTTPLogin.LoginUser(m_clsUserData.UserID,m_clsUserData.Password,handlerLogin);
					}
				}
			}
		}
		// For "033" and "028" no guest login is started here and -1 is returned, which leaves the
		// caller to log in with the platform ID.
		if(bLoginUser==false && !aiwi.OEM_CODE.equals("033") && !aiwi.OEM_CODE.equals("028"))//未自动登录时以游客身份登录
		{
			iRtn = 2;
			m_clsHTTPLogin.LoginGuest(handlerLogin);
		}
		
		return iRtn;
		
	}
	
	/**
	 * Dispatches on msg.what. The LoginState values Logout, ReLogin and BuyGame are commands; any
	 * other value is a server reply carried in the "LoginData" string. As a Handler created with
	 * the activity, it runs on the activity's thread, which lets QueryBillingStateTimer post
	 * BuyGame from its timer thread.
	 */
	private Handler handlerLogin = new Handler() {

        // 子类必须重写此方法，接受数据 ，UI Thread
        @Override
        public void handleMessage(Message msg) {

        	int iLoginSate = msg.what;
        	if(iLoginSate==aiwi.LoginState.Logout.ordinal())
        	{
        		m_bClickLogin = false;
        		Logout();
        	}
        	else if(iLoginSate == aiwi.LoginState.ReLogin.ordinal())
        	{
        		// ReLogin reuses the stored credentials and counts as an automatic login
        		// (m_bClickLogin false), so a failure switches tabs instead of showing a message.
        		if(m_clsUserData == null)
        		{
        			Log.e("AIWI","ViewUserAccount::handlerLogin , fail to relogin because m_clsUserData == null");
        		}
        		else
        		{
        			m_clsHTTPLogin.LoginUser(m_clsUserData.UserID,
    						m_clsUserData.Password,
    						handlerLogin);
        			m_bClickLogin = false;
        		}
        	}
        	else if(iLoginSate == aiwi.LoginState.BuyGame.ordinal())
        	{
        		// The game ID travels in the "BuyGameID" extra, as posted by
        		// QueryBillingStateTimer after a recharge.
        		String sBuyGameID = msg.getData().getString("BuyGameID");
        		BuyGameMain(sBuyGameID);
        	}
        	else
        	{
	        	TextView lblMessage = (TextView)findViewById(R.id.lblMessage);
				
				Bundle b = msg.getData();
	            // 获得传递过来的数据
				String sContent = b.getString("LoginData");

				Log.i("AIWI","ViewUserAccount::handlerLogin ,sContent = "+sContent);
				// Refills m_RegData from the reply; every check below reads it.
				ParseLoginUserData(sContent);
				
				// A reply without the success key counts as a failed login. An automatic login
				// sends the user to the account tab; a clicked one shows the failure text.
				if(m_RegData.value(aiwi.KEY_SUCCESS)==null)
				{
					if(m_bClickLogin)
					{
						lblMessage.setText(getString(R.string.viewuseraccount_login_fail));
					}
					else
					{
						main.mainGroup.Switch2Account();
					}
					Log.e("AIWI","ViewUserAccount::handlerLogin , m_RegData.value(aiwi.KEY_SUCCESS) == null");
					m_bClickLogin = false;
					// The game zone info download starts at the end of every reply path, whether
					// it succeeded or failed.
					StartDownloadGameZoneInfo();
				}
				else
				{	  //KEY_SUCCESS为Y或N
					boolean bLoginSuccess = true; //KEY_SUCCESS返回Y
					boolean bIsUserLogin = false; //门户网站登录(不是设备匿名登录)成功且KEY_SUCCESS返回Y
					// Only "Y" counts as success. A success without a user ID is a device login:
					// permissions are still applied, but the user info page is not opened.
					if(m_RegData.value(aiwi.KEY_SUCCESS).equals("Y"))
					{ 
						AssignUserDataByLoginData();
						
						//确保注册和登录数据完整性
						if(m_RegData.value(aiwi.KEY_USER_ID) != null && 
								m_RegData.value(aiwi.KEY_USER_ID).length()>0)
						{
							bIsUserLogin = true;
						}
					}
					else
					{												//KEY_SUCCESS不为Y
						if(m_bClickLogin)
						{
							ShowErrorMessageByContent(sContent,lblMessage);
						}
						ShowErrorMessageByContent(sContent,lblMessage);
						Log.e("AIWI","ViewUserAccount::handlerLogin , m_RegData.value(aiwi.KEY_Success) != Y,ChangePermission2Lite");
						// On a failure reply the stored ID and password are emptied and
						// permissions drop to lite, so a later ReLogin sends empty values.
						ClearIDPassword();
						aiwi.ChangePermission2Lite();
						bLoginSuccess = false;//返回Success为N
					}
					if(bLoginSuccess == false) //登录返回状态不为Y
					{
						if(m_bClickLogin == false)
							main.mainGroup.Switch2Account();
						m_bClickLogin = false;
						StartDownloadGameZoneInfo();
					}
					else							//KEY_SUCCESS为Y
					{
						// Game permissions are applied before IsLoginSuccess is set and before the
						// user info page opens.
						ChangeGamePermissionByLoginResult();					//登录成功，更改游戏权限
						
						if(bLoginSuccess && bIsUserLogin)
						{
							// BuyGameMain and BuyThisGame check IsLoginSuccess before allowing an
							// in-app purchase.
							m_clsUserData.IsLoginSuccess = true;
							
							ClearPasswordAndMessage();
							OpenUserInfoActivity();
							main.mainGroup.Switch2GameZone();
							// A clicked login gets a toast; an automatic one updates the account
							// button instead.
							if(m_bClickLogin)
							{
								Toast.makeText(ViewUserAccount.this,getString(R.string.viewuseraccount_login_success),Toast.LENGTH_SHORT).show();
							}
							else
							{
								main.mainGroup.ChangeAccountButtonForAutoLogin();
							}
						}
						
						m_bClickLogin = false;
						StartDownloadGameZoneInfo();
					}
				}
        	}
        }
    };
    
   /**
    * Replaces the shared game list with the server's list and copies LastVerCode from entries with
    * the same GameID, so local version info carries over. Example: old item "12" with LastVerCode
    * 5 and new item "12" gives the new item 5. A null or empty server list, or no shared list,
    * leaves the shared list as it is.
    */
   private void UpdateLastVerCodeOfAllGameByLoginItem(List<GameItem> lstLogin) //门户网站数据和AIWI Brand游戏列表对比，沿用本地的版本号
    {
    	if(lstLogin == null)
    	{
    		return;
    	}
    	if(lstLogin.size()<=0)
    	{
    		return;
    	}
    	
    	List<GameItem> lstAllGameItem = GlobalInfo.getInstance().m_lstAllGame;
    	if(lstAllGameItem == null)
    	{
    		return;
    	}
    	
    	for(int i=0;i<lstLogin.size();i++)  //遍历门户网站数据
    	{
    		GameItem clsGameItem = lstLogin.get(i);//clsGameItem为第i个门户网站数据
    		if(clsGameItem == null)
    		{
    			continue;
    		}
    		for(int j=0;j<lstAllGameItem.size();j++)   //遍历AIWI Brand游戏列表
    		{
    			GameItem clsOldGameItem = lstAllGameItem.get(j);
    			if(clsOldGameItem == null)
    			{
    				continue;
    			}
    			if(clsGameItem.GameID.equals(clsOldGameItem.GameID))  //门户网站和AIWI Brand查询出一个对应的游戏ID,更改本地版本号
    			{
    				clsGameItem.LastVerCode = clsOldGameItem.LastVerCode;
    			}
    		}
    	}
    	// The server list becomes the shared list, so entries that were only in the old list are
    	// dropped.
    	GlobalInfo.getInstance().m_lstAllGame = lstLogin;
    }

    /**
     * Splits the AndroidGame value into GameItems: records by "@@@@" and fields by "####", with
     * limit -1 so empty trailing fields still count. Only records with exactly 7 fields are kept.
     * Indexes 0 to 4 give ID, name, package, class and description, and index 6 equal to "1"
     * enables 2-player. Example: "7####Ball####p####c####d####x####1" gives game "7" with
     * IsSupport2P true. Null or empty input returns null.
     */
    private List<GameItem> ParseGameData2Array(String sData)
    {
    	List<GameItem> data = null;
    	if(sData == null)
    	{
    		Log.e("AIWI","ViewUserAccount::ParseGameData2Array , sData == null");
    	}
    	else if(sData.length()<=0)
    	{
    		Log.e("AIWI","ViewUserAccount::ParseGameData2Array , sData.length() <= 0");
    	}
    	else
    	{
    		data = new ArrayList<GameItem>();
    		String[] aryGame = sData.split("@@@@",-1);
    		Log.i("AIWI","ParseGameData:"+aryGame.length);
    		for(int i=0;i<aryGame.length;i++)
    		{
    			String[] aryField = aryGame[i].split("####",-1);
    			if(aryField.length != 7)
    			{
    				Log.i("AIWI","ParseGameDataCountError");
    				continue;
    			}
    			GameItem itemGame = new GameItem();
    			itemGame.GameID = aryField[0];
    			itemGame.Name = aryField[1];
    			itemGame.PackageName = aryField[2];
    			itemGame.ClassName = aryField[3];
    			itemGame.GameDesc = aryField[4];
    			// New items start as trial versions, except for OEM "029", where they start as
    			// full versions.
    			if(aiwi.OEM_CODE.equals("029"))
    			{
    				itemGame.IsTrailVersion = false;
    			}
    			else
    			{
    				itemGame.IsTrailVersion = true;
    			}
    			itemGame.IsSupport2P = false;
    			if(aryField[6].equals("1"))
    				itemGame.IsSupport2P = true;
    			
    			
    			data.add(itemGame);
    		}
    	}
    	return data;
    }
    
    /**
     * Fills GamePrice and PriceUnit from text like "7:pts 30,9:pts 50". Entries are split by ",",
     * ID and price by ":", and unit and amount by one space, so "7:pts 30" gives the item with
     * GameID "7" the PriceUnit "pts" and the GamePrice 30. Malformed entries are skipped, and
     * every item with a matching ID is updated. Returns -1, -2 or -3 for null price text, empty
     * price text or a null list, and 0 otherwise.
     */
    private int AssignGamePrice(List<GameItem> lstGames,String sGamePrice)
    {
    	if(sGamePrice    == null   )
    	{
    		Log.e("AIWI","ViewUserAccount::AssignGamePrice , sGamePrice == null");
    		return -1;
    	}
    	if(sGamePrice.length()<=0)
    	{
    		Log.e("AIWI","ViewUserAccount::AssignGamePrice , sGamePrice.length() <= 0");
    		return -2;
    	}
    	if(lstGames == null)
    	{
    		Log.e("AIWI","ViewUserAccount::AssignGamePrice , lstGames == null");
    		return -3;
    	}
    	if(lstGames.size()<=0)
    	{
    		Log.e("AIWI","ViewUserAccount::AssignGamePrice , lstGames.size() <= 0");
    		return 0;
    	}
    	String[] aryItem =  sGamePrice.split(",",-1);
    	
    	for(int iItem=0;iItem<aryItem.length;iItem++)
    	{
    		String[] aryCell = aryItem[iItem].split(":",-1);
    		if(aryCell.length != 2)
    		{
    			Log.e("AIWI","ViewUserAccount::AssignGamePrice,aryCell.length != 2");
    			continue;
    		}
    		String sGameID = aryCell[0];
    		String[] aryPrice = aryCell[1].split(" ",-1);
    		if(aryPrice.length != 2)
    		{
    			Log.e("AIWI","ViewUserAccount::AssignGamePrice,GameID="+sGameID+"aryPrice.length != 2");
    			continue;
    		}
    		boolean bFind = false;
    		for(int j=0;j<lstGames.size();j++)
    		{
    			GameItem clsGameItem = lstGames.get(j);
    			if(clsGameItem == null)
    			{
    				continue;
    			}
    			if(clsGameItem.GameID.equals(sGameID))
    			{
    				bFind = true;
    				try
    				{
    					// If the amount is not a number, the old GamePrice stays but PriceUnit is
    					// still set.
    					clsGameItem.GamePrice = Integer.parseInt(aryPrice[1]);
    				}
    				catch(Exception e)
    				{
    					Log.e("AIWI","ViewUserAccount::AssignGamePrice, Integer.parseInt parse "+aryPrice[0]+" error.");
    				}
    				clsGameItem.PriceUnit = aryPrice[0];
    			}
    		}
    		if(bFind == false)
    		{
    			Log.e("AIWI","ViewUserAccount::AssignGamePrice,GameID="+sGameID+" not Find GameItem");
    		}
    	}
    	
    	return 0;
    }

   

	//解析登录用户返回的数据,初始化m_RegData
   public void ParseLoginUserData(String sContent)
    {
	   // Clearing first keeps keys from an earlier reply out of this one.
	   m_RegData.Clear();
    	
    	m_RegData.ParseData(sContent);

    	String sCmd = m_RegData.value("Cmd");
    	Log.i("AIWI","Parse ReturnCmd="+sCmd);
    
    }
   
   private void ClearIDPassword()
   {
	   m_clsUserData.UserID = "";
	   m_clsUserData.Password = "";
   }
   
    //User have login success
	private void AssignUserDataByLoginData()
	{
		// Starts from an empty UserData, so any key missing from the reply leaves that field at
		// its cleared value.
		m_clsUserData.Clear();
		
		if(m_RegData.value(aiwi.KEY_USER_ID) != null)
		{
			m_clsUserData.UserID = m_RegData.value(aiwi.KEY_USER_ID);
			// For "033" and "028" the platform ID replaces the server's ID, but only when the
			// reply includes a user ID.
			if(aiwi.OEM_CODE.equals("033"))
				m_clsUserData.UserID = m_sKonkaUserID;
			if(aiwi.OEM_CODE.equals("028"))
				m_clsUserData.UserID = m_sTCLUserID;
		}
		if(m_RegData.value(aiwi.KEY_PASSWORD) != null)
		{
			m_clsUserData.Password = m_RegData.value(aiwi.KEY_PASSWORD);
		}
		
		if(m_RegData.value(aiwi.KEY_FIRST_NAME) != null)
		{
			m_clsUserData.FirstName = m_RegData.value(aiwi.KEY_FIRST_NAME);
		}
		
		if(m_RegData.value(aiwi.KEY_LAST_NAME) != null)
		{
			m_clsUserData.LastName = m_RegData.value(aiwi.KEY_LAST_NAME);
		}
		
		if(m_RegData.value(aiwi.KEY_USER_AGE) != null)
		{
			m_clsUserData.Age = m_RegData.value(aiwi.KEY_USER_AGE);
		}
		
		if(m_RegData.value(aiwi.KEY_REG_DATE_TIME) != null)
		{
			m_clsUserData.RegisterDateTime = m_RegData.value(aiwi.KEY_REG_DATE_TIME);
		}
		
		if(m_RegData.value(aiwi.KEY_USER_BIRTHDAY) != null)
		{
			m_clsUserData.setBirthday(m_RegData.value(aiwi.KEY_USER_BIRTHDAY));
		}
		
		if(m_RegData.value(aiwi.KEY_USER_SEX) != null)
		{
			m_clsUserData.Sex = m_RegData.value(aiwi.KEY_USER_SEX);
		}
		
		if(m_RegData.value(aiwi.KEY_USER_COUNTRY) != null)
		{
			m_clsUserData.Country = m_RegData.value(aiwi.KEY_USER_COUNTRY);
		}
		if(m_RegData.value(aiwi.KEY_UDIDS) != null)
		{
			m_clsUserData.UDIDs = m_RegData.value(aiwi.KEY_UDIDS);
			// A device list in the reply also triggers registration of a connected first-player
			// device.
			aiwi.Register_1P_DeviceIfConnected();
		}
		if(m_RegData.value(aiwi.KEY_AIWI_MONTH) != null)
		{
			// Any value other than "Y" means no monthly subscription. Change2MonthPermission acts
			// on this flag.
			if(m_RegData.value(aiwi.KEY_AIWI_MONTH).equals("Y"))
			{
				m_clsUserData.AIWIMonth = true;
			}
			else
			{
				m_clsUserData.AIWIMonth = false;
			}
		}
		if(m_RegData.value(aiwi.KEY_AIWI_MONEY) != null)
		{
			String sAIWIMoney = m_RegData.value(aiwi.KEY_AIWI_MONEY);
			try
			{
				// A non-numeric balance becomes 0.
				m_clsUserData.AIWIMoney = Integer.parseInt(sAIWIMoney);
			}
			catch(Exception e)
			{
				m_clsUserData.AIWIMoney = 0;
			}
		}
	}
	
	private void OpenUserInfoActivity()
	{
		// The parent must be a TabGroupActivity. The ViewUserInfo child is started with CLEAR_TOP
		// under the key "ViewUserInfo".
		TabGroupActivity clsTabGroupActivity = (TabGroupActivity)this.getParent();					
		Intent intent = new Intent();
		 //此类需要在AndroidManifest.xml中配置
		intent.setClass(clsTabGroupActivity,ViewUserInfo.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		clsTabGroupActivity.startChildActivity("ViewUserInfo", intent);
	}

	// Plays the game just bought: the game zone is shown and the gallery starts the game.
	private void OpenThisGame()
	{
		main.mainGroup.Switch2GameZone();
		Bundle bundle = new Bundle();
		bundle.putString("PlayGameID", m_sBuyGameID);
		Message m = new Message();
		m.setData(bundle);
		// The gallery handler receives the request type in obj, not in what, with the game ID in
		// the "PlayGameID" extra.
		m.obj = aiwi.HandlerType.MSG_NOFITY_PLAY_GAME_GAMEDETAIL;
		m_clsGlobalInfo.handlerOfGameGallery.sendMessage(m);
	}
	
	/**
	 * Reads a comma list in which each entry is a game ID followed by a one-digit version code: 1
	 * and 2 give trial, 3 full, and 4 limited full. Example: "123,454" makes game "12" full and
	 * game "45" limited full.
	 */
	private void AssignUserGamePermission(String sGameIDs)
	{
		if(sGameIDs == null)
    	{
    		Log.e("AIWI","ViewUserAccount::AssignUserGamePermission , sGameID == null");
    		return;
    	}
    	if(sGameIDs.length()<=0)
    	{
    		Log.e("AIWI","ViewUserAccount::AssignUserGamePermission , sGameID.length() <= 0");
    		return;
    	}
    	String[] aryGameID = sGameIDs.split(",",-1);
    	
    	//每个ID的最后一位表示版本
    	String ONLY_VISIBLE="1";
    	String TRIAL_VERSION="2";
    	String STD_VERSION="3";
    	String STD_LIMIT_VERSION="4";
    	for(int i=0;i<aryGameID.length;i++)
    	{
    		if(aryGameID[i].length()>0)
    		{
    			String sGameID = aryGameID[i];
    			// The last character is dropped whatever it is, so a one-character entry gives an
    			// empty ID.
    			String sTrueGameID = sGameID.substring(0, sGameID.length()-1);
    			if(sGameID.endsWith(ONLY_VISIBLE))
    			{
    				this.SetVersionOfGameID(sTrueGameID, aiwi.GameState.TRIAL_VERSION.ordinal());
    			}
    			else if(sGameID.endsWith(TRIAL_VERSION))
    			{
    				this.SetVersionOfGameID(sTrueGameID, aiwi.GameState.TRIAL_VERSION.ordinal());
    			}
    			else if(sGameID.endsWith(STD_VERSION))
    			{
    				this.SetVersionOfGameID(sTrueGameID, aiwi.GameState.STD_VERSION.ordinal());
    			}
    			else if(sGameID.endsWith(STD_LIMIT_VERSION))
    			{
    				this.SetVersionOfGameID(sTrueGameID, aiwi.GameState.STD_LIMIT_VERSION.ordinal());
    			}
    			else
    			{
    				Log.e("AIWI","ViewUserAccount::AssignUserGamePermission , sGameID : "+sGameID+" not belong any version!");
    			}
    		}
    	}
	}
	
	//iVersion取值为aiwi.GameState.STD_VERSION、STD_LIMIT_VERSION或TRIAL_VERSION的ordinal()
	private void SetVersionOfGameID(String sGameID,int iVersion)
	{
		// Only the first item whose GameID matches is changed. A full version clears IsStdLimit, a
		// limited one sets it, and a trial sets IsTrailVersion except for OEM "029".
		List<GameItem> lstAllGame = GlobalInfo.getInstance().m_lstAllGame;
		if(lstAllGame != null)
		{
			for(int i=0;i<lstAllGame.size();i++)
			{
				GameItem clsGameItem = lstAllGame.get(i);
				if(clsGameItem !=null)
				{
					if(clsGameItem.GameID.equals(sGameID))   
					{
						if(iVersion == aiwi.GameState.STD_VERSION.ordinal())
						{
							clsGameItem.IsTrailVersion = false;
							clsGameItem.IsStdLimit = false;
						}
						else if(iVersion == aiwi.GameState.STD_LIMIT_VERSION.ordinal())
						{
							clsGameItem.IsTrailVersion = false;
							clsGameItem.IsStdLimit = true;
						}
						else if(iVersion == aiwi.GameState.TRIAL_VERSION.ordinal())
						{
							if(aiwi.OEM_CODE.equals("029"))
							{
								clsGameItem.IsTrailVersion = false;
							}
							else
							{
								clsGameItem.IsTrailVersion = true;
							}
							clsGameItem.IsStdLimit = false;
						}
						else
						{
							Log.e("AIWI","ViewUserAccount::SetVersionOfGameID , sGameID : "+sGameID+" not belong STD and Trial!");
						}
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Pairs are "full:trial" ID strings separated by commas, e.g. "12:13". If the full item is
	 * still a trial, it is hidden and the trial item records its ID in MapStdGameID. Otherwise the
	 * trial item is hidden, and the full item takes over the trial's GameID, download state and
	 * version code while keeping its own ID in MapStdGameID. In both cases a price below 0 is
	 * copied from the other item of the pair.
	 */
	private void AssignShowStateOfMatchGameID(String sMatchGameID)
	{
		if(sMatchGameID == null)
    	{
    		Log.e("AIWI","ViewUserAccount::CheckShowStateOfMatchGameID , sMatchGameID == null");
    		return;
    	}
    	if(sMatchGameID.length()<=0)
    	{
    		Log.e("AIWI","ViewUserAccount::CheckShowStateOfMatchGameID , sMatchGameID.length() <= 0");
    		return;
    	}
    	String[] aryMatch = sMatchGameID.split(",",-1);
    	for(int i=0;i<aryMatch.length;i++)
    	{
    		String sMatchID = aryMatch[i];
    		if(sMatchID.length() <= 0)
    		{
    			Log.e("AIWI","ViewUserAccount::CheckShowStateOfMatchGameID , sMatchID.length() <= 0");
    			continue;
    		}
    		int iPos = sMatchID.indexOf(":");
    		// iPos 0 means an empty full-version ID and -1 means no colon; both cases are skipped.
    		if(iPos <= 0)
    		{
    			Log.e("AIWI","ViewUserAccount::CheckShowStateOfMatchGameID , iPos <= 0");
    			continue;
    		}
    		
    		String sStdGameID = sMatchID.substring(0, iPos);
    		String sTrialGameID = sMatchID.substring(iPos+1);
    		
    		GameItem clsStdGameItem = aiwi.GetGameItemByID(sStdGameID);
    		GameItem clsTrialGameItem = aiwi.GetGameItemByID(sTrialGameID);
    		
    		// An unknown ID on either side ends the whole method, so pairs after it are not
    		// processed.
    		if(clsTrialGameItem == null)//找不到该测试版游戏ID
    		{
    			Log.e("AIWI","ViewUserAccount::CheckShowStateOfMatchGameID , sTrialGameID : "+sTrialGameID+" not found.");
    			return;
    		}
    		if(clsStdGameItem == null)
    		{
    			Log.e("AIWI","ViewUserAccount::CheckShowStateOfMatchGameID , sStdGameID : "+sStdGameID+" not found.");
    			return;
    		}
    		
    		// Depends on AssignUserGamePermission having run first to set IsTrailVersion.
    		if(clsStdGameItem.IsTrailVersion)
    		{
    			clsStdGameItem.IsShow = false;
    			clsTrialGameItem.MapStdGameID = clsStdGameItem.GameID;//把正式版的GameID保存在测试版的MapStdGameID里
				if(clsTrialGameItem.GamePrice < 0)
				{
					clsTrialGameItem.GamePrice = clsStdGameItem.GamePrice;
					clsTrialGameItem.PriceUnit = clsStdGameItem.PriceUnit;
				}
    		}
    		else
    		{
    			clsTrialGameItem.IsShow = false;
    			clsStdGameItem.MapStdGameID = clsStdGameItem.GameID;//把正式版原来的GameID保存在MapStdGameID里
    			clsStdGameItem.GameID       = clsTrialGameItem.GameID; //正式版改用测试版的GameID
    			clsStdGameItem.IsDownloading = clsTrialGameItem.IsDownloading;
    			clsStdGameItem.LastVerCode  = clsTrialGameItem.LastVerCode;
    			if(clsStdGameItem.GamePrice < 0)
    			{
    				clsStdGameItem.GamePrice = clsTrialGameItem.GamePrice;
    				clsStdGameItem.PriceUnit = clsTrialGameItem.PriceUnit;
    			}
    		}
    	
    	}
	}
	
	//删除lstAllGame中IsShow字段为false的GameItem
	private void RemoveAllHiddenGameItem()
	{
		List<GameItem> lstAllGame = GlobalInfo.getInstance().m_lstAllGame;
		if(lstAllGame != null)
		{
			// Walks from the end so that removing index i does not shift items still to be
			// visited. Null entries are removed too.
			for(int i=lstAllGame.size()-1;i>=0;i--)
			{
				GameItem clsGameItem = lstAllGame.get(i);
				if(clsGameItem == null)
				{
					lstAllGame.remove(i);
				}
				else
				{	
					if(clsGameItem.IsShow == false)   //登录结果更改游戏显示与否
					{
						lstAllGame.remove(i);
					}
				}
			}
		}
	}
	
	private void ClearPasswordAndMessage()
	{
		TextView lblMessage = (TextView)findViewById(R.id.lblMessage);
		lblMessage.setText("");
		m_txtPassword.setText("");
	}
	
	private void Logout()
	{
		
		GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();
		if(clsGlobalInfo != null)
		{
			if(clsGlobalInfo.clsUserData != null)
			{
				// The ID is copied into the text field before UserData is cleared, so the last
				// user's ID stays visible for the next login.
				UserData clsUserData = clsGlobalInfo.clsUserData;
				TextView txtID = (TextView)findViewById(R.id.txtID);
				txtID.setText(clsUserData.UserID);
				clsUserData.Clear();
			}
			// After clearing, the session falls back to lite permissions and a guest login, whose
			// reply comes back to handlerLogin.
			ClearPasswordAndMessage();
			ClearIDPassword();
			aiwi.ChangePermission2Lite();
			m_clsHTTPLogin.LoginGuest(handlerLogin);
			main.mainGroup.Switch2Account();
			
			EditText txtID = (EditText)this.findViewById(R.id.txtID);
			if(txtID != null)
			{
				// Hiding the keyboard after focusing undoes the keyboard that the ID field's focus
				// listener forces up.
				aiwi.TryFocusOnThisView(txtID);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(txtID.getWindowToken(), 0);  //强制隐藏键盘 
			}
		}
	}
	
	
	
	/**
	 * Both sides are lower-cased, so codes match regardless of case. The first code found in the
	 * reply wins, and a reply with none of them shows the generic error text. Example: a reply
	 * containing "errorcode=252" shows viewuseraccount_error_252.
	 */
	private void ShowErrorMessageByContent(String sContent,TextView lblMessage)
	{
		String sLowerCase = sContent.toLowerCase();
		if(sLowerCase.indexOf(ERROR_249.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_249));
		}
		else if(sLowerCase.indexOf(ERROR_250.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_250));
		}
		else if(sLowerCase.indexOf(ERROR_251.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_251));
		}
		else if(sLowerCase.indexOf(ERROR_252.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_252));
		}
		else if(sLowerCase.indexOf(ERROR_253.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_253));
		}
		else if(sLowerCase.indexOf(ERROR_254.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_254));
		}
		else if(sLowerCase.indexOf(ERROR_255.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_255));
		}
		else if(sLowerCase.indexOf(ERROR_256.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_256));
		}
		else if(sLowerCase.indexOf(ERROR_257.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_257));
		}
		else if(sLowerCase.indexOf(ERROR_258.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_258));
		}
		else if(sLowerCase.indexOf(ERROR_259.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_259));
		}
		else if(sLowerCase.indexOf(ERROR_260.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_260));
		}
		else if(sLowerCase.indexOf(ERROR_261.toLowerCase())>=0)
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_261));
		}
		else
		{
			lblMessage.setText(getString(R.string.viewuseraccount_error_other));
		}
	}
	
	
	
	//启动线程去下载AIWI Game Zone Info
	private void StartDownloadGameZoneInfo()
	{
		// OEM "028" downloads through a task built from the package name. Every other code fetches
		// BASE_URL_GAME_APK + OEM code + "/" + GAME_ZONE_INFO_FILENAME into PATH_APP_FILES; code
		// "030", for example, gives the base + "030/" + the file name.
		if(aiwi.OEM_CODE.equals("028"))
		{
			String sPackageName = aiwi.GetAIWIPackageName(this);
			TCLDownloadGameZoneInfoTask clsTCLDownloadGameZoneInfoTask = new TCLDownloadGameZoneInfoTask(sPackageName);
			clsTCLDownloadGameZoneInfoTask.execute("");
		}
		else
		{
			DownloadGameZoneInfoTask clsDownloadGameZoneInfoTask = new DownloadGameZoneInfoTask(aiwi.PATH_APP_FILES,aiwi.GAME_ZONE_INFO_FILENAME);
			String sDowloadGameZoneUrl = aiwi.BASE_URL_GAME_APK+aiwi.OEM_CODE+"/"+aiwi.GAME_ZONE_INFO_FILENAME;
			clsDownloadGameZoneInfoTask.execute(sDowloadGameZoneUrl);
		}
	}
	
	//游戏购买
	private void BuyGameMain(String sGameID)
	{
		// Chooses the purchase path. An unknown game, a negative price or no UserData opens the
		// web purchase page. Otherwise a user who is not logged in is sent to the account tab, a
		// balance below the price goes to Recharge (e.g. 800 against a price of 1000), and
		// anything else shows the buy dialog.
		GameItem clsGameItem = aiwi.GetGameItemByID(sGameID);
		if(clsGameItem == null)
		{
			OpenBuyURL();
		}
		else if(clsGameItem.GamePrice < 0)
		{
			OpenBuyURL();
		}
		else
		{
			if(m_clsUserData == null)
			{
				OpenBuyURL();
			}
			else  //门户网站购买逻辑
			{
				// Stored before the checks below so a recharge or a retry can resume this same
				// game.
				m_sBuyGameID = sGameID;
				
				if(m_clsUserData.IsLoginSuccess==false)
				{
					
					// Dialogs use getParent() as their context, like the other purchase dialogs in
					// this class.
					AlertDialog dialog = new AlertDialog.Builder(this.getParent()).create();
					dialog.setTitle(getString(R.string.app_name));
					dialog.setMessage(getString(R.string.Buygame_nologin_desc));
					dialog.setButton(getString(R.string.BuyGame_fail_btn_submit), new DialogInterface.OnClickListener()
	        		{        		
	            		
	            	@Override
	            			public void onClick(DialogInterface dialog, int which) {
	            				main.mainGroup.Switch2Account();
	            			}
	        		});
					dialog.show();
				}
				else if(m_clsUserData.AIWIMoney < clsGameItem.GamePrice)//已登录，余额不足
				{
					Recharge(this.getParent(),false);
				}
				else
				{
					ShowBuyDialog(sGameID,this.getParent());
				}
			}
		}
	}
	
	private void ShowBuyDialog(final String sGameID,final Context context)
	{
		GameItem clsGameItem = aiwi.GetGameItemByID(sGameID);
		if(clsGameItem == null)
		{
			Log.e("AIWI","ViewUserAccount::ShowBuyDialog , clsGameItem == null");
			return;
		}
		
		// %1, %2 and %3 in the template become the balance, the price and the game name. The
		// dialog cannot be dismissed with back, and its recharge button passes bFromBuyPage true.
		String sBuyConent = context.getString(R.string.BuyGame_content);
		sBuyConent = sBuyConent.replace("%1", String.valueOf(m_clsUserData.AIWIMoney));
		sBuyConent = sBuyConent.replace("%2", String.valueOf(clsGameItem.GamePrice));
		sBuyConent = sBuyConent.replace("%3", String.valueOf(clsGameItem.Name));
		Dialog dialog = new AlertDialog.Builder(context)
	    .setTitle(context.getString(R.string.BuyGame_title))
	    .setMessage(sBuyConent)
	    .setPositiveButton(context.getString(R.string.BuyGame_btn_buy), new DialogInterface.OnClickListener() { 
	    	  public void onClick(DialogInterface	dialog , int which) {
	    	    	  BuyThisGame(sGameID,context);
	    	      }
	    }) 
	    .setNeutralButton(context.getString(R.string.BuyGame_btn_recharge), new DialogInterface.OnClickListener() { 
	    	  public void onClick(DialogInterface dialog, int which) {
	    		  Recharge(context,true);
	    	      } 
	    }) 
	    .setNegativeButton(context.getString(R.string.BuyGame_btn_back),  new DialogInterface.OnClickListener() { 
	    	  public void onClick(DialogInterface dialog, int which) {
	    	    	  dialog.dismiss();
	    	      } 
	    }) 
	    .create();
	    dialog.setCancelable(false);
	    dialog.show();
	}
	
	private void BuyThisGame(String sGameID,Context context)
	{
		if(m_clsUserData == null)
		{
			Log.e("AIWI","ViewUserAccount::BuyThisGame , m_clsUserData == null");
			return;
		}
		if(m_clsUserData.IsLoginSuccess == false)
		{
			Log.e("AIWI","ViewUserAccount::BuyThisGame , m_clsUserData.IsLoginSuccess == false");
			return;
		}
		GameItem clsGameItem = aiwi.GetGameItemByID(sGameID);
		if(clsGameItem == null)
		{
			Log.e("AIWI","ViewUserAccount::BuyThisGame , clsGameItem == null");
			return;
		}
		// Login and game are checked again because this runs from a dialog button, some time after
		// BuyGameMain's checks.
		if(m_pdProcessing == null)
		{
			m_pdProcessing = new ProgressDialog(context); 
		}
		
		m_pdProcessing.setMessage(context.getString(R.string.Recharge_ProcessingBuy)); 
		m_pdProcessing.show(); 
		
		String sUserID = m_clsUserData.UserID;
		String sPassword = m_clsUserData.Password;
		String sGamePrice = String.valueOf(clsGameItem.GamePrice);
		String sAiwiMoney = String.valueOf(m_clsUserData.AIWIMoney);
		Log.i("AIWI","ViewUserAccount::BuyThisGame , sUserID = "+sUserID);
		// The server receives MapStdGameID, the full-version ID recorded by
		// AssignShowStateOfMatchGameID, with the price and balance as text. The reply goes to
		// handlerBuyGame.
		m_clsHTTPLogin.BuyGame(sUserID, sPassword, clsGameItem.MapStdGameID, sGamePrice, sAiwiMoney, handlerBuyGame);
	}
	
	private void OpenBuyURL()
	{
		// Opens URL_BUY_GAME_PRE with a VIEW intent, so the purchase happens in whatever app
		// handles that URL.
		String sURL = aiwi.URL_BUY_GAME_PRE;
		Uri uri = Uri.parse(sURL); 
		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		this.startActivity(intent); 
	}
	
	private Handler handlerSerial = new Handler() {
		 
        // 子类必须重写此方法，接受数据 ，UI Thread
        @Override
        public void handleMessage(Message msg) 
        {
        	// Without the success marker, the serial dialog is shown again with its error label.
        	// With it, the balance after AiwiMoney= is stored and the purchase of m_sBuyGameID
        	// resumes.
        	if(m_pdProcessing != null)
			{
				m_pdProcessing.dismiss();
			}
        	
			String sContent = msg.getData().getString("LoginData");
			Log.i("AIWI","ViewUserAccount::handlerSerial ,sContent = "+sContent);
			if(sContent.toLowerCase().indexOf(MODIFY_SERIAL_SUCCESS_KEYWORD.toLowerCase())<0)
			{
				TextView lblMesssage = (TextView)m_dlgSerial.findViewById(R.id.lblRechargeMessage);
				lblMesssage.setVisibility(View.VISIBLE);
				if(m_dlgSerial != null)
				{
					m_dlgSerial.show();
				}
			}
			else
			{
				int iPos = sContent.toLowerCase().indexOf(AIWI_MONEY.toLowerCase());
				if(iPos>=0)
				{
					String sAIWIMoney = sContent.substring(iPos+AIWI_MONEY.length());
					int iAIWIMoney = Integer.parseInt(sAIWIMoney);
					m_clsUserData.AIWIMoney = iAIWIMoney;
				}
				BuyGameMain(m_sBuyGameID);
			}
        }
     };
     
     private Handler handlerBuyGame = new Handler() {

	        // 子类必须重写此方法，接受数据 ，UI Thread
	        @Override
	        public void handleMessage(Message msg) {
	        	// The progress dialog is dismissed first. A reply without the success marker shows
	        	// a retry dialog whose OK runs BuyGameMain again from the start of its checks.
	        	if(m_pdProcessing != null)
				{
					m_pdProcessing.dismiss();
				}
				
				String sContent = msg.getData().getString("LoginData");
				Log.i("AIWI","ViewUserAccount::handlerBuyGame ,sContent = "+sContent);
				
				if(sContent.toLowerCase().indexOf(MODIFY_BUYGAME_SUCCESS_KEYWORD.toLowerCase())<0)
				{
					AlertDialog dialog = new AlertDialog.Builder(ViewUserAccount.this.getParent())
					.setTitle(getString(R.string.BuyGame_fail_title))
                    .setMessage(R.string.BuyGame_fail_content)
                    .setPositiveButton(getString(R.string.BuyGame_fail_btn_submit), new DialogInterface.OnClickListener() {   
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {   
                        	BuyGameMain(m_sBuyGameID);
                        }   
                    })   
                    .setNegativeButton(getString(R.string.BuyGame_fail_btn_cnacel), new DialogInterface.OnClickListener() {  
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {   
                        } 
                    }).create();
					dialog.setCancelable(false);
					dialog.show();
				}
				else
				{
					// The new balance is the text after AiwiMoney=, up to the end of the reply.
					int iPos = sContent.toLowerCase().indexOf(AIWI_MONEY.toLowerCase());
					if(iPos>=0)
					{
						String sAIWIMoney = sContent.substring(iPos+AIWI_MONEY.length());
						int iAIWIMoney = Integer.parseInt(sAIWIMoney);
						m_clsUserData.AIWIMoney = iAIWIMoney;
					}
					GameItem clsGameItem = aiwi.GetGameItemByID(m_sBuyGameID);
					if(clsGameItem == null)
					{
						Toast.makeText(ViewUserAccount.this.getParent(), getString(R.string.viewuseraccount_buygame_fail).replace("%1", m_sBuyGameID), Toast.LENGTH_LONG).show();
						Log.e("AIWI","ViewUserAccount::handlerBuyGame, Error : clsGameItem == null");
					}
					else
					{
						// A bought game becomes a full version with 2-player. The user data and
						// game list are saved and the gallery refreshed before the success dialog
						// shows.
						clsGameItem.IsTrailVersion = false;
						clsGameItem.IsSupport2P = true;
						aiwi.SaveUserDataAndAllGameItem(m_clsUserData);
						OpenUserInfoActivity();
						aiwi.SendMsgUpdateDataGameGallery();
						
						// %1 is the new balance and %2 the price. Choosing to enter the game calls
						// OpenThisGame with m_sBuyGameID.
						String sDialogContent = getString(R.string.BuyGame_success_content);
						sDialogContent = sDialogContent.replace("%1", String.valueOf(m_clsUserData.AIWIMoney));
						sDialogContent = sDialogContent.replace("%2", String.valueOf(clsGameItem.GamePrice));
						
						Dialog dialog = new AlertDialog.Builder(ViewUserAccount.this.getParent())  
					    .setTitle(getString(R.string.BuyGame_success_title))
					    .setMessage(sDialogContent)
					    .setPositiveButton(getString(R.string.BuyGame_success_enetrgame), new DialogInterface.OnClickListener() { 
					    	  public void onClick(DialogInterface	dialog , int which) {
					    		  OpenThisGame();
					    	      }
					    }) 
					    .setNegativeButton(getString(R.string.BuyGame_success_backgame),  new DialogInterface.OnClickListener() { 
					    	  public void onClick(DialogInterface dialog, int which) {
					    	    	  
					    	      } 
					    }) 
					    .create();
					    dialog.setCancelable(false);
					    dialog.show();
					}
				}
				
	        }
	 };
	 
	 public void Recharge(Context context,boolean bFromBuyPage)
	 {
		// Only OEM codes "033" and "028" have a recharge path; for other codes this method does
		// nothing.
		if(aiwi.OEM_CODE.equals("033"))
		{
			try 
			{ 
				Log.i("AIWI","Recharge Konka");
				Intent intent = new Intent();
				// NEW_TASK is set because the activity is started from the application context,
				// which has no task of its own.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putString("APPID", APPID_AIWI_MONEY_1000);
				bundle.putString("PACKAGENAME", "com.galterex.aiwi");
				intent.putExtras(bundle);
				intent.setClassName("com.konka.market.main", "com.konka.market.main.Main");
				this.getApplicationContext().startActivity(intent);
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{
			//TCL充值
			if(aiwi.OEM_CODE.equals("028"))
			{
				 // The order is only placed after the user confirms. Its billing state is then
				 // polled by QueryBillingStateTimer.
				 Dialog dialog = new AlertDialog.Builder(context)  
				    .setTitle(context.getString(R.string.Recharge_title_recharge)) 
				    .setMessage(R.string.Recharge_tcl_message)  
				    .setPositiveButton(context.getString(R.string.BuyGame_fail_btn_submit), new DialogInterface.OnClickListener() {   
				        @Override  
				        public void onClick(DialogInterface dialog, int which) { 
							// A null Billing instance is logged as an invalid pay key, and no
							// order or timer is started.
							Billing billing = Billing.getInstance(context,"YOUR_APP_PAY_KEY");
							if(billing == null)
							{
								Log.i("AIWI","ViewUserAccount::TCL Recharge , appPayKey非法");
							}
							else
							{
								// The order number is the device number followed by a
								// yyyyMMddhhmmssSSS timestamp, so orders from one device differ
								// only by time.
								Date date=new Date();
								SimpleDateFormat f = new SimpleDateFormat("yyyyMMddhhmmssSSS");
								//订单号
								appSerialNo = m_sTCLDeviceNum + String.valueOf(f.format(date));
								//产品名称
								String productName = "AIWI Money 1000";
								//产品数量
								String productCount ="1";
								//产品描述
								String productDescribe ="AIWI Money 1000";
								String productPrice = "1000";
								//订单类型,这里代表RMB
								String orderType = "rmb";
								//支付类型
								String paymentType = "00";
								
								String productDetailURL = "http://www.store.example/shop/shop.html";
								String noticeUrl = "http://paycenter.example/Huan/Return_Url.aspx";
								// The user ID goes into the order's extension field.
								String extension =  m_clsUserData.UserID;
				
								BillingData billingData = new BillingData();
								billingData.setAppSerialNo(appSerialNo);
								billingData.setProductName(productName);
								billingData.setProductCount(productCount);
								billingData.setProductDescribe(productDescribe);
								billingData.setProductPrice(productPrice);
								billingData.setOrderType(orderType);
								billingData.setPaymentType(paymentType);
								billingData.setDate(date);
								billingData.setProductDetailURL(productDetailURL);
								billingData.setNoticeUrl(noticeUrl);
								billingData.setExtension(extension);
								billingData.setNoticeTypeByHttp();
								billing.huanTVPay(billingData);
									
								// A new Timer is created for each confirmed order. Its first poll
								// runs after 100 ms and then every m_timerPeriod.
								m_timer = new Timer();
								m_timer.schedule(new QueryBillingStateTimer(), 100, m_timerPeriod);
				
							}
					      }   
				      })   
				    .setNegativeButton(context.getString(R.string.BuyGame_fail_btn_cnacel), new DialogInterface.OnClickListener() {  
				        @Override  
				        public void onClick(DialogInterface dialog, int which) {   
				            dialog.dismiss();  
				        } 
				    }).create();
				dialog.setCancelable(false);
				dialog.show();
			}
		}
	 }
	 
	 	//关闭定时器
		private void closeTimer(Timer timer)
		{
			// cancel stops later runs and may be called from inside a running task; purge then
			// drops cancelled tasks from the queue.
			if(timer!=null)
			{
				timer.cancel();
				timer.purge();
			}
		}
		
		/**
		 * Runs on the Timer's own thread once per period and acts on the order state string.
		 * "0000" stops polling, adds 1000 to the balance and posts BuyGame so handlerLogin resumes
		 * the purchase on its thread. "0001" and "0002" stop when the count equals 60, and "0004",
		 * "9990" and "9999" stop at once. "0003", null and any other value keep polling.
		 */
		protected class QueryBillingStateTimer extends TimerTask
		{
			@Override
			public void run() 
			{
				iTimerCount++;
				// type 0 is passed unchanged to the state query.
				int type = 0;
				
				String queryBillingState = QueryBillingState.getBillingState(appSerialNo,"YOUR_APP_PAY_KEY",type) ;
					
				if(queryBillingState==null)
				{	
					Log.d("AIWI","TCLRecharge::QueryBillingState == null") ;
				}
				else 
				{
					if(queryBillingState.equals("0000")) // 已支付
					{
						Log.i("AIWI","TCLRecharge::QueryBillingState : 成功") ;
						
						closeTimer(m_timer);
						
						// The credit is fixed at 1000, matching the single product that Recharge
						// orders.
						m_clsUserData.AIWIMoney = m_clsUserData.AIWIMoney + 1000;
						Log.i("AIWI","TCLRecharge::AIWIMoney = " + m_clsUserData.AIWIMoney + " , AIWIMoney_g = " + m_clsGlobalInfo.clsUserData.AIWIMoney);
						if(m_clsGlobalInfo.handlerLogin != null)
						{
							Message msgBuy = new Message();
							Bundle bdBuy = new Bundle();
							bdBuy.putString("BuyGameID",m_sBuyGameID);
							msgBuy.what = aiwi.LoginState.BuyGame.ordinal();
							msgBuy.setData(bdBuy);
							m_clsGlobalInfo.handlerLogin.sendMessage(msgBuy);
						}
						else
						{
							Log.i("AIWI","TCLRecharge::m_clsGlobalInfo.handlerLogin == null");
						}
					}
					else if(queryBillingState.equals("0001"))//: 订单不存在
					{
						Log.i("AIWI","TCLRecharge::QueryBillingState : 订单不存在") ;
						if(iTimerCount == 60)
						{
							closeTimer(m_timer);
							Log.i("AIWI","TCLRecharge::QueryBillingState : 订单不存在 , timeout !") ;
						}
					}
					else if(queryBillingState.equals("0002")) //未支付
					{
						Log.i("AIWI","TCLRecharge::QueryBillingState : 未支付") ;
						if(iTimerCount == 60)
						{
							closeTimer(m_timer);
							Log.i("AIWI","TCLRecharge::QueryBillingState : 未支付 , timeout !") ;
						}
					}
					else if(queryBillingState.equals("0003"))  //支付中
					{
						Log.i("AIWI","TCLRecharge::QueryBillingState : 支付中") ;
					}
					else if(queryBillingState.equals("0004")) //订单已失效
					{
						Log.i("AIWI","TCLRecharge::QueryBillingState : 订单已失效") ;
						closeTimer(m_timer);
					}
					else if(queryBillingState.equals("9990")) //参数不合法
					{
						Log.i("AIWI","TCLRecharge::QueryBillingState : 请求参数不合法") ;
						closeTimer(m_timer);
					}
					else if(queryBillingState.equals("9999")) //联网失败
					{
						Log.i("AIWI","TCLRecharge::QueryBillingState : 联网失败") ;
						closeTimer(m_timer);
					}
				}
			}
		}
	 
	 private void EditTextFocus(View v,boolean bFoucs)
	 {
		 // Shows the keyboard with SHOW_FORCED only when focus is gained; losing focus does
		 // nothing here.
		 if( bFoucs ) 
         { 
			 InputMethodManager imm = (InputMethodManager ) getSystemService(Context.INPUT_METHOD_SERVICE); 
             imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);  
         } 
	 }
	 
	 private void Change2MonthPermission()
	 {
		 // Monthly users get every game in the shared list as a full version, overriding the
		 // per-game permissions set earlier; IsStdLimit is left as it was.
		 if(m_clsUserData.AIWIMonth == false)
		 {
			 Log.e("AIWI","ViewUserAccount::Change2MonthPermission: m_clsUserData.AIWIMonth == false");
			 return;
		 }
		 List<GameItem> lstAllGame = GlobalInfo.getInstance().m_lstAllGame;
		 if(lstAllGame == null)
		 {
			 return;
		 }
		 for(int i=0;i<lstAllGame.size();i++)
		 {
			 GameItem clsGameItem = lstAllGame.get(i);
			 if(clsGameItem==null)
			 {
				 continue;
			 }
			 clsGameItem.IsTrailVersion = false;
		 }
	 }
	 
	 private void ChangeGamePermissionByLoginResult()
	 {
		    // Order matters here: prices are set before AssignShowStateOfMatchGameID copies them
		    // between pairs, permissions are set before it reads IsTrailVersion, and hidden items
		    // are removed only after it marks them. Without the AndroidGame key nothing is changed
		    // and nothing is saved.
		    boolean bSave2File = true;
			String sAndroidGame = m_RegData.value(aiwi.KEY_ANDROID_GAME);
			String sGamePrice = m_RegData.value(aiwi.KEY_GAME_PRICE);
			if(sAndroidGame == null)
			{
				Log.e("AIWI","ViewUserAccount::handlerLogin , sAndroidGame == null");
				bSave2File = false;
			}
			else
			{
				List<GameItem> lstLogin = ParseGameData2Array(sAndroidGame);
				AssignGamePrice(lstLogin,sGamePrice);    //指定游戏的价格
				UpdateLastVerCodeOfAllGameByLoginItem(lstLogin);  //沿用本地游戏的版本号
				// Checked after the merge because UpdateLastVerCodeOfAllGameByLoginItem may have
				// replaced the list. A null list still lets the permission steps run but blocks
				// saving.
				if(GlobalInfo.getInstance().m_lstAllGame == null)
				{
					Log.e("AIWI","ViewUserAccount::handlerLogin , GlobalInfo.getInstance().m_lstAllGame == null");
					bSave2File = false;
				}
				AssignUserGamePermission(m_RegData.value(aiwi.KEY_GAME_ID));    //更改游戏权限，设定各游戏ID是测试版还是标准版 
				AssignShowStateOfMatchGameID(m_RegData.value(aiwi.KEY_MATCH_GAME_ID));
				RemoveAllHiddenGameItem();   //删除lstAllGame中IsShow字段为false的GameItem
				
				if(m_clsUserData.AIWIMonth)//包月用户
				{
					this.Change2MonthPermission();
				}
				
			}
			if(bSave2File)
			{
				// The MAC address is refreshed just before the user data and game list are
				// written.
				this.m_clsUserData.MACAddress = aiwi.GetLocalMacAddress(this);//获取本机MAC地址
				aiwi.SaveUserDataAndAllGameItem(this.m_clsUserData);  //用户信息和游戏信息写入本地文件
			}
	 }
		
		private void HandleKonkaAppStoreResult(Context context, String sXML)
		{
			// The parsed result's fields default to empty strings for elements the XML lacks.
			KonkaXMLParsed clsKonkaXMLParsed = ParseKonkaXML(context,sXML);
			Log.i("AIWI","sAppid=" + clsKonkaXMLParsed.sAppid);
			Log.i("AIWI","sProccess=" + clsKonkaXMLParsed.sProccess);
			Log.i("AIWI","sCurrency=" + clsKonkaXMLParsed.sCurrency);
			Log.i("AIWI","sAmount=" + clsKonkaXMLParsed.sAmount);
			Log.i("AIWI","sError=" + clsKonkaXMLParsed.sError);
			Log.i("AIWI","sPaychannel=" + clsKonkaXMLParsed.sPaychannel);
			// Only a proccess value of "0" is taken as a completed payment. The appid then selects
			// the credit, 3000 or 1000, and the pending purchase resumes; an unknown appid credits
			// nothing and does not resume.
			if(clsKonkaXMLParsed.sProccess.equals("0")==false)
			{
				Log.e("AIWI","HandleKonkaAppStoreResult:Error , Proccess != 0");
			}
			else
			{
				if(clsKonkaXMLParsed.sAppid.equals(APPID_AIWI_MONEY_3000))
				{
					m_clsUserData.AIWIMoney = m_clsUserData.AIWIMoney + 3000;
				}
				else if(clsKonkaXMLParsed.sAppid.equals(APPID_AIWI_MONEY_1000))
				{
					m_clsUserData.AIWIMoney = m_clsUserData.AIWIMoney + 1000;
				}
				else
				{
					Log.e("AIWI","HandleKonkaAppStoreResult:Error , unknow appid="+clsKonkaXMLParsed.sAppid);
					return;
				}
				Log.i("AIWI","AIWIMoney = " + m_clsUserData.AIWIMoney + " , AIWIMoney_g = " + m_clsGlobalInfo.clsUserData.AIWIMoney);
				BuyGameMain(m_sBuyGameID);
			}
		}
		
		/**
		 * Holder for one recharge result, with one string per known element; each stays empty
		 * until its element is seen.
		 */
		private class KonkaXMLParsed
		{
			public String sAppid="";
			public String sNeedpay="";
			public String sReal="";
			public String sProccess="";
			public String sAmount="";
			public String sCurrency="";
			public String sPaychannel="";
			public String sError="";
		}
		private KonkaXMLParsed ParseKonkaXML(Context context,String sXML)
		{
			KonkaXMLParsed clsKonkaXMLParsed = null;
			try
			{
				// External general and parameter entities are switched off so the XML cannot pull
				// in outside content. Any parse error is logged and null is returned.
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				//不解析外部实体
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				
				KonkaBuyAIWIMoneyXML clsKonkaBuyAIWIMoneyXML = new KonkaBuyAIWIMoneyXML(); 
				xr.setContentHandler(clsKonkaBuyAIWIMoneyXML);
				// The string is wrapped in a StringReader so SAX parses it straight from memory.
				xr.parse(new InputSource(new StringReader(sXML)));
				clsKonkaXMLParsed = clsKonkaBuyAIWIMoneyXML.getParsedData();
			}
			catch(Exception ex)
			{
				Log.e("AIWI","ParseKonkaXML : error : "+ex.toString());
			}
			return clsKonkaXMLParsed;
		}
		
		/**
		 * SAX handler that gathers element text in buf and copies it into the matching field at
		 * each end tag, matching localName against appid, needpay, real, proccess, amount,
		 * currency, paychannel and error.
		 */
		private class KonkaBuyAIWIMoneyXML extends DefaultHandler
		{ 
			private KonkaXMLParsed m_clsKonkaXMLParsed = null;
			private StringBuffer buf = new StringBuffer();
			
			public KonkaBuyAIWIMoneyXML()
			{

			}
			
			
			public KonkaXMLParsed getParsedData() { 
				return m_clsKonkaXMLParsed; 
			} 
		
			@Override 
			public void startDocument() throws SAXException { 
				// A fresh result is created for each document, so results from two parses never
				// mix.
				m_clsKonkaXMLParsed = new KonkaXMLParsed(); 
			} 
		
			@Override 
			public void endDocument() throws SAXException { 
				// Nothing to do 
			} 
		
			/** Gets be called on opening tags like: 
			 * <tag> 
			 * Can provide attribute(s), when xml was like: 
			 * <tag attribute="attributeValue">*/
			@Override
			public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException {  

			} 
		
			/** Gets be called on closing tags like: 
			 * </tag> */
			@Override 
			public void endElement(String namespaceURI, String localName, String qName) throws SAXException { 
				if (localName.equals("appid")) { 
					m_clsKonkaXMLParsed.sAppid = buf.toString().trim(); 
					// buf is cleared after each known element so the next field starts empty, and
					// stored values are trimmed of surrounding whitespace.
					buf.setLength(0); 
				} else if (localName.equals("needpay")) { 
					m_clsKonkaXMLParsed.sNeedpay = buf.toString().trim(); 
					buf.setLength(0); 
				} else if (localName.equals("real")) { 
					m_clsKonkaXMLParsed.sReal = buf.toString().trim();
					buf.setLength(0); 
				} else if (localName.equals("proccess")) { 
					m_clsKonkaXMLParsed.sProccess = buf.toString().trim();
					buf.setLength(0); 
				} else if (localName.equals("amount")) { 
					m_clsKonkaXMLParsed.sAmount = buf.toString().trim();
					buf.setLength(0); 
				} else if (localName.equals("currency")) { 
					m_clsKonkaXMLParsed.sCurrency = buf.toString().trim();
					buf.setLength(0); 
				} else if (localName.equals("paychannel")) { 
					m_clsKonkaXMLParsed.sPaychannel = buf.toString().trim();
					buf.setLength(0); 
				} else if (localName.equals("error")) { 
					m_clsKonkaXMLParsed.sError = buf.toString().trim();
					buf.setLength(0); 
				} 
			} 
		
			@Override 
			public void characters(char[] ch, int start, int length) { 
				// characters may be called several times for one text node, so each chunk is
				// appended.
				buf.append(ch, start, length); 
			} 
		}
}

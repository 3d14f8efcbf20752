package com.galterex.aiwi;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galterex.aiwi.UI.GroupAbout;
import com.galterex.aiwi.UI.GroupAccount;
import com.galterex.aiwi.UI.GroupConnection;
import com.galterex.aiwi.UI.GroupGameZone;
import com.galterex.aiwi.UI.GroupMarket;
import com.galterex.aiwi.UI.GroupNews;
import com.galterex.aiwi.UI.GroupWelcome;
import com.galterex.aiwi.UI.RecommandGame;
import com.galterex.aiwi.UI.TabGroupActivity;
import com.galterex.aiwi.common.Write2DataFolderFromRaw;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.file.FileManager;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.info.InfoNotify;
import com.galterex.aiwi.info.Observer;
import com.galterex.aiwi.updater.APKUpdater;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity itself is the click, touch and focus listener of every menu button. It also
 * implements Observer so that InfoNotify can call handleEvent, and it publishes itself through the
 * static mainGroup field.
 */
public class main extends ActivityGroup
	implements View.OnClickListener , View.OnTouchListener ,
			View.OnFocusChangeListener , Observer
{
    /**
     * Menu sections passed to selectCategory and checkIsUpdateActivityForMenu. None is what
     * onFocusChange keeps when a button needs no activity check; neither switch has a case for it,
     * so it selects nothing and checks as false.
     */
    protected enum MainCategory
    {
    	None , MyAccount , MyDevice , Welcome , MyGame
    	, MarketPlace , News , About
    }
    
	/**
	 * Maps each child ID from ActivityIDs to the decor view of the window returned when that child
	 * was started. initActivities fills it, ShowViewById reads it, and each full onStart pass
	 * replaces it with a new map.
	 */
	private Map<String , View> m_TabView;
	/**
	 * Set to the current instance only at the end of the normal onCreate path. It is static, so
	 * after the from-game branch it keeps whatever value it had before.
	 */
	public static main mainGroup;
	ImageButton m_btnDevice , m_btnGame , m_btnAccount , m_btnWelcome , m_btnNews , m_btnMarket , m_btnAbout;
	TextView m_txtAccount , m_txtMyDevice , m_txtGame , m_txtWelcome , m_txtNews , m_txtMarket , m_txtAbout;
	
	/**
	 * Set by onTouch and Switch2GameZone, and read by selectCategory for MyGame, which then asks
	 * the game gallery to take focus and clears the flag. onFocusChange also clears it, so focus
	 * moves do not leave a gallery request pending.
	 */
	boolean m_bIsTouch = false;
	/**
	 * True only when onCreate forwarded to the game gallery and finished. With it set, onStart
	 * returns at once and onDestroy skips aiwi.killAIWI.
	 */
	boolean m_bFromGameQuit = false;
	/**
	 * Set by onRestart so that the onStart which follows does not rebuild the child activities,
	 * the view map and the menu layout a second time.
	 */
	boolean m_bRestarted = false;
	
	/**
	 * Index into ActivityIDs of the tab now shown in the content frame. onBackPressed uses it to
	 * find the child group that should handle Back.
	 */
	int m_iCurActivityIDIndex = 0;
	/**
	 * Request code for the settings screens opened from the install hint dialog. Together with
	 * INTENT_RECOMMAND_GAME_CODE it forms the only pair of request codes onActivityResult acts on.
	 */
	int INTENT_SETTING_CODE = 100;
	int INTENT_RECOMMAND_GAME_CODE = 1000;
	/**
	 * Result codes onActivityResult recognises from the recommended-game screen. Cancel and
	 * install return with no action, and go ends the app through aiwi.killAIWI.
	 */
	public static int INTENT_RECOMMAND_RESPONSE_CANCEL = 2001;
	public static int INTENT_RECOMMAND_RESPONSE_INSTALL = 2002;
	public static int INTENT_RECOMMAND_RESPONSE_GO = 2003;
	/**
	 * Copy of GlobalInfo.PlayerIndex taken in handleEvent. It stays -1 until the first connection
	 * event arrives.
	 */
	int m_iPlayerIndex = -1;
	String m_CurrentPath = "";
	LocalActivityManager m_Manager = null;
	FrameLayout m_Container = null;
	GlobalInfo m_clsGlobalInfo = null;
	APKUpdater m_clsAPKUpdater = null;
	
    /**
     * Set by the init worker thread in onStart as soon as that thread runs. onStart starts the
     * worker only while this is still false.
     */
    private boolean _bInit = false;
	
	/**
	 * The order is part of the contract. Index i is the key under which initActivities starts the
	 * i-th group class, and selectCategory passes aiwi.TAB_DLG indexes that ShowViewById and
	 * checkIsUpdateActivityForMenu turn back into keys through this array.
	 */
	final String[] ActivityIDs = { "aiwiAccount" , "aiwiDevice" , "aiwiWelcome" , "aiwiGames" , "aiwiMaketplace" , "aiwiNews" }; //获取Activity ID，此处ID固定
	
    /**
     * Replaces whatever the content frame holds with the cached view for ActivityIDs[id]. An id
     * past the end of the array, or an ID whose child failed to start, logs an error and leaves
     * both the frame and m_iCurActivityIDIndex unchanged.
     */
    protected void ShowViewById(int id)
    {
        Log.i("AIWI", "ShowViewById , id = " + id);

        if (id >= ActivityIDs.length)
        {
            Log.e("AIWI", "ShowViewById : id >= ActivityIDs.length");
            return;
        }

        View curView = m_TabView.get(ActivityIDs[id]);

        if (curView == null)
        {
            Log.e("AIWI", "curView == null");
            return;
        }

        // The frame holds one tab view at a time. The old view is removed first because a view can
        // have only one parent, and the cached view must be detached before it can be added again.
        m_Container.removeAllViews(); //清除所有旧的Activity
        // Updated before the add, so Back follows the chosen tab even when the add below throws.
        m_iCurActivityIDIndex = id;

        try
        {
            // The view fills the frame in both directions. An exception here is only logged, which
            // leaves the frame empty.
            m_Container.addView(curView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            curView.bringToFront();
        }
        catch (Exception ex)
        {
            Log.d("AIWI", "Error: " + ex.getMessage());
        }
    }

    /**
     * Moves keyboard focus to the menu button with the given resource ID. SetFocusMenuButton
     * clears every button's focus before focusing that one. An unknown ID does nothing.
     */
    public void setMenuFocus(int id)
    {
        switch (id)
        {
            case R.id.btnMyDevice:
                SetFocusMenuButton(m_btnDevice);
                break;
            case R.id.btnMarket:
                SetFocusMenuButton(m_btnMarket);
                break;
            case R.id.btnGame:
                SetFocusMenuButton(m_btnGame);
                break;
            case R.id.btnWelcome:
                SetFocusMenuButton(m_btnWelcome);
                break;
            case R.id.btnAccount:
                SetFocusMenuButton(m_btnAccount);
                break;
            case R.id.btnNews:
                SetFocusMenuButton(m_btnNews);
                break;
            case R.id.btnAbout:
                SetFocusMenuButton(m_btnAbout);
                break;

            default:
                break;
        }

    }

    /**
     * Raising m_bIsTouch before selecting MyGame makes selectCategory send the game gallery its
     * focus message, just as a touch on the game button would.
     */
    public void Switch2GameZone()
    {
        m_bIsTouch = true;
        selectCategory(MainCategory.MyGame);
    }

    /**
     * Does nothing when OEM_CODE is 029. This matches onStart, which hides the account button for
     * that code.
     */
    public void Switch2Account()
    {
        if( !aiwi.OEM_CODE.equals("029") )
        {
            selectCategory(MainCategory.MyAccount);
            aiwi.TryFocusOnThisView(m_btnAccount);
        }
    }

    public void Switch2Device()
    {
        selectCategory(MainCategory.MyDevice);
        aiwi.TryFocusOnThisView(m_btnDevice);
    }

    /**
     * Uses the same image that selectCategory gives the account button when the user is logged in
     * and another tab is selected.
     */
    public void ChangeAccountButtonForAutoLogin()
    {
        m_btnAccount.setImageResource(R.drawable.aiwi_flagbtn_01b);
    }
    
	/**
	 * Returns true when the child activity behind the category has been started and currently has
	 * window focus. onFocusChange uses that answer to skip replaying onClick for a tab that is
	 * already live. None, or an activity that was never started, gives false.
	 */
	protected boolean checkIsUpdateActivityForMenu( MainCategory mc )
	{
		boolean bVal = false;
		Activity act = null;
		
		switch (mc)
		{
			case MyAccount:
				act = m_Manager.getActivity(ActivityIDs[0]);
				if( act != null && act.hasWindowFocus() == true )
					bVal = true;
				break;
			case MyDevice:
				act = m_Manager.getActivity(ActivityIDs[1]);
				if( act != null && act.hasWindowFocus() == true )
					bVal = true;
				break;
			case Welcome:
				act = m_Manager.getActivity(ActivityIDs[2]);
				if( act != null && act.hasWindowFocus() == true )
					bVal = true;
				break;
			case MyGame:
				act = m_Manager.getActivity(ActivityIDs[3]);
				if( act != null && act.hasWindowFocus() == true )
					bVal = true;
				break;
			case MarketPlace:
				act = m_Manager.getActivity(ActivityIDs[4]);
				if( act != null && act.hasWindowFocus() == true )
					bVal = true;
				break;
			case News:
				act = m_Manager.getActivity(ActivityIDs[5]);
				if( act != null && act.hasWindowFocus() == true )
					bVal = true;
				break;
			case About:
				act = m_Manager.getActivity(ActivityIDs[6]);
				if( act != null && act.hasWindowFocus() == true )
					bVal = true;
				break;
		}
		return bVal;
	}
	
	/**
	 * Starts each child group under its fixed ID through the LocalActivityManager and keeps the
	 * decor view of its window in m_TabView. The loop runs ActivityIDs.length times, and case i
	 * picks the class for key ActivityIDs[i].
	 */
	protected void initActivities()
	{
		final int iCount = ActivityIDs.length;
		Intent intent;
		Window window;

		for (int i = 0 ; i < iCount ; i++)
		{
			intent = new Intent();
			switch (i)
			{
				case 0:
				intent.setClass(this, GroupAccount.class);
				break;
				case 1:
				intent.setClass(this, GroupConnection.class);
				break;
				case 2:
				intent.setClass(this, GroupWelcome.class);
				break;
				case 3:
				intent.setClass(this, GroupGameZone.class);
				break;
				case 4:
				intent.setClass(this, GroupMarket.class);
				break;
				case 5:
				intent.setClass(this, GroupNews.class);
				break;
				case 6:
				intent.setClass(this, GroupAbout.class);
				break;
			}

			try
			{
				// When one child fails to start, the error is logged and the loop goes on. That
				// tab then has no entry in m_TabView, and ShowViewById logs curView == null
				// whenever it is chosen.
				window = m_Manager.startActivity(ActivityIDs[i], intent);
				if (window != null)
				{
					m_TabView.put(ActivityIDs[i], window.getDecorView());
				}
			}
			catch (Exception ex)
			{
				Log.d("AIWI", "Error: " + ex.getMessage());
			}
		}
    }

    /**
     * Reads the GameName extra first. If it is non-empty and GlobalInfo already holds both the
     * main handler and the game-gallery handler, the launch came back from a game: MSG_FROM_GAME
     * goes to the gallery and this instance finishes without building a layout. Otherwise it
     * inflates the main layout, creates the updater and binds the seven menu buttons and labels.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        //Request full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState); 

        aiwi.getDensity(this);
        
        m_clsGlobalInfo = GlobalInfo.getInstance();
        aiwi.InitAIWIValue(this);

        // Stored in GlobalInfo before the test below, so the handlers and onStart see the same
        // value. GetPackageNameOfFromGame never returns null, so length() cannot throw here.
        m_clsGlobalInfo.PackageNameOfFromGame = GetPackageNameOfFromGame();
        //Jump to game group if launched from a game.
        if( m_clsGlobalInfo.handlerOfMain != null && m_clsGlobalInfo.PackageNameOfFromGame.length() > 0 && m_clsGlobalInfo.handlerOfGameGallery != null )
        {
            m_bFromGameQuit = true;
            Log.i("AIWI","From Game, jump to Game Detail.");
            Message m = new Message();
            m.obj = aiwi.HandlerType.MSG_FROM_GAME;
            m_clsGlobalInfo.handlerOfGameGallery.sendMessage(m);
            // Blocks the calling thread for one second before finishing. An interrupt or any other
            // exception during the sleep is ignored, and finish still runs.
            try {
                Thread.sleep(1000);
            }
            catch (Exception ex) {
            }

            finish();
        }
        else
        {
            setContentView(R.layout.main);
            // Raises the priority of the thread running onCreate, which is the main thread, to the
            // audio level from here on.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

            // The updater is created only on this path. handlerUpdate and the update dialogs
            // depend on it, and after the from-game branch it stays null.
            m_clsAPKUpdater = new APKUpdater(this);

            // Every menu button gets this activity as its click and touch listener here. The focus
            // listener is added later in onStart, once the child activities exist.
            m_btnAccount = (ImageButton) findViewById(R.id.btnAccount);
            m_btnAccount.setOnClickListener(this);
            m_btnAccount.setOnTouchListener(this);

            m_btnDevice = (ImageButton) findViewById(R.id.btnMyDevice);
            m_btnDevice.setOnClickListener(this);
            m_btnDevice.setOnTouchListener(this);

            m_btnWelcome = (ImageButton) findViewById(R.id.btnWelcome);
            m_btnWelcome.setOnClickListener(this);
            m_btnWelcome.setOnTouchListener(this);

            m_btnGame = (ImageButton) findViewById(R.id.btnGame);
            m_btnGame.setOnClickListener(this);
            m_btnGame.setOnTouchListener(this);

            m_btnMarket = (ImageButton) findViewById(R.id.btnMarket);
            m_btnMarket.setOnClickListener(this);
            m_btnMarket.setOnTouchListener(this);

            m_btnNews = (ImageButton) findViewById(R.id.btnNews);
            m_btnNews.setOnClickListener(this);
            m_btnNews.setOnTouchListener(this);

            m_btnAbout = (ImageButton) findViewById(R.id.btnAbout);
            m_btnAbout.setOnClickListener(this);
            m_btnAbout.setOnTouchListener(this);

            m_txtAccount = (TextView) findViewById(R.id.txtAccount);
            m_txtMyDevice = (TextView) findViewById(R.id.txtDevice);
            m_txtWelcome = (TextView) findViewById(R.id.txtWelcome);
            m_txtGame = (TextView) findViewById(R.id.txtGame);
            m_txtMarket = (TextView) findViewById(R.id.txtMarket);
            m_txtNews = (TextView) findViewById(R.id.txtNews);
            m_txtAbout = (TextView) findViewById(R.id.txtAbout);

            // The single frame into which ShowViewById swaps tab views.
            m_Container = (FrameLayout) findViewById(R.id.contentFrame);
            mainGroup = this;
        }
    }

    @Override
    public void onDestroy()
    {
        // Ends the whole app through aiwi.killAIWI, except in an instance that only forwarded to
        // the game gallery. Destroying that short-lived instance therefore leaves the process
        // running.
        Log.i("AIWI", "main::onDestroy");
        super.onDestroy();

        if (m_bFromGameQuit == false)
            aiwi.killAIWI();
    }
    
    /**
     * Observer callback from InfoNotify. It reads the player index and that player's connection
     * status from GlobalInfo and posts them to handlerNotify, with the status in what, so the UI
     * reaction runs on the thread that built the activity rather than on the caller's thread.
     */
    @Override
    public void handleEvent()
    {
    	m_iPlayerIndex = m_clsGlobalInfo.PlayerIndex;
    	
        int iStatus = aiwi.GetConnectionStatusOfPlayer( m_iPlayerIndex , m_clsGlobalInfo );
        Log.i("AIWI" ,"main : handleEvent : m_iPlayerIndex = " + m_iPlayerIndex + " , iStatus = " + iStatus);
        
        Message msg = new Message();	
        msg.obj = aiwi.OBSERVER_STATUS_TYPE.CONNECTION_STATUS;
        msg.what = iStatus;
        handlerNotify.sendMessage(msg);
    }
    
    /**
     * Created as a field while the activity is constructed, so it is bound to that thread's
     * looper. onStart also publishes it as GlobalInfo.handlerOfMain, through which others can
     * post, for example, MAIN_MENU_CLEAR_FOCUS.
     */
    private Handler handlerNotify = new Handler()
    {  
        public void handleMessage(Message msg)
        {
            aiwi.OBSERVER_STATUS_TYPE type = (aiwi.OBSERVER_STATUS_TYPE)msg.obj;

            switch(type)
            {
                case CONNECTION_STATUS:
                    int iConnectionStatus = msg.what;
                    Log.i("AIWI" , "Main : iConnectionStatus = " + iConnectionStatus);
                    // A finished connection wizard always jumps to the game tab. Any other status
                    // is classified by aiwi.IsConnected and aiwi.IsConnectFailed, and a status
                    // that is neither changes nothing.
                    if( iConnectionStatus == aiwi.CONNECTION_STATUS.MSG_CONNECTION_WIZARD_SUCCESS.getIndex() )
                    {
                        FocusOnMyGame();
                    }
                    else
                    {
                        if ( aiwi.IsConnected(iConnectionStatus) )
                        {
                            // While the connection wizard or the advanced setting screen is
                            // showing, the tab stays where it is, so a successful connection does
                            // not pull the user away from that screen.
                            if( m_clsGlobalInfo.IsShowConnectionWizard == true )
                            {
                                Log.d("AIWI", "Connection Wizard is Showing.");
                            }
                            else if( m_clsGlobalInfo.IsShowAdvSetting == true )
                            {
                                Log.d("AIWI", "IsConnected and IsShowAdvSetting");
                                //just show adv setting
                            }
                            else
                            {
                                FocusOnMyGame();
                                // A game detail that was waiting for a connection has its ID sent
                                // to the gallery as a play request after the switch to the game
                                // tab. An empty ID sends nothing.
                                if ( m_clsGlobalInfo.GameIDOfGameDetail.length() > 0)
                                {
                                    Message m2 = new Message();
                                    Bundle b2 = new Bundle();
                                    b2.putString("GameID", m_clsGlobalInfo.GameIDOfGameDetail);
                                    m2.setData(b2);
                                    m2.obj = aiwi.HandlerType.MSG_NOFITY_PLAY_GAME_GAMEZONE;
                                    // Only the game ID travels in the Bundle; the message type
                                    // rides in obj, the same way every other message to the
                                    // gallery handler is tagged in this class.
                                    m_clsGlobalInfo.handlerOfGameGallery.sendMessage(m2);
                                }
                            }
                        }
                        else if ( aiwi.IsConnectFailed(iConnectionStatus) )
                        {
                            // Only a player index at or below PLAYER_1P_INDEX, including the
                            // initial -1, reacts to a failed connection. A higher index logs and
                            // returns, leaving the current tab as it is.
                            if( m_iPlayerIndex != aiwi.PLAYER_1P_INDEX && m_iPlayerIndex > aiwi.PLAYER_1P_INDEX )
                            {
                                Log.d("AIWI", "Current PlayerIndex = " + m_iPlayerIndex + " not aiwi.Player_1P_INDEX");
                                return;
                            }

                            if( m_clsGlobalInfo.IsShowAdvSetting == true )
                            {
                                Log.d("AIWI", "IsConnectFailed and IsShowAdvSetting.");
                                //just show adv setting
                            }
                            else
                            {
                                Log.i("AIWI", "Main : Switch to Connection");
                                // A failed connection for player 1 moves to the device tab and
                                // focuses its button, unless the advanced setting screen is open.
                                selectCategory(MainCategory.MyDevice);
                                SetFocusMenuButton(m_btnDevice);
                            }
                        }
                    }

                    break;
                case MAIN_MENU_CLEAR_FOCUS:
                    clearMenuFocus();
                    break;
                default:
                    break;
            }
        }  
    }; 

    /**
     * Shows the update dialogs on the thread that created the activity. what 1 comes from
     * CheckAPKUpdate on the init worker and opens the first prompt; what 2 comes from
     * onActivityResult and opens the repeat prompt. Other values are ignored, and so is every
     * message when the updater was never created.
     */
    private Handler handlerUpdate = new Handler()
    {  
        public void handleMessage(Message msg)
        {
            if( m_clsAPKUpdater == null )
            {
                Log.e("AIWI", "main::handlerUpdate:m_clsAPKUpdater == null");
                return;
            }

            if(msg.what == 1)
            {
                ShowFirstUpdateDlg();
            }
            else if( msg.what == 2)
            {
                ShowAgainUpdateDlg();
            }
        }
    };  
    
    /**
     * Drops focus from all seven menu buttons and hands it to the content frame.
     * SetFocusMenuButton calls this before focusing a single button, and handlerNotify calls it on
     * MAIN_MENU_CLEAR_FOCUS.
     */
    public void clearMenuFocus()
    {
    	m_btnAccount.clearFocus();
        m_btnDevice.clearFocus();
        m_btnWelcome.clearFocus();
        m_btnGame.clearFocus();
        m_btnMarket.clearFocus();
        m_btnNews.clearFocus();
        m_btnAbout.clearFocus();

        m_Container.requestFocus();
    }
    
    /**
     * Resets the menu to its unselected look by hiding every label and setting each button's plain
     * image. It then highlights the chosen category's button and label and shows its tab through
     * ShowViewById. A category without a case, such as None, ends with nothing highlighted and the
     * frame unchanged.
     */
    protected void selectCategory(MainCategory category)
    {
        //Clear the container focus so that the other menus can take focus again.
        if( m_txtAccount.getVisibility() == View.VISIBLE )
        {
        	m_Container.clearFocus();
        }
        
    	m_txtAccount.setVisibility(View.INVISIBLE);
        m_txtMyDevice.setVisibility(View.INVISIBLE);
        m_txtWelcome.setVisibility(View.INVISIBLE);
        m_txtGame.setVisibility(View.INVISIBLE);
        m_txtMarket.setVisibility(View.INVISIBLE);
        m_txtNews.setVisibility(View.INVISIBLE);
        m_txtAbout.setVisibility(View.INVISIBLE);
        
        //Init account button by login state.
        if( m_clsGlobalInfo.clsUserData != null )
        {
            if( m_clsGlobalInfo.clsUserData.IsLoginSuccess == true)
            {
                m_btnAccount.setImageResource(R.drawable.aiwi_flagbtn_01b);
            }
            else
            {
                m_btnAccount.setImageResource(R.drawable.aiwi_flagbtn_01_2);
            }
        }

        m_btnDevice.setImageResource(R.drawable.aiwi_flagbtn_02b);
        m_btnWelcome.setImageResource(R.drawable.aiwi_flagbtn_03c);
        m_btnGame.setImageResource(R.drawable.aiwi_flagbtn_04b);
        m_btnMarket.setImageResource(R.drawable.aiwi_flagbtn_05c);
        m_btnNews.setImageResource(R.drawable.aiwi_flagbtn_06c);
        m_btnAbout.setImageResource(R.drawable.aiwi_flagbtn_07c);

        switch( category )
        {
        	case MyAccount:
                if( m_clsGlobalInfo.clsUserData != null )
                {
                    if( m_clsGlobalInfo.clsUserData.IsLoginSuccess == true)
                    {
                        m_btnAccount.setImageResource(R.drawable.aiwi_flagbtn_01a);
                    }
                    else
                    {
                        m_btnAccount.setImageResource(R.drawable.aiwi_flagbtn_01_3);
                    }
                }
        		m_txtAccount.setVisibility(View.VISIBLE);
        		ShowViewById(aiwi.TAB_DLG.Account.getIndex());
        		break;
        	case MyDevice:
                m_btnDevice.setImageResource(R.drawable.aiwi_flagbtn_02a);
        		m_txtMyDevice.setVisibility(View.VISIBLE);
        		ShowViewById(aiwi.TAB_DLG.CONNECTION.getIndex());
        		break;
        	case Welcome:
                m_btnWelcome.setImageResource(R.drawable.aiwi_flagbtn_03a);
        		m_txtWelcome.setVisibility(View.VISIBLE);
        		ShowViewById(aiwi.TAB_DLG.Welcome.getIndex());
        		break;
        	case MyGame:
                m_btnGame.setImageResource(R.drawable.aiwi_flagbtn_04a);
        		m_txtGame.setVisibility(View.VISIBLE);
        		ShowViewById(aiwi.TAB_DLG.GAME_ZONE.getIndex());
        		// Only a touch-driven selection, flagged in m_bIsTouch, asks the game gallery to
        		// take focus. The flag is consumed here so that a later focus-only selection does
        		// not repeat the request.
        		if ( m_bIsTouch )
				{
                    Log.i("AIWI" , "main::selectCategory:case MyGame: m_bIsTouch = true");
                    aiwi.SendFocusMsgGameGallery();
                    m_bIsTouch = false;
				}
        		break;
        	case MarketPlace:
                m_btnMarket.setImageResource(R.drawable.aiwi_flagbtn_05a);
        		m_txtMarket.setVisibility(View.VISIBLE);
        		ShowViewById(aiwi.TAB_DLG.Market.getIndex());
        		break;
        	case News:
                m_btnNews.setImageResource(R.drawable.aiwi_flagbtn_06a);
        		m_txtNews.setVisibility(View.VISIBLE);
        		ShowViewById(aiwi.TAB_DLG.News.getIndex());
        		break;
        	case About:
                m_btnAbout.setImageResource(R.drawable.aiwi_flagbtn_07a);
        		m_txtAbout.setVisibility(View.VISIBLE);
        		ShowViewById(aiwi.TAB_DLG.About.getIndex());
        		break;
        }
    }
    
    /**
     * Does nothing after a from-game forward, and ends the app when aiwi.bIsForceCloseApp is set.
     * It also stops here after a restart. Otherwise it lays out the menu, registers for connection
     * events, starts the file copy, builds the tabs, picks the first focused button and starts the
     * init worker.
     */
    @Override
    public void onStart()
    {
        Log.i("AIWI", "main : onStart()");
        Thread tDoInit;
        
        if( m_bFromGameQuit == true )
        	return;
        
        super.onStart();
        
        if ( aiwi.bIsForceCloseApp == true )
		{
        	aiwi.killAIWI();
		}
        else
        {
        	if( m_bRestarted == true )
        	{
        		return;
        	}
        	
	        m_Manager = getLocalActivityManager();
	
	        // A fresh map on each full pass. initActivities fills it further down.
	        m_TabView = new HashMap<String, View>();
	        m_TabView.clear();
	        
	        // Splits the screen width into menu columns. The first five labels get one sixth, and
	        // News and About get the rest. For a 1280-pixel display, 1280 / 6 = 213 for the first
	        // five and 1280 - 213 * 5 = 215 for the last two, so integer division leaves the spare
	        // pixels in the second width.
	        int iWidth = 0;
	        Display display = getWindowManager().getDefaultDisplay();
	        iWidth = display.getWidth();
	        iWidth = iWidth / 6;
	        m_txtAccount.setWidth(iWidth);
	        m_txtMyDevice.setWidth(iWidth);
	        m_txtWelcome.setWidth(iWidth);
	        m_txtGame.setWidth(iWidth);
	        m_txtMarket.setWidth(iWidth);
	        
	        iWidth = display.getWidth() - iWidth * 5;
	        m_txtNews.setWidth(iWidth);
	        m_txtAbout.setWidth(iWidth);

	        //Disable the unused menu buttons and size all buttons.
	        m_btnWelcome.setEnabled(false);
	        m_btnMarket.setEnabled(false);
	        m_btnNews.setEnabled(false);
	        m_btnAbout.setEnabled(false);

	        // iWidth now holds the remainder width from above (215 in the 1280 example). Every
	        // button is therefore pinned to that width, not to the one-sixth width of the first
	        // five labels.
	        m_btnAccount.setMinimumWidth(iWidth);
	        m_btnAccount.setMaxWidth(iWidth);

	        m_btnDevice.setMinimumWidth(iWidth);
	        m_btnDevice.setMaxWidth(iWidth);

	        m_btnWelcome.setMinimumWidth(iWidth);
	        m_btnWelcome.setMaxWidth(iWidth);

	        m_btnGame.setMinimumWidth(iWidth);
	        m_btnGame.setMaxWidth(iWidth);

	        m_btnMarket.setMinimumWidth(iWidth);
	        m_btnMarket.setMaxWidth(iWidth);

	        m_btnNews.setMinimumWidth(iWidth);
	        m_btnNews.setMaxWidth(iWidth);

	        m_btnAbout.setMinimumWidth(iWidth);
	        m_btnAbout.setMaxWidth(iWidth);

	        // For OEM code 029 the account button is hidden, matching Switch2Account, which does
	        // nothing for that code.
	        if( aiwi.OEM_CODE.equals("029"))
	        {
	            m_btnAccount.setVisibility(View.INVISIBLE);
	        }

	        // These four buttons were disabled above and are hidden here, which leaves account,
	        // device and game as the visible menu.
	        m_btnWelcome.setVisibility(View.INVISIBLE);
	        m_btnMarket.setVisibility(View.INVISIBLE);
	        m_btnNews.setVisibility(View.INVISIBLE);
	        m_btnAbout.setVisibility(View.INVISIBLE);
	        
	        try
	        {
	        	// Registers for connection events and publishes handlerNotify. While this instance
	        	// lives, the non-null handlerOfMain is also what lets a later onCreate take the
	        	// from-game branch.
	        	InfoNotify.getInstance().AddObserver(this);
	        	m_clsGlobalInfo.handlerOfMain = handlerNotify;

                //Check where the game module is.
                aiwi.CheckWhereIsGameModule(this);

                // File copying runs off the main thread. Bundled files are written to the data
                // folder only when the game module is not on the SD card, and the game gallery is
                // then told to reload its data.
                Thread tLoadThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        if( aiwi.bIsGameModuleInSDCard == false )
                        {
                            //Copy game module to data folder.
                            CopyRawDataOfGames2PackageFolder();
                            Log.i("AIWI", "finish copy game module.");

                            aiwi.SendMsgUpdateDataGameGallery();
                        }

                    }
                });

                tLoadThread.start();

	        	// Starts the tab activities on the main thread without waiting for the copy thread
	        	// to finish.
	        	initActivities();
	        	
	        	// The focus listeners are attached only now, after the tabs exist, so a focus
	        	// change can always find a built tab view.
	        	m_btnAccount.setOnFocusChangeListener(this);
	        	m_btnDevice.setOnFocusChangeListener(this);
	        	m_btnWelcome.setOnFocusChangeListener(this);
	        	m_btnGame.setOnFocusChangeListener(this);
	        	m_btnMarket.setOnFocusChangeListener(this);
	        	m_btnNews.setOnFocusChangeListener(this);
	        	m_btnAbout.setOnFocusChangeListener(this);
	        	
                // Picks the first focused button. The game button is chosen for OEM 029, for a
                // launch from a game, or when the saved user ID and password are both non-empty;
                // otherwise the account button is chosen. Any exception in this block is printed
                // and does not stop the rest of onStart.
                if( aiwi.OEM_CODE.equals("029") )
                {
                    aiwi.TryFocusOnThisView(m_btnGame);
                }
                else if ( m_clsGlobalInfo.PackageNameOfFromGame.length() > 0 )
        		{
        			aiwi.TryFocusOnThisView(m_btnGame);
        		}
        		else if ( m_clsGlobalInfo.clsUserData.UserID.length() > 0 &&
        				  m_clsGlobalInfo.clsUserData.Password.length() > 0)
        		{
        			aiwi.TryFocusOnThisView(m_btnGame);
        		}
                else if( aiwi.OEM_CODE.equals("029") )
                {
                    aiwi.TryFocusOnThisView(m_btnGame);
                }
        		else
        		{
        			aiwi.TryFocusOnThisView(m_btnAccount);
        		}
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }

	        // Created on the main thread so that the worker below can post the welcome dialog back
	        // to it.
	        final Handler handlerWelcome = new Handler();
        	
        	// Init worker, which runs in order. It deletes leftover .apk files from the app files
        	// folder and, when external storage is mounted, from the app's SD folder, ignoring any
        	// error. With the ShowWelcome preference on, it waits one second and posts
        	// ShowWelcome. It then calls showRecommandGame, waits three seconds and checks for a
        	// newer APK.
        	tDoInit = new Thread(new Runnable(){
                public void run()
                {
                    _bInit = true;
                    try
                    {
                        FileManager.DeleteFilesByType(aiwi.PATH_APP_FILES, ".apk");

                        if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) )
                        {
                            String sApkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
                                    aiwi.FOLDER_NAME_IN_SD_CARD;
                            FileManager.DeleteFilesByType(sApkDir, ".apk");
                        }

                    }
                    catch( Exception ex )
                    {

                    }

                    // The welcome dialog writes this preference: checking its box stores false,
                    // which stops the dialog from appearing on later starts.
                    if ( aiwi.GetBooleanPreferences(main.this, aiwi.Properties.ShowWelcome) )
                    {
                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (Exception ex)
                        {
                            Log.e("AIWI", "main::onCreate , Error: " + ex.getMessage());
                        }

                        handlerWelcome.post(new Runnable()
                        {
                            public void run()
                            {
                                ShowWelcome(main.this);
                            }
                        });
                    }

                    showRecommandGame();

                    try
                    {
                        Thread.sleep(3000);
                    }
                    catch (Exception ex)
                    {
                        Log.e("AIWI", "Error: " + ex.getMessage());
                    }

                    Log.i("AIWI", "Check if need update apk");
                    // Runs on the worker thread. A newer version is reported to handlerUpdate, so
                    // the dialog is built on the main thread.
                    CheckAPKUpdate();

                }
            });

			// Read before start, so the worker is launched at most once per instance; the worker
			// itself sets _bInit.
			if( _bInit == false )
            	tDoInit.start();

        }
    }
    
    /**
	 * Shows the recommended game screen for OEM 029 until the end date.
	 */
    private void showRecommandGame()
	{
		// Acts only for OEM code 029. endDay comes from Calendar.set, whose month argument is
		// zero-based. today has only its hour zeroed and keeps the current minutes, seconds and
		// milliseconds. On the end day itself at 10:15, today becomes 00:15 of that day, which is
		// past endDay's 00:00:00, so diff is negative and nothing launches.
		if( aiwi.OEM_CODE.equals("029") )
		{
			Calendar endDay = Calendar.getInstance();
			endDay.set(2014, 7, 1, 0, 0, 0);

			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY , 0 );
			
			long diff = endDay.getTime().getTime() - today.getTime().getTime();
	        if (diff >= 0)
	        {
	        	Intent intent = new Intent(this, RecommandGame.class);
	    		// FLAG_ACTIVITY_SINGLE_TOP stops a second launch from stacking another copy when
	    		// the screen is already on top. Its result returns to onActivityResult under
	    		// INTENT_RECOMMAND_GAME_CODE.
	    		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

	    		startActivityForResult(intent , INTENT_RECOMMAND_GAME_CODE);
	        }
		}
	}

	/**
	 * Marks the instance as restarted, so the onStart that follows returns early.
	 */
	@Override
	public void onRestart()
	{
		super.onRestart();
		
		m_bRestarted = true;
	}
	
	/**
	 * Writes bundled raw resources into the app's data folders through Write2DataFolderFromRaw.
	 * The shared controller images and the one- and two-player controller configs are always
	 * written. When aiwi.COPY_GAME_MODULE is set, each bundled game also gets its files in a
	 * folder named by its game ID, plus a picture named after that ID in the game zone picture
	 * folder. Runs on the copy thread started in onStart.
	 */
	protected void CopyRawDataOfGames2PackageFolder()
    {
    	Write2DataFolderFromRaw clsWrite2DataFolderFromRaw = new Write2DataFolderFromRaw(this);
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_back01.png" , R.raw.aiwi_app_remote_back01 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_back02.png" , R.raw.aiwi_app_remote_back02 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_bg.png" , R.raw.aiwi_app_remote_bg );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_down01.png" , R.raw.aiwi_app_remote_down01 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_down02.png" , R.raw.aiwi_app_remote_down02 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_left01.png" , R.raw.aiwi_app_remote_left01 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_left02.png" , R.raw.aiwi_app_remote_left02 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_menu01.png" , R.raw.aiwi_app_remote_menu01 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_menu02.png" , R.raw.aiwi_app_remote_menu02 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_ok01.png" , R.raw.aiwi_app_remote_ok01 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_ok02.png" , R.raw.aiwi_app_remote_ok02 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_right01.png" , R.raw.aiwi_app_remote_right01 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_right02.png" , R.raw.aiwi_app_remote_right02 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_up01.png" , R.raw.aiwi_app_remote_up01 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "aiwi_app_remote_up02.png" , R.raw.aiwi_app_remote_up02 );
    	clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "setting.config" , R.raw.aiwi_app_remote_setting );

        //2 player controller.
        clsWrite2DataFolderFromRaw.WriteFile( aiwi.MOBILE_CONTROL_FOLDER , "setting.config_2p" , R.raw.aiwi_app_remote_setting_2p );

        if( aiwi.COPY_GAME_MODULE == true )
        {
            // Each game ID appears twice: as the file name of this picture and as the folder that
            // receives the game's files below.
            clsWrite2DataFolderFromRaw.WriteFile( aiwi.FOLDER_NAME_GAME_ZONE_PIC , "A00000102.png" , R.raw.kobpicmaindetail );
            ////////////////////////////////////////////////kob////////////////////////////////////////////////////////
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "setting.config" , R.raw.kobsetting );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "setting.config_2p" , R.raw.kobsetting_2p );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "setting.config_vii" , R.raw.kobsetting_vii );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "setting.config_2p_vii" , R.raw.kobsetting_2p_vii );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_01.png" , R.raw.kob_01 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_02.png" , R.raw.kob_02 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_03.png" , R.raw.kob_03 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_04.png" , R.raw.kob_04 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_05.png" , R.raw.kob_05 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_06.png" , R.raw.kob_06 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_07.png" , R.raw.kob_07 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_b_01.png" , R.raw.kob_b_01 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_b_02.png" , R.raw.kob_b_02 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_b_03.png" , R.raw.kob_b_03 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_b_04.png" , R.raw.kob_b_04 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_b_05.png" , R.raw.kob_b_05 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_b_06.png" , R.raw.kob_b_06 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_b_07.png" , R.raw.kob_b_07 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000102" , "kob_bg1.png" , R.raw.kob_bg1 );
            ///////////////////////////////////////////////aiwiball////////////////////////////////////////////////////////
            clsWrite2DataFolderFromRaw.WriteFile( aiwi.FOLDER_NAME_GAME_ZONE_PIC , "A00000128.png" , R.raw.aiwiballpicmaindetail );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000128" , "aiwiballancebg.png" , R.raw.aiwiballancebg );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000128" , "aiwiballb1.png" , R.raw.aiwiballb1 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000128" , "aiwiballb2.png" , R.raw.aiwiballb2 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000128" , "aiwiballb3.png" , R.raw.aiwiballb3 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000128" , "aiwiballb4.png" , R.raw.aiwiballb4 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000128" , "aiwiballchange.png" , R.raw.aiwiballchange );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000128" , "aiwiballmenu.png" , R.raw.aiwiballmenu );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000128" , "aiwiballok.png" , R.raw.aiwiballok );
            // This game writes only setting.config and setting.config_vii, with no two-player
            // config.
            clsWrite2DataFolderFromRaw.WriteFile( "A00000128" , "setting.config" , R.raw.aiwiballsetting );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000128" , "setting.config_vii" , R.raw.aiwiballsetting_vii );

            ////////////////////////////////////////////////js////////////////////////////////////////////////////////
            clsWrite2DataFolderFromRaw.WriteFile( aiwi.FOLDER_NAME_GAME_ZONE_PIC , "A00000126.png" , R.raw.jspicmaindetail );
            //arrow
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_arrow1.png" , R.raw.js_arrow1 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_arrow2.png" , R.raw.js_arrow2 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_arrow3.png" , R.raw.js_arrow3 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_arrow4.png" , R.raw.js_arrow4 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_arrow12.png" , R.raw.js_arrow12 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_arrow22.png" , R.raw.js_arrow22 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_arrow32.png" , R.raw.js_arrow32 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_arrow42.png" , R.raw.js_arrow42 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_bg.png" , R.raw.js_bg );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_change_view.png" , R.raw.js_change_view );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_change_view2.png" , R.raw.js_change_view2 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_esc.png" , R.raw.js_esc );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_esc2.png" , R.raw.js_esc2 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_reverse.png" , R.raw.js_reverse );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_reverse2.png" , R.raw.js_reverse2 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_throttle.png" , R.raw.js_throttle );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_throttle2.png" , R.raw.js_throttle2 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_turbo.png" , R.raw.js_turbo );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "js_turbo2.png" , R.raw.js_turbo2 );

            // This game writes all four config variants, like the first game folder above.
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "setting.config" , R.raw.jssetting );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "setting.config_2p" , R.raw.jssetting_2p );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "setting.config_vii" , R.raw.jssetting_vii );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000126" , "setting.config_2p_vii" , R.raw.jssetting_2p_vii );

            ////////////////////////////////////////////////cutearcher////////////////////////////////////////////////////////
            clsWrite2DataFolderFromRaw.WriteFile( aiwi.FOLDER_NAME_GAME_ZONE_PIC , "A00000124.png" , R.raw.cutearcherpicmaindetail );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "setting.config" , R.raw.cutearchersetting );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "setting.config_2p" , R.raw.cutearchersetting_2p );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "setting.config_vii" , R.raw.cutearchersetting_vii );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "setting.config_2p_vii" , R.raw.cutearchersetting_2p_vii );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_01.png" , R.raw.ca_01 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_02.png" , R.raw.ca_02 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_03.png" , R.raw.ca_03 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_04.png" , R.raw.ca_04 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_05.png" , R.raw.ca_05 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_06.png" , R.raw.ca_06 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_b_01.png" , R.raw.ca_b_01 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_b_02.png" , R.raw.ca_b_02 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_b_03.png" , R.raw.ca_b_03 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_b_04.png" , R.raw.ca_b_04 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_b_05.png" , R.raw.ca_b_05 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_b_06.png" , R.raw.ca_b_06 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000124" , "ca_bg.png" , R.raw.ca_bg );

            //====================RushHour====================================
            clsWrite2DataFolderFromRaw.WriteFile( aiwi.FOLDER_NAME_GAME_ZONE_PIC , "A00000153.png" , R.raw.aiwi_rushhour_picmaindetail );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_background.png" , R.raw.aiwi_rushhour_background );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_up.png" , R.raw.aiwi_rushhour_up );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_up2.png" , R.raw.aiwi_rushhour_up2 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_down.png" , R.raw.aiwi_rushhour_down );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_down2.png" , R.raw.aiwi_rushhour_down2 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_left.png" , R.raw.aiwi_rushhour_left );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_left2.png" , R.raw.aiwi_rushhour_left2 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_right.png" , R.raw.aiwi_rushhour_right );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_right2.png" , R.raw.aiwi_rushhour_right2 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_menu.png" , R.raw.aiwi_rushhour_menu );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_menu2.png" , R.raw.aiwi_rushhour_menu2 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_speed.png" , R.raw.aiwi_rushhour_speed );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_speed2.png" , R.raw.aiwi_rushhour_speed2 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_reverse.png" , R.raw.aiwi_rushhour_reverse );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_reverse2.png" , R.raw.aiwi_rushhour_reverse2 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_view.png" , R.raw.aiwi_rushhour_view );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_view2.png" , R.raw.aiwi_rushhour_view2 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_lookback.png" , R.raw.aiwi_rushhour_lookback );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_lookback2.png" , R.raw.aiwi_rushhour_lookback2 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_enter.png" , R.raw.aiwi_rushhour_enter );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_enter2.png" , R.raw.aiwi_rushhour_enter2 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_back.png" , R.raw.aiwi_rushhour_back );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "aiwi_rushhour_back2.png" , R.raw.aiwi_rushhour_back2 );

            // RushHour also writes no two-player config, only the plain and _vii settings.
            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "setting.config" , R.raw.aiwi_rushhour_setting );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000153" , "setting.config_vii" , R.raw.aiwi_rushhour_setting_vii );

            //====================Badminton===================================================
            clsWrite2DataFolderFromRaw.WriteFile( aiwi.FOLDER_NAME_GAME_ZONE_PIC , "A00000154.png" , R.raw.aiwi_badminton_picmaindetail );
            // Badminton writes the one- and two-player configs but no _vii variant.
            clsWrite2DataFolderFromRaw.WriteFile( "A00000154" , "setting.config" , R.raw.aiwi_badminton_setting );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000154" , "setting.config_2p" , R.raw.aiwi_badminton_setting_2p );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000154" , "aiwi_badminton_background.png" , R.raw.aiwi_badminton_background );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000154" , "aiwi_badminton_back.png" , R.raw.aiwi_badminton_back );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000154" , "aiwi_badminton_down.png" , R.raw.aiwi_badminton_down );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000154" , "aiwi_badminton_jump.png" , R.raw.aiwi_badminton_jump );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000154" , "aiwi_badminton_left.png" , R.raw.aiwi_badminton_left );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000154" , "aiwi_badminton_right.png" , R.raw.aiwi_badminton_right );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000154" , "aiwi_badminton_select.png" , R.raw.aiwi_badminton_select );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000154" , "aiwi_badminton_up.png" , R.raw.aiwi_badminton_up );

            //====================Racing===================================================
            clsWrite2DataFolderFromRaw.WriteFile( aiwi.FOLDER_NAME_GAME_ZONE_PIC , "A00000150.png" , R.raw.bcarpicmaindetail );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_arrow1.png" , R.raw.bcar_arrow1 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_arrow2.png" , R.raw.bcar_arrow2 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_arrow3.png" , R.raw.bcar_arrow3 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_arrow4.png" , R.raw.bcar_arrow4 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_arrow12.png" , R.raw.bcar_arrow12 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_arrow22.png" , R.raw.bcar_arrow22 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_arrow32.png" , R.raw.bcar_arrow32 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_arrow42.png" , R.raw.bcar_arrow42 );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_bg.png" , R.raw.bcar_bg );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_item.png" , R.raw.bcar_item );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_item2.png" , R.raw.bcar_item2 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_esc.png" , R.raw.bcar_esc );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_esc2.png" , R.raw.bcar_esc2 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_reverse.png" , R.raw.bcar_reverse );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_reverse2.png" , R.raw.bcar_reverse2 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_throttle.png" , R.raw.bcar_throttle );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_throttle2.png" , R.raw.bcar_throttle2 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_turbo.png" , R.raw.bcar_turbo );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "bcar_turbo2.png" , R.raw.bcar_turbo2 );

            // The racing game writes all four config variants.
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "setting.config" , R.raw.bcarsetting );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "setting.config_2p" , R.raw.bcarsetting_2p );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "setting.config_vii" , R.raw.bcarsetting_vii );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000150" , "setting.config_2p_vii" , R.raw.bcarsetting_2p_vii );

            //====================Baseball===================================================
            clsWrite2DataFolderFromRaw.WriteFile( aiwi.FOLDER_NAME_GAME_ZONE_PIC , "A00000149.png" , R.raw.aiwi_baseball_picmaindetail );

            // Baseball writes the one- and two-player configs but no _vii variant.
            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "setting.config" , R.raw.aiwi_baseball_setting );

            //for 2p
            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "setting.config_2p" , R.raw.aiwi_baseball_setting_2p );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "aiwi_baseball_background.png" , R.raw.aiwi_baseball_background );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "aiwi_baseball_background_pitch.png" , R.raw.aiwi_baseball_background_pitch );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "aiwi_baseball_background_bat.png" , R.raw.aiwi_baseball_background_bat );

            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "aiwi_baseball_down.png" , R.raw.aiwi_baseball_down );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "aiwi_baseball_left.png" , R.raw.aiwi_baseball_left );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "aiwi_baseball_menu.png" , R.raw.aiwi_baseball_menu );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "aiwi_baseball_right.png" , R.raw.aiwi_baseball_right );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "aiwi_baseball_ui_1.png" , R.raw.aiwi_baseball_ui_1 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "aiwi_baseball_ui_2.png" , R.raw.aiwi_baseball_ui_2 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "aiwi_baseball_ui_3.png" , R.raw.aiwi_baseball_ui_3 );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "aiwi_baseball_up.png" , R.raw.aiwi_baseball_up );
            clsWrite2DataFolderFromRaw.WriteFile( "A00000149" , "aiwi_baseball_yes.png" , R.raw.aiwi_baseball_yes );
        }
    }
	
	/**
	 * Does nothing at all while GlobalInfo.IsLocalManagerStartActivity is set, and also drops any
	 * pending touch flag in that case. On gaining focus, device, game and account select their tab
	 * at once and then replay onClick, which selects it again with the focus listeners detached.
	 * Market, welcome and news replay onClick only when their tab's activity lacks window focus.
	 * Losing focus does nothing.
	 */
	@Override
	public void onFocusChange(View view, boolean bVal)
	{
        Log.i("AIWI" , "main::onFocusChange : bVal =" + bVal);
        if(GlobalInfo.getInstance().IsLocalManagerStartActivity == true)
        {
            Log.i("AIWI","main::onFocusChange():IsLocalManagerStartActivity == true");
            m_bIsTouch = false;
            return;
        }

        MainCategory mc = MainCategory.None;
        // Only the view ID decides the tab, so the same listener instance serves all seven
        // buttons.
        int vid = view.getId();

        if( bVal == true )
        {
            switch (vid) {
                case R.id.btnMyDevice:
                    selectCategory(MainCategory.MyDevice);
                    break;
                case R.id.btnMarket:
                    mc = MainCategory.MarketPlace;
                    break;
                case R.id.btnGame:
                    selectCategory(MainCategory.MyGame);
                    break;
                case R.id.btnWelcome:
                    mc = MainCategory.Welcome;
                    break;
                case R.id.btnAccount:
                    selectCategory(MainCategory.MyAccount);
                    break;
                case R.id.btnNews:
                    mc = MainCategory.News;
                    break;
                default:
                    break;
            }

            // Cleared before the replay, so that selecting MyGame again inside onClick does not
            // send the gallery focus message a second time.
            m_bIsTouch = false;

            if( checkIsUpdateActivityForMenu(mc) == false )
            {
                onClick( view );
            }
		}
	}
	
	/**
	 * Handles only ACTION_DOWN, flagging the touch and running onClick at once so the tab switches
	 * on press. Returning true for every action consumes the whole gesture, so the button's own
	 * touch handling, including its click, does not follow.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent me)
	{
		int iAction = me.getAction();
		
		switch( iAction )
		{
			case MotionEvent.ACTION_DOWN:		
				Log.i("AIWI" ,"main::onTouch:m_bIsTouch = true");
		    	m_bIsTouch = true;
		    	onClick( v );
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * Switches tab for the device, game and account buttons, and leaves other buttons as they are.
	 * The focus listeners are detached for the duration so that focus moves caused by
	 * selectCategory, such as clearing the content frame's focus, do not call onFocusChange and
	 * loop back into onClick. The view is cast to ImageButton, so only the menu buttons may be
	 * passed.
	 */
	@Override
	public void onClick(View view)
	{
        m_btnAccount.setOnFocusChangeListener(null);
        m_btnDevice.setOnFocusChangeListener(null);
        m_btnWelcome.setOnFocusChangeListener(null);
        m_btnGame.setOnFocusChangeListener(null);
        m_btnMarket.setOnFocusChangeListener(null);
        m_btnNews.setOnFocusChangeListener(null);
        m_btnAbout.setOnFocusChangeListener(null);

        ImageButton btn = (ImageButton)view;
        int iID = btn.getId();
        switch (iID) 
        {
        	case R.id.btnMyDevice:
                selectCategory(MainCategory.MyDevice);
                Log.i( "AIWI" , "MyDevice is clicked." );
                break;
        	case R.id.btnGame:
        		selectCategory(MainCategory.MyGame);
        		break;
        	case R.id.btnAccount:
        		selectCategory(MainCategory.MyAccount);
        		break;
        }

        m_btnAccount.setOnFocusChangeListener(this);
        m_btnDevice.setOnFocusChangeListener(this);
        m_btnWelcome.setOnFocusChangeListener(this);
        m_btnGame.setOnFocusChangeListener(this);
        m_btnMarket.setOnFocusChangeListener(this);
        m_btnNews.setOnFocusChangeListener(this);
        m_btnAbout.setOnFocusChangeListener(this);
	}
	
	@Override//手机返回键的监听   
	public void onBackPressed()
	{
		Log.e( "AIWI" , "main::onBackPressed" );
	    try {   
	    	// Back goes to the child group now shown in the frame, found through
	    	// m_iCurActivityIDIndex. If that activity is missing or is not a TabGroupActivity, the
	    	// resulting exception ends the whole app.
	    	TabGroupActivity clsTabGroupActivity = (TabGroupActivity) m_Manager.getActivity(ActivityIDs[m_iCurActivityIDIndex]);
	    	clsTabGroupActivity.onBackPressed(); 
	    } catch(Exception e) {   
	        //异常退出   
        	Log.e( "AIWI" , "main::onBackPressed , error : " + e.toString() );
	        aiwi.killAIWI();
	    }   
	} 
	
	/**
	 * Returns the launching intent's GameName extra, or an empty string when the intent has no
	 * extras or no such key. The exception from calling getString on null extras is swallowed, and
	 * the result is never null.
	 */
	protected String GetPackageNameOfFromGame()
	{
		String sFromGamePackageName = "";
		
		try
		{
			sFromGamePackageName = getIntent().getExtras().getString("GameName");
		}
		catch( Exception e)
		{
			;
		}
		
		if( sFromGamePackageName == null )
		{
			sFromGamePackageName = "";
		}
		
		Log.i("AIWI" ,"sFromGamePackageName = " + sFromGamePackageName );
		
		return sFromGamePackageName;
	}
	
	/**
	 * Called from the init worker. It posts what 1 only when the updater reports a newer version;
	 * otherwise nothing happens.
	 */
	private void CheckAPKUpdate()
	{
		if(  m_clsAPKUpdater.IsHasNewVersion() == true )
		{
			Message msg = new Message();
			msg.what = 1;
			
			handlerUpdate.sendMessage(msg);
		}
	}
	
	/**
	 * First update prompt, showing the updater's description with a single button and no way to
	 * cancel. If aiwi.checkInstallNonMarketApps returns 0, the button shows the settings hint
	 * instead of downloading; any other value starts m_clsAPKUpdater.DownloadFile() directly.
	 */
	private void ShowFirstUpdateDlg()
	{
		String sUpdateDesc = m_clsAPKUpdater.GetUpdateDlgDesc();
		
		Dialog dialog = new AlertDialog.Builder(this)
        .setTitle(getString(R.string.main_update_dlg_title))
        .setMessage(sUpdateDesc)
        .setPositiveButton(getString(R.string.main_update_btn_update), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                int result = aiwi.checkInstallNonMarketApps(main.this);
                if (result == 0)
                {
                    ShowHintDlgBeforeAllowAPK();
                }
                else
                {
                    m_clsAPKUpdater.DownloadFile();
                }
            }
        }).create();

		// Not cancelable, so Back cannot dismiss the prompt; only its one button closes it.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Repeat prompt, shown after a return from settings while the check still returns 0. Its
	 * button runs the same check again, so the user cycles through the hint and the settings
	 * screen until the check gives a nonzero value, and only then does the download start.
	 */
	private void ShowAgainUpdateDlg()
	{
		Dialog dialog = new AlertDialog.Builder(this)
        .setTitle(getString(R.string.main_update_dlg_title))
        .setMessage(getString(R.string.main_update_not_check_desc))
        .setPositiveButton(getString(R.string.main_update_btn_yes), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            	int result = aiwi.checkInstallNonMarketApps(main.this);
            	if( result == 0 )
            	{
            		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH )
            		{
            			ShowHintDlgBeforeAllowAPK();
            		}
            		else
            			ShowHintDlgBeforeAllowAPK();
            	}
            	else
            	{
            		m_clsAPKUpdater.DownloadFile();
            	}
            }
        }).create();

		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 在设置apk时 提示窗口
	 */
	private void ShowHintDlgBeforeAllowAPK()
	{
        // The hint's only button opens the security settings on Ice Cream Sandwich and later, and
        // the application settings before that. Both use INTENT_SETTING_CODE, so onActivityResult
        // runs the install check again on return.
        Log.i( "AIWI" , "main::ShowHintDlgBeforeAllowAPK" );
		
		View vAllowOption = LayoutInflater.from(this).inflate(R.layout.update_allow_apk_option, null);
		AlertDialog dlgAllowAPK = new AlertDialog.Builder(this).create();
		dlgAllowAPK.setTitle(getString(R.string.main_update_dlg_title));
		dlgAllowAPK.setView(vAllowOption);
		
		dlgAllowAPK.setButton(getString(R.string.main_update_btn_ok), new DialogInterface.OnClickListener()
		{
			 public void onClick(DialogInterface dialog, int whichButton)
			 {
				if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH )
				{
					OpenAppOfSecuritySetting();
				}
				else
					OpenAppActivityOfSetting();
			 }
		});
		
		dlgAllowAPK.setCancelable(false);

        // Lowers the dialog window's y offset by 100 pixels from its default before showing it.
        WindowManager.LayoutParams WMLP = dlgAllowAPK.getWindow().getAttributes();
        WMLP.y = WMLP.y - 100;
        dlgAllowAPK.getWindow().setAttributes(WMLP);

		dlgAllowAPK.show();
	}
	
	/**
	 * The settings screens set no result, so onActivityResult receives a code other than the three
	 * recommend responses and repeats the install check.
	 */
	private void OpenAppActivityOfSetting()
	{
		Intent intent = new Intent();
		intent.setAction("android.settings.APPLICATION_SETTINGS");
		
		startActivityForResult(intent, INTENT_SETTING_CODE);
	}
	
	private void OpenAppOfSecuritySetting()
	{
		Intent intent = new Intent();
		intent.setAction("android.settings.SECURITY_SETTINGS");
		
		startActivityForResult(intent, INTENT_SETTING_CODE);
	}
	 
	/**
     * Called when an activity you launched exits, giving you the requestCode
     * you started it with, the resultCode it returned, and any additional data
     * from it.
     *
     * @param requestCode the integer request code originally supplied to startActivity(), allowing you to identify who this result came from.
     * @param resultCode the integer result code returned by the child activity through its setResult().
     * @param data an Intent , which can return result data to the caller (various data can be attached to Intent "extras").
     */
	@Override
    protected void onActivityResult(
    	int requestCode, int resultCode, Intent data)
    {
		// Only the settings and recommend-game request codes get past this check. Returning from
		// the security settings, for example, gives RESULT_CANCELED (0), which is none of 2001 to
		// 2003, so the else branch runs the check again. A recommend-game result of 0 takes that
		// branch as well.
		if( requestCode != INTENT_SETTING_CODE && requestCode != INTENT_RECOMMAND_GAME_CODE)
		{
			Log.i("AIWI", "onActivityResult , requestCode != INTENT_SETTING_CODE , return.");
			return;
		}

        if( resultCode == INTENT_RECOMMAND_RESPONSE_CANCEL || resultCode == INTENT_RECOMMAND_RESPONSE_INSTALL)
        {
            return;
        }
        else if ( resultCode == INTENT_RECOMMAND_RESPONSE_GO )
        {
            aiwi.killAIWI();
        }
        else
        {
            // If the check still returns 0, what 2 brings up the repeat prompt; any other value
            // starts the download straight away.
            int result = aiwi.checkInstallNonMarketApps(this);
            if (result == 0)
            {
                Message msg = new Message();
                msg.what = 2;

                handlerUpdate.sendMessage(msg);
            }
            else
            {
                Log.i("AIWI", "onActivityResult , m_clsAPKUpdater.DownloadFile()");

                m_clsAPKUpdater.DownloadFile();
            }
        }
    }
	
	/**
	 * Clears focus from every menu button, handing it to the frame, then asks
	 * aiwi.TryFocusOnThisView to focus v.
	 */
	private void SetFocusMenuButton( View v )
	{
        clearMenuFocus();
        aiwi.TryFocusOnThisView( v );
	}

    /**
     * Used after a successful connection or a finished wizard. It shows the game tab, focuses its
     * button and asks the game gallery to take focus, without needing m_bIsTouch.
     */
    private void FocusOnMyGame()
    {
        selectCategory( MainCategory.MyGame );
        SetFocusMenuButton(m_btnGame);
        aiwi.SendFocusMsgGameGallery();
    }
    
    /**
     * Builds the welcome dialog from R.layout.welcome, with no title. The service text appears
     * only for OEM code 039, which also swaps the second section's text and hides its link. Web
     * links in both link texts become clickable except for codes 032 and 039. The checkbox is
     * inverted against the ShowWelcome preference: checked means the dialog stays off on later
     * starts.
     */
    public void ShowWelcome(Context context)
    {
		LayoutInflater lf = LayoutInflater.from(context);
		
		View vWelcome = lf.inflate(R.layout.welcome , null); 
		
		final AlertDialog dlgWelcome =  new AlertDialog.Builder(context).create();
		
		dlgWelcome.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlgWelcome.setView(vWelcome);
		
		ImageButton btnClose = (ImageButton)vWelcome.findViewById(R.id.btnClose);
		
		TextView txtService = (TextView)vWelcome.findViewById(R.id.txtWelcomeService);

		TextView txtwelcome_title2_content = (TextView)vWelcome.findViewById(R.id.txtwelcome_title2_content);
		TextView txtwelcome_title2_contentlink = (TextView)vWelcome.findViewById(R.id.txtwelcome_title2_contentlink);

		TextView txtwelcome_title3_contentlink = (TextView)vWelcome.findViewById(R.id.txtwelcome_title3_contentlink);
		
		txtService.setVisibility(View.GONE);
		
		if( aiwi.OEM_CODE.equals("039"))
		{
			txtService.setVisibility(View.VISIBLE);
			txtwelcome_title2_content.setText( getString(R.string.welcome_SH_IPTV_Wizard) );
			txtwelcome_title2_contentlink.setVisibility( View.GONE );
		}

		if( !aiwi.OEM_CODE.equals("032") && !aiwi.OEM_CODE.equals("039"))
		{
			Linkify.addLinks(txtwelcome_title2_contentlink, Linkify.WEB_URLS);
			Linkify.addLinks(txtwelcome_title3_contentlink, Linkify.WEB_URLS);
		}
		
		final CheckBox chkShowWelcome = (CheckBox)vWelcome.findViewById(R.id.chkShowWelcome);
		
		// Pre-checks the box when the preference is already false, so reopening the dialog shows
		// the saved choice.
		if( aiwi.GetBooleanPreferences(context, aiwi.Properties.ShowWelcome) == false )
        {
            chkShowWelcome.setChecked(true);
        }
		   
        btnClose.setOnClickListener
        (  
	    	new View.OnClickListener()   
	    	{   
		       	 @Override   
		       	 public void onClick(View v)   
		       	 {   
		       		dlgWelcome.dismiss();
		       	 }
	    	}  
        );
        
        chkShowWelcome.setOnClickListener
        (  
	    	new View.OnClickListener()   
	    	{   
		       	 @Override   
		       	 public void onClick(View v)   
		       	 {   
		       		// Saved on each click of the box, not on close, so closing with the button
		       		// keeps whatever the box shows.
		       		boolean bShowWelcome;
		       	 
		       		if( chkShowWelcome.isChecked() )
					{
						bShowWelcome = false;
					}
					else
					{
						bShowWelcome = true;
					}
		       	 
	        	   aiwi.SaveBooleanPreferences(main.this, aiwi.Properties.ShowWelcome, bShowWelcome);
		       	 }
	    	}  
        );
		   
       dlgWelcome.show();
	}
}

/*
 * Shows one game's detail screen (picture, name, description) with Play and Return buttons, and
 * starts the game through the gallery's handler. onStart reads the GameID and GamePackage extras,
 * finds the game in the shared game list and loads its PNG from the app files folder. Delayed UI
 * tasks all share handlerRecover and one runnableRecover, which picks its task from flags set just
 * before each post. Connection changes arrive through the observer callback handleEvent and are
 * forwarded to handlerNotify. onDestroy unregisters the observer, clears the shared context and
 * tells the gallery to close the game.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galterex.aiwi.R;
import com.galterex.aiwi.UI.data.GameItem;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.info.InfoNotify;
import com.galterex.aiwi.info.Observer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public class ViewGameDetail extends Activity implements Observer,
		View.OnClickListener {

	/**
	 * Taken from GlobalInfo in onStart; both the play click and onDestroy send messages to it.
	 */
	private Handler HandlerOfGameGallery = null;

	/**
	 * Delays in milliseconds for the runnableRecover posts that show the mouse and refocus the
	 * Play button.
	 */
	int SHOW_MOUSE_TIME = 1000;
	int FOCUS_PLAY_BUTTON_TIME = 1000;

	GlobalInfo m_clsGlobalInfo;
	float m_scale;
	String m_sGameID = "";
	String m_sPackageName = "";
	/**
	 * Set when the user accepts the "connect first" dialog, so onDestroy keeps GameIDOfGameDetail
	 * for the main screen to use.
	 */
	boolean m_bClickConnectDeviceFirst = false;
	
	@Override
	public boolean onSearchRequested() {
		// Consumes the search key without starting any search UI.
		return true;
	}

	@Override
	public void onResume() {
		// Sets the mouse flag before posting. onCreate has already posted the focus task with the
		// same 1000 ms delay, so the first run handles focus and clears its flag, and the second
		// run enables the mouse.
		if (aiwi.IsSomePlayerConnected(m_clsGlobalInfo)) {
			m_bShowMouse = true;
			handlerRecover.postDelayed(runnableRecover, SHOW_MOUSE_TIME);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Turns mouse input back on for every player whenever this screen leaves view.
		aiwi.EnableMouseOfAllPlayer(m_clsGlobalInfo, true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		aiwi.AssignScreenWidthHeight(this, m_clsGlobalInfo);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the remembered game unless the user left to connect a device first.
		if (!m_bClickConnectDeviceFirst) {
			m_clsGlobalInfo.GameIDOfGameDetail = ""; 
		}
		InfoNotify.getInstance().RemoveObserver(this);
		m_clsGlobalInfo.ContextViewGameDetail = null;
		Message m = new Message();
		m.obj = aiwi.HandlerType.Msg_CloseGame;
		// The sleep then blocks the UI thread for 500 ms before the base class destroy runs.
		HandlerOfGameGallery.sendMessage(m);
		try {
			Thread.sleep(500);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamedetail);
		m_clsGlobalInfo = GlobalInfo.getInstance();
		// Registers this instance as the current detail screen; handlerCloseMe and onDestroy reset
		// it to null.
		m_clsGlobalInfo.ContextViewGameDetail = this; 
		m_rlGameDetail = (RelativeLayout) this
				.findViewById(R.id.rlGameDetailTitle);
		m_llGameDesc = (LinearLayout) this.findViewById(R.id.llGameDesc);
		m_lblGameName = (TextView) this.findViewById(R.id.lblGameName);
		m_lblLastPlayTime = (TextView) this
				.findViewById(R.id.lblGameLastPlayTime);
		m_lblGameDescContent = (TextView) this.findViewById(R.id.lblGameDesc);
		m_lblStatusInfo = (TextView) this.findViewById(R.id.lblStatusInfo);
		m_btnPlayGame = (Button) this.findViewById(R.id.btnPlayGame);
		m_btnReturnMain = (Button) this.findViewById(R.id.btnReturn);
		// Runs on the main thread here, so it raises the UI thread's priority to -16.
		android.os.Process.setThreadPriority(-16);
		InfoNotify.getInstance().AddObserver(this);
		m_bFocusPlayButton = true;
		// Schedules the first Play-button refocus one second after creation.
		handlerRecover.postDelayed(runnableRecover, FOCUS_PLAY_BUTTON_TIME);
	}

	@Override
	public void onStart() {
		super.onStart();
		String sGameName = "";
		String sGameDesc = "";
		Bundle bundle = getIntent().getExtras();
		String sGameID = bundle.getString("GameID");
		String sPackageName = bundle.getString("GamePackage");
		m_sGameID = sGameID;
		m_sPackageName = sPackageName;
		m_btnPlayGame.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gd_selected));
		m_btnReturnMain.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gd_selected));
		List<GameItem> lstAllGame = GlobalInfo.getInstance().m_lstAllGame;
		HandlerOfGameGallery = GlobalInfo.getInstance().handlerOfGameGallery;
		// Linear search where the first matching GameID wins. If nothing matches, the name and
		// description stay empty strings.
		for (int i = 0; i < lstAllGame.size(); i++) {
			if (lstAllGame.get(i).GameID.equals(sGameID)) {
				sGameName = lstAllGame.get(i).Name;
				sGameDesc = lstAllGame.get(i).GameDesc;
				break;
			}
		}

		// The path has the form PATH_APP_FILES/FOLDER_NAME_GAME_ZONE_PIC/<GameID>.png. A missing
		// file only prints a stack trace, and the image view keeps its layout default.
		String sImagePath = aiwi.PATH_APP_FILES + "/"
				+ aiwi.FOLDER_NAME_GAME_ZONE_PIC + "/" + sGameID + ".png";

		ImageView imgGame = (ImageView) this.findViewById(R.id.imgGame);

		try {
			InputStream is = new FileInputStream(sImagePath);
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();
			imgGame.setScaleType(ImageView.ScaleType.FIT_XY);
			imgGame.setImageBitmap(bm);
		} catch (Exception e) {
			e.printStackTrace();
		}

		TextView lblGameName = (TextView) this.findViewById(R.id.lblGameName);
		lblGameName.setText(sGameName);
		
		TextView lblGameDesc = (TextView) this.findViewById(R.id.lblGameDesc);
		lblGameDesc.setText(sGameDesc);

		//Make the PlayGame button focused.
		aiwi.TryFocusOnThisView(m_btnPlayGame);

		// Adds a blue shadow glow while the button is focused and removes it otherwise. It checks
		// v.isFocused() rather than the hasFocus argument.
		m_btnPlayGame
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.isFocused()) {
							((Button) v).setShadowLayer(8, 0.3f, 0.3f,
									0xFF336699);
						} else {
							((Button) v).setShadowLayer(0, 0, 0, 0);
						}
					}
				});
		
		m_btnPlayGame.setOnClickListener(this);
		
		m_btnReturnMain
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (v.isFocused()) {
							((Button) v).setShadowLayer(8, 0.3f, 0.3f,
									0xFF336699);
						} else {
							((Button) v).setShadowLayer(0, 0, 0, 0);
						}
					}
				});
		m_btnReturnMain.setOnClickListener(this);

		//used to ensure the GameDetail UI focused on play button.
		Thread tCheckFocus = new Thread(new Runnable() {
			public void run() {
				int L_Time = 0;
				int L_TimeUnit = 2000;

				try {
					while (L_Time < 2) {
						Thread.sleep(L_TimeUnit);
						L_Time++;
						Message msgUpdateUI = new Message();
						msgUpdateUI.obj = aiwi.OBSERVER_STATUS_TYPE.GAMEDETAIL_FOCUS_PLAY_BUTTON;
						handlerNotify.sendMessage(msgUpdateUI);
					}
				} catch (Throwable t) {

				}

			}
		});
		tCheckFocus.start();

	}

	/**
	 * Created during field initialisation on the main thread, so its messages are handled on the
	 * UI thread.
	 */
	private Handler handlerNotify = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			aiwi.OBSERVER_STATUS_TYPE enNotifyType = (aiwi.OBSERVER_STATUS_TYPE) msg.obj;
			switch (enNotifyType) {
			case CONNECTION_STATUS:
				// msg.what carries the status index. Recovering and failed states are skipped, and
				// the IsConnected result is not used.
				int iConnectionStatus = msg.what;
				if (iConnectionStatus != aiwi.CONNECTION_STATUS.ICS_RECOVERING.getIndex() 
						&& !aiwi.IsConnectFailed(iConnectionStatus)) {
					aiwi.IsConnected(iConnectionStatus);
				}
				break;
			case GAMEDETAIL_FOCUS_PLAY_BUTTON:
				// The condition is false only when both buttons report focus at once. In every
				// other case focus moves to Play.
				if ( !(m_btnPlayGame.isFocused() && m_btnReturnMain.isFocused()) ) {
					//change the focus from ReturnButton to Playbutton.
					m_btnPlayGame.requestFocus();
					m_btnPlayGame.requestFocusFromTouch();
				}
				break;
			default:
				break;
			}

		}

	};
	
	boolean m_bShowMouse = false;
	boolean m_bFocusPlayButton = false;
	int m_iPlayerIndex = -1;
	boolean m_bClickPlayButton = false;
	
	public Handler handlerRecover = new Handler();
	/**
	 * Each run handles one task, chosen in this order: re-enable Play, refocus Play, then enable
	 * the mouse. Every post sets its flag first, so each run consumes the flag it was posted for.
	 */
	public Runnable runnableRecover = new Runnable() {
		public void run() {
			if (m_bClickPlayButton) {
				m_bClickPlayButton = false;
				m_btnPlayGame.setEnabled(true);
			} else if (m_bFocusPlayButton) {
				aiwi.TryFocusOnThisView(m_btnPlayGame);
				m_bFocusPlayButton = false;
			} else if(m_bShowMouse) {
				m_bShowMouse = false;
				aiwi.EnableMouseOfAllPlayer(m_clsGlobalInfo, true);
			} else if (m_clsGlobalInfo.handlerConnectionOfViewConnection == null) {
			}
		}
	};

	public Handler handlerCloseMe = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clears the context before finishing, so a second close message does nothing.
			if (m_clsGlobalInfo.ContextViewGameDetail != null) {
				m_clsGlobalInfo.ContextViewGameDetail = null;
				ViewGameDetail.this.finish();
			}
		}
	};
	
	RelativeLayout m_rlGameDetail = null;
	LinearLayout m_llGameDesc = null;
	TextView m_lblGameName;
	Button m_btnPlayGame;
	Button m_btnReturnMain;
	TextView m_lblGameDescContent;
	TextView m_lblLastPlayTime;
	Matrix m_matrix = null;
	TextView m_lblStatusInfo;
	
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnPlayGame:
			Log.i("AIWI", "PlayButton Clicked.");
			
			int iIndex = aiwi.PLAYER_1P_INDEX;
			// Only player 1's connection decides whether the game may start.
			if (!aiwi.IsPlayerConnectedOrConnectingByIndex(iIndex, m_clsGlobalInfo)) {
				// The dialog is built on the parent activity that hosts this screen.
				AlertDialog dialog = new AlertDialog.Builder(
						ViewGameDetail.this.getParent()).create();
				dialog.setTitle(getString(R.string.app_name));
				dialog.setMessage(getString(R.string.viewgamedetail_connect_first));
				dialog.setButton(getString(R.string.viewconnection_btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Remembers the game and sets the flag that stops onDestroy from
								// clearing it. It then passes player 1's current status to the
								// main handler and closes this screen.
								m_bClickConnectDeviceFirst = true;
								m_clsGlobalInfo.GameIDOfGameDetail = m_sGameID;
								int iStatus = aiwi.GetConnectionStatusOfPlayer(aiwi.PLAYER_1P_INDEX, m_clsGlobalInfo);
								Log.d("AIWI", "iStatus Index = " + iStatus);
								Log.i("AIWI", "GameDetail sendMessage to Main : iStatus = " + iStatus);
								Message msg = new Message();
								msg.obj = aiwi.OBSERVER_STATUS_TYPE.CONNECTION_STATUS;
								msg.what = iStatus;
								m_clsGlobalInfo.handlerOfMain.sendMessage(msg);
								ViewGameDetail.this.finish();
							}
						});
				dialog.show();
				break;
			} 
			//check if the game binded is installed
			if(!aiwi.IsGameExist(ViewGameDetail.this, m_sPackageName, m_sGameID)) {
				Log.e("AIWI", "m_sPackageName=" + m_sPackageName + ",m_sGameID=" + m_sGameID);
				AlertDialog dialog = new AlertDialog.Builder(
						ViewGameDetail.this.getParent()).create();
				dialog.setTitle(getString(R.string.app_name));
				dialog.setMessage(getString(R.string.viewgamedetail_game_notinstalled));
				dialog.setButton(getString(R.string.viewconnection_btn_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ViewGameDetail.this.finish();
							}
						});
				dialog.show();
				break;
			}
			
			//play the game
	    	if (HandlerOfGameGallery == null) {
	    		System.out.println("ViewGameDetail : HandlerOfGameGallery == null");
	    	}
	    	// Play stays disabled until runnableRecover re-enables it after
	    	// ENABLE_CLICK_PLAY_TIME, which blocks repeated launches. The game ID is cleared
	    	// because the game is now starting.
	    	m_btnPlayGame.setEnabled(false);
	    	m_clsGlobalInfo.GameIDOfGameDetail = ""; 
	    	Bundle bundle = new Bundle();
	    	bundle.putString("PlayGameID", m_sGameID); 
	    	Message m = new Message();
	    	m.setData(bundle);
	    	m.obj = aiwi.HandlerType.MSG_NOFITY_PLAY_GAME_GAMEDETAIL;
	    	HandlerOfGameGallery.sendMessage(m);
	    	
	    	//re-enable the play button after a delay
	    	m_bClickPlayButton = true;
			handlerRecover.postDelayed(runnableRecover, aiwi.ENABLE_CLICK_PLAY_TIME);
			
			break;
		case R.id.btnReturn:
			Log.d("AIWI", "GameDetail Return");
			// Returns RESULT_OK with no data intent.
			setResult(RESULT_OK, null);
			finish();
			Log.d("AIWI", "finished is called");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void handleEvent() {
		// Observer callback. It reads the player index last stored in GlobalInfo, looks up that
		// player's status and posts it as CONNECTION_STATUS, so handlerNotify does the work.
		m_iPlayerIndex = m_clsGlobalInfo.PlayerIndex;
		int iStatus = aiwi.GetConnectionStatusOfPlayer(m_iPlayerIndex, m_clsGlobalInfo);
		
		Log.i("AIWI", "ViewGameDetail : handleEvent : m_iPlayerIndex = " 
				+ m_iPlayerIndex + " , iStatus = " + iStatus);					
		Message msg = new Message();
		msg.obj = aiwi.OBSERVER_STATUS_TYPE.CONNECTION_STATUS;
		msg.what = iStatus;
		handlerNotify.sendMessage(msg);
	}
}

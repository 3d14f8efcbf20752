/*
 * Shows the game catalogue as an Android Gallery inside a parent TabGroupActivity and turns a
 * click into a download, a detail page or a game launch. Game data lives in the shared GlobalInfo
 * list. ModifyStateOfAllGameItem rewrites each item's State from installed launcher activities and
 * version codes, and ShowGameGallery rebinds the adapter and picks the selection and spacing.
 * Clicks, observer events, game-module messages and delayed threads all post HandlerType messages
 * to handlerNotify. Its cases open ViewGameDetail, load or unload the game module on the players'
 * devices, or refresh icons and dialogs. onCreate must run before onStart, because onStart and
 * ShowGameGallery use the GlobalInfo and adapter built there.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galterex.aiwi.AIWIDevice.IDevice;
import com.galterex.aiwi.AsyncTask.DownloadCommon;
import com.galterex.aiwi.AsyncTask.DownloadGameTask;
import com.galterex.aiwi.BroadCast.DevEnumLib;
import com.galterex.aiwi.Interface.IDownloadGameEvent;
import com.galterex.aiwi.R;
import com.galterex.aiwi.UI.data.GameGalleryItem;
import com.galterex.aiwi.UI.data.GameItem;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.common.aiwi.GameState;
import com.galterex.aiwi.common.aiwi.HandlerType;
import com.galterex.aiwi.handler.KeyAction;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.info.InfoNotify;
import com.galterex.aiwi.info.Observer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Implements Observer so InfoNotify can call handleEvent on connection changes. getParent() is
 * cast to TabGroupActivity for child activities and BACK handling, and is also used as the owner
 * of dialogs.
 */
public class ViewGameGallery extends Activity implements Observer {
	int m_iCallGameDetail = 0;
	// 所有遊戲資料
	private List<GameItem> m_lstAllGame = new ArrayList<GameItem>();
	// 遊戲畫面
	private Gallery glView;
	// 遊戲名稱
	TextView lblGameName;

	// 遊戲ID
	private String m_sGameID = "";
	// 遊戲程式名
	private String m_sPackageName = "";
	
	// 己被選取到的GameID
	public String m_sGameID_Selected = "";
	
	// 全域資訊
	GlobalInfo m_clsGlobalInfo = null;
	// 是否第一次
	boolean m_bFirstGallery = false;
	// 是否曾經點選過
	boolean m_bClickGallery = false;

	// Display Gallery 的Adapter
	GameGalleryAdapter m_clsGameGalleryAdapter = null;
	// 遊戲下載動作的Handler
	IDownloadGameEvent m_clsIDownloadGameEvent = null;
	
	// TCL模式下所選中的遊戲
	GameGalleryItem m_clsTCLGameGalleryItem = null;
	
	 // TCL 
    TCLAppInstallReceiver tclReceiver;
    // TCL state
    int state = 0;
    // TCL 安裝提示訊息
    ProgressDialog InstallDialog;
    // TCL 安裝計時器
    Timer m_Installtimer = null;
    
	/**
	 * Runs on every return to the activity: it rebinds the views, reloads the gallery and sets
	 * both listeners again, so each listener replaces the previous one rather than adding to it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Bind the variables to the object.
		lblGameName = (TextView) findViewById(R.id.lblGameName);
		glView = (Gallery) findViewById(R.id.gameGallery);

		// Reload Gallery
		ShowGameGallery();

		// Set call back handler.
		if (m_clsGlobalInfo.handlerOfGameGallery == null) {
			m_clsGlobalInfo.handlerOfGameGallery = handlerNotify;
		}
		// OpenActivityGameDetail 呼叫
		if (m_clsGlobalInfo.PackageNameOfFromGame.length() > 0) {
			OpenActivityGameDetail(m_lstAllGame, m_clsGlobalInfo.PackageNameOfFromGame);
		}

		// For Game click event.
		glView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, final View v,
					int position, long id) {
				// 取得所選的遊戲
				GameGalleryItem clsGameGalleryItem = (GameGalleryItem) v.getTag();
				// 要是所選的遊戲沒被記錄下(極不可能發生),就離開
				if (clsGameGalleryItem == null) {
					Log.e("AIWI", "ViewGameGallery::glView::onItemClick , clsGameGalleryItem == null");
					return;
				}
				
				// 檢查它的狀態
				GameItem clsGameItem = GetGameItemByGameGalleryItem(clsGameGalleryItem);
				if (clsGameItem == null) {
					Log.e("AIWI", "ViewGameGallery::glView::onItemClick , clsGameItem == null");
					return;
				}
				
				// 當它needInstall, 下載
				if (clsGameItem.State == GameState.NEED_INSTALL.ordinal()) {
					// 要是正在下載,就提示
					if (clsGameItem.IsDownloading) {
						Toast.makeText(ViewGameGallery.this, getString(R.string.viewgamegallery_downloading_game).replace("%1", clsGameItem.Name),
								Toast.LENGTH_SHORT).show();
					}
					// 要是沒有下載,就開始下載APK
					else {
						// 檢查是否允許安裝非市集的APK
						int result = aiwi.checkInstallNonMarketApps(ViewGameGallery.this);
						if (result == 0) {
							ShowHintDlgBeforeAllowAPK();
						} else {
							if (!DownloadGameAPK(clsGameItem))
								Log.e("AIWI", "ViewGameGallery::glView::onItemClick , DownloadGameAPK == false");
						}
					}
				}
				// 已安裝,準備遊戲
				else {
					// 要是還沒有安裝,就重新整理及離開,等候再做
					if (!aiwi.IsGameExist(ViewGameGallery.this, clsGameItem.PackageName, clsGameItem.GameID)) {
						// The item is marked installed but the package check fails, so states are
						// rebuilt from the package manager and the check is repeated once before
						// giving up.
						Log.i("AIWI", "ViewGameGallery::onItemClick , IsGameExist == false, try ModifyStateOfAllGameItem");
						ModifyStateOfAllGameItem();
						// 重新比對一次
						if (!aiwi.IsGameExist(ViewGameGallery.this, clsGameItem.PackageName, clsGameItem.GameID)) {
							Toast.makeText(ViewGameGallery.this,
									getString(R.string.viewgamegallery_game_not_exist).replace("%1", clsGameItem.Name),
									Toast.LENGTH_SHORT).show();
							// 重新顯示
							ShowGameGallery();
							return;
						}
					}

					// 不可以馬上連續按PLAY
					if (!m_bClickGallery) {
						// 提示使用者要己連接才能遊戲
						if (!aiwi.IsPlayerConnectedOrConnectingByIndex(aiwi.PLAYER_1P_INDEX, m_clsGlobalInfo)) {
							// 提示訊息
							AlertDialog dialog = new AlertDialog.Builder(getParent()).create();
							dialog.setTitle(getString(R.string.app_name));
							dialog.setMessage(getString(R.string.viewgamedetail_connect_first));
							dialog.setButton(getString(R.string.viewconnection_btn_ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// 在連接時, 自動進入遊戲
											m_clsGlobalInfo.GameIDOfGameDetail = clsGameItem.GameID;
											// 通知主畫面目前的連線狀態
											int iStatus = aiwi.GetConnectionStatusOfPlayer(aiwi.PLAYER_1P_INDEX,
													m_clsGlobalInfo);
											// what carries the raw status from
											// GetConnectionStatusOfPlayer and obj tags the message
											// as CONNECTION_STATUS for handlerMain.
											Message msg = new Message();
											msg.obj = aiwi.OBSERVER_STATUS_TYPE.CONNECTION_STATUS;
											msg.what = iStatus;
											m_clsGlobalInfo.handlerOfMain.sendMessage(msg);
										}
									});
							dialog.show();
						}
						// 可進入遊戲
						else {
							// Anim view
							v.setBackgroundResource(R.drawable.image_border);

							// After 5000 ms this thread posts MSG_RESHOW_GAME_GALLERY, so the grow
							// animation is replayed on the selected item by handlerNotify; the
							// thread itself only sleeps and posts and touches no view.
							Thread background = new Thread(new Runnable() {
				                public void run() {
				                    try {
				                    	// 5 秒後將鍵盤焦點呼叫回來
				                        Thread.sleep(5000); 
				                        Message msgUpdateUI = new Message();
				                        msgUpdateUI.obj = HandlerType.MSG_RESHOW_GAME_GALLERY;
				                        handlerNotify.sendMessage(msgUpdateUI);
				                    } catch (Throwable t) {
				                    }
				                }
				            });
				             // Start thread
				             background.start();

							// 限制所有button
							m_bClickGallery = true;
							// m_bClickGallery blocks further plays until
							// runnableFoucsWhenCloseGame runs after ENABLE_CLICK_PLAY_TIME and
							// clears the flag.
							handlerFoucsWhenCloseGame.postDelayed(runnableFoucsWhenCloseGame,
									aiwi.ENABLE_CLICK_PLAY_TIME);
							// 呼叫View
							m_clsGlobalInfo.GameIDOfGameDetail = "";
							// position lies in the Gallery's repeated range; GetGalleryTruePos
							// maps it with the list size to an index into m_lstAllGame.
							int i = aiwi.GetGalleryTruePos(position, m_lstAllGame.size());
							m_sGameID = m_lstAllGame.get(i).GameID;
							Bundle bundle = new Bundle();
							bundle.putString("PlayGameID", m_sGameID);
							Message m = new Message();
							m.setData(bundle);
							// The play request goes through handlerNotify like the other entry
							// points, with the game id in PlayGameID.
							m.obj = HandlerType.MSG_NOFITY_PLAY_GAME_GAMEDETAIL;
							handlerNotify.sendMessage(m);
						}
					}
				}
			}
		});

		// For Game selected event.
		glView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Both views can be null during layout changes; nothing is animated or recorded
				// then.
				if (view == null || parent == null)
					return;
				
				int iItemCount = m_lstAllGame.size();
				int i = aiwi.GetGalleryTruePos(position, iItemCount);

				// 0 return to original size and play "gone" animation
				ScaleAnimation old = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f,
						Animation.RELATIVE_TO_SELF, 1.0f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				// A 1.0-to-1.0 scale with zero duration puts a grown child back to normal size at
				// once; ChangeGalleryAnimation applies it to every visible child except the
				// selected one.
				old.setDuration(0);
				ChangeGalleryAnimation(parent, old, 0,
						parent.getChildCount() - 1);

				// 1 play "grow" animation
				Animation grow = AnimationUtils.loadAnimation(ViewGameGallery.this,
						R.anim.grow);
				// Grow plays only when focus is on the selected view or on the gallery itself, or
				// when nothing has focus, so an item is not enlarged while focus sits on another
				// control.
				View curViewFocus = getCurrentFocus();
				if (curViewFocus != null) {
					int vID = curViewFocus.getId();
					if (vID == view.getId() || vID == R.id.gameGallery) {
						AnimView(view, grow);
					}
				} else {
					Log.i("AIWI", "ViewGameGallery : curViewFocus == null");
					AnimView(view, grow);
				}
				// m_sGameID_Selected and the name label follow the selection, using the list index
				// from GetGalleryTruePos rather than the raw position.
				m_sGameID_Selected = m_lstAllGame.get(i).GameID;
				Log.i("AIWI", "onItemSelected , m_sGameID_Selected = " + m_sGameID_Selected);
				lblGameName.setText(m_lstAllGame.get(i).Name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    Log.i("AIWI", "ViewGameGallery : onResume()");
	    // Taking focus on resume lets key input move through the gallery without a touch.
	    TryFocusGallery();
	   
	}
	@Override
	public void onPause() {
	    super.onPause();
	    Log.i("AIWI", "ViewGameGallery : onPause()");
	    
	}
	@Override
	public void onStop() {
	    super.onStop();
	    Log.i("AIWI", "ViewGameGallery : onStop()");
	}
	@Override
	public void onRestart() {
	    super.onRestart();
	    Log.i("AIWI", "ViewGameGallery : onRestart()");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// GlobalInfo is fetched before super.onCreate, so everything below can use it.
		m_clsGlobalInfo = GlobalInfo.getInstance();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gamegallery);

		m_this = this;
		
		if (m_lstAllGame == null) {
			m_lstAllGame = aiwi.getDefaultAllGameItem(this);
			GlobalInfo.getInstance().m_lstAllGame = m_lstAllGame;
		}

		// 產生Adapter
			m_clsGameGalleryAdapter = new GameGalleryAdapter(this, m_lstAllGame);

		// 設定 observer pattern
		InfoNotify.getInstance().AddObserver( this);

		// 設定下載該APK的Handler.
		m_clsIDownloadGameEvent = new IDownloadGameEvent() {
			// An empty APK path marks a failed download: the user is told and IsDownloading is
			// cleared, so a later click can start the download again. Any other path refreshes the
			// item's state and pictures.
			@Override
			public void onFinish(GameGalleryItem clsGameGalleryItem, String sAPKFilePath) {
				if (sAPKFilePath.length() <= 0) {
					GameItem clsGameItem = GetGameItemByGameGalleryItem(clsGameGalleryItem);
					if (clsGameItem != null) {
						Toast.makeText(ViewGameGallery.this,
								getString(R.string.viewgamegallery_fail_download_game).replace("%1", clsGameItem.Name),
								Toast.LENGTH_SHORT).show();
						clsGameItem.IsDownloading = false;
					}
				} else {
					// 更新下載後遊戲狀態與圖
					UpdateGameItemAfterDownload(clsGameGalleryItem);
				}
			}
		};
		// Only under OEM code "028" is the install receiver registered; onDestroy unregisters it
		// under the same test, so the two conditions must stay matched.
		if(aiwi.OEM_CODE.equals("028")) {
			IntentFilter filter = new IntentFilter("tv.huan.gamecenter.tcl.DOWNLOAD_INSTALL");
	        tclReceiver = new TCLAppInstallReceiver();
	        registerReceiver(tclReceiver, filter);
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    if(aiwi.OEM_CODE.equals("028")) {
	    	  this.unregisterReceiver(tclReceiver);
	    }
	  
	}

	// Connection status changed (on any thread): handlerNotify updates the 1P/2P icons.
	@Override
	public void handleEvent() {
		Message m = new Message();
		m.obj = HandlerType.MSG_UPDATE_PLAYER_STATUS;
		handlerNotify.sendMessage(m);
	}

	// 關閉Game Detail
	public void closeGameDetail() {
		// Does nothing without GlobalInfo or an open detail page; otherwise an empty message goes
		// to that page's handlerCloseMe.
		if (m_clsGlobalInfo == null)
			return;
		if (m_clsGlobalInfo.ContextViewGameDetail == null)
			return;
		Message msg = new Message();
		ViewGameDetail curActivityGameDeatil = (ViewGameDetail) (m_clsGlobalInfo.ContextViewGameDetail);
		curActivityGameDeatil.handlerCloseMe.sendMessage(msg);
	}

	/**
	 * Returning true consumes the search request without showing a search UI.
	 */
	public boolean onSearchRequested() {
		return true;
	}

	// 己準備好要連接的手機/電視/平板,所以呼叫遊戲
	private int Load_Module(String sGameID) {
		// Return codes: 0 launched, -2 a player device refused LoadModule, -3 unknown game id, -4
		// empty package name or a launch exception, -5 game gone after a refresh, -6 still no
		// launcher class after a refresh.
		int iRtn = 0;

		// 取得Game的資料
		GameItem clsGameItem = aiwi.GetGameItemByID(sGameID);
		// 錯誤
		if (clsGameItem == null) {
			iRtn = -3;
		}
		// 正常
		else {
			String sPackageName = clsGameItem.PackageName;
			String sClassName = clsGameItem.ClassName;
			boolean bSupport2P = clsGameItem.IsSupport2P;
			if (sPackageName.length() <= 0) {
				iRtn = -4;
			}
			// 正常
			else {
				// An empty ClassName means no launcher activity has been matched yet; one state
				// refresh through ModifyStateOfAllGameItem may fill it in.
				if (sClassName.length() <= 0) {
					Log.i("AIWI", "ViewGameGallery::Load_Module , sClassName.length() <= 0 , try to find ..."); 
					// 重新整理遊戲狀態後再找一次
					ModifyStateOfAllGameItem();
					clsGameItem = aiwi.GetGameItemByID(sGameID);
					// 錯誤
					if (clsGameItem == null) {
						Log.i("AIWI", "ViewGameGallery::Load_Module , clsGameItem == null , return -5" );	
						return -5;
					}
					// 正常
					else {
						sPackageName = clsGameItem.PackageName;
						sClassName = clsGameItem.ClassName;
						bSupport2P = clsGameItem.IsSupport2P;
						// 錯誤
						if (sClassName.length() <= 0) {
							Log.i("AIWI", "ViewGameGallery::Load_Module , sClassName.length() <= 0 but not found.");
							return -6;
						}
					}
				}
				// Each connected player with a device gets LoadModule; a non-1P player is skipped
				// when the game lacks 2P support, and the first refusal stops the loop with -2.
				for (int j = 0; j < m_clsGlobalInfo.aryPlayerInfo.size(); j++) {
					ViewConnection.PlayerInfo clsPlayerInfo = m_clsGlobalInfo.aryPlayerInfo.get(j);
					if (aiwi.IsPlayerConnected(clsPlayerInfo)) {
						if (clsPlayerInfo.clsIDevicePlayer == null) {
							Log.e("AIWI", "Warning : clsPlayerInfo.clsIDevicePlayer == null");
						}
						// 非1P且此遊戲不支持2P
						else if (!bSupport2P && (clsPlayerInfo.PlayerIndex != aiwi.PLAYER_1P_INDEX)) {
							Log.e("AIWI", "Warning : this game not support 2P.");
						} else {
							// 呼叫遊戲
							if (!clsPlayerInfo.clsIDevicePlayer.LoadModule(sGameID, m_this)) {
								Log.e(
										"AIWI",
										"ViewGameGallery::Load_Module, error : clsPlayerInfo.clsIDevicePlayer.LoadModule(sGameID,m_this) == false");
								iRtn = -2;
								break;
							} else {
								// ModuleLoadCount rises per successful load and Unload_Module
								// lowers it per successful unload.
								aiwi.ModuleLoadCount++;
							}
						}
					}
				}// end for

				if (iRtn == 0) {
					try {

						// 傳遊戲資訊;
						Thread tSendGameInfo = new Thread(new Runnable() {
							public void run() {
								try {
									// A null from GetLocalMacAddress becomes an empty string so
									// the query string can still be built.
									String sMacAddress = aiwi.GetLocalMacAddress(ViewGameGallery.this);
									if (sMacAddress == null)
										sMacAddress = "";
									String sURL = aiwi.SERVER_URL_GAME_INFO + "oemcode=" + aiwi.OEM_CODE + "&gameid=" + m_sGameID + "&macaddress="
											+ sMacAddress;
									Log.i("AIWI", "Load Module : Save Game Info URL : " + sURL);
									String sRtn = DownloadCommon.getContent(sURL);
									Log.i("AIWI", "Load Module : call URL : " + sRtn);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						tSendGameInfo.start();				
						
						// The game's launcher activity is started by explicit component;
						// FLAG_ACTIVITY_NO_HISTORY keeps it out of the history stack once the user
						// leaves it, and the FromAIWI extra carries the game's package name.
						Intent IntentGame = new Intent("android.intent.action.MAIN");
						IntentGame.addCategory("android.intent.category.LAUNCHER");
						IntentGame.setComponent(new ComponentName(sPackageName, sClassName));
						IntentGame.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						Bundle bundle = new Bundle();
						Log.i("AIWI", "Shell Game, FromAIWI : " + sPackageName);
						bundle.putString("FromAIWI", sPackageName);
						IntentGame.putExtras(bundle);
						startActivity(IntentGame);
					} catch (Exception e) {
						// A launch exception shows its own dialog naming the package, which is why
						// LoadModule_MSG_NOFITY_PLAY_GAME_GAMEDETAIL shows no second one for -4.
						iRtn = -4;
						ShowMessage(getString(R.string.viewconnection_warning),
								getString(R.string.viewgamegallery_loaderror_head) + sPackageName
										+ getString(R.string.viewgamegallery_loaderror_tail));
					}
				}
			}
		}
		return iRtn;
	}

	// 將遊戲己離開
	private int Unload_Module() {
		// Every player that has a device is asked to unload, whether or not it is connected; a
		// failure sets -2 but the loop goes on, so the other devices still unload.
		int iRtn = 0;
		for (int i = 0; i < m_clsGlobalInfo.aryPlayerInfo.size(); i++) {
			ViewConnection.PlayerInfo clsPlayerInfo = m_clsGlobalInfo.aryPlayerInfo.get(i);
			if (clsPlayerInfo.clsIDevicePlayer != null) {
				Log.i("AIWI", "ViewGameGallery::Unload_Module, PlayerIndex = " + clsPlayerInfo.PlayerIndex);
				if (clsPlayerInfo.clsIDevicePlayer.UnloadModule()) {
					aiwi.ModuleLoadCount--;
				} else
					iRtn = -2;
			}
		}
		return iRtn;
	}

	// Plays m_sGameID; tells the user when it fails.
	private void LoadModule_MSG_NOFITY_PLAY_GAME_GAMEDETAIL() {
		// Plays whatever m_sGameID holds at the time of the call, so callers set it first.
		int iRtn = Load_Module(m_sGameID);
		if (iRtn != 0) {
			Log.e("AIWI", "ViewGameGallery::LoadModule_MSG_NOFITY_PLAY_GAME_GAMEDETAIL , Load_Module = " + iRtn);
			// -4 is also the code of a game that failed to start, which showed its own message.
			if (iRtn != -4)
				ShowMessage(getString(R.string.viewconnection_warning), getString(R.string.viewgamegallery_fail_loadmodule));
		}
	}

	// Message box.
	public void ShowMessage(String stitle, String smsg) {
		// Dialogs are owned by the open ViewGameDetail when one exists, otherwise by the parent
		// tab activity.
		Context parent;
		if (m_clsGlobalInfo.ContextViewGameDetail != null) {
			parent = m_clsGlobalInfo.ContextViewGameDetail;
		} else {
			parent = getParent();
		}
		// 提示訊息
		AlertDialog dialog = new AlertDialog.Builder(parent).create();
		dialog.setTitle(stitle);
		dialog.setMessage(smsg);
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	/**
	 * Set to this activity in onCreate and handed to each device's LoadModule.
	 */
	Object m_this;

	// 遊戲程式傳來的訊息,轉交給 handlerNotify 處理
	private void NotifyGameInfo(int flag, String info, Object clsObject) {

		Log.d("AIWI", "ViewGameGallery::NotifyGameInfo, info = \"" + info + "\"");

		// clsObject is cast to ViewGameGallery and the text is posted to its handlerNotify under
		// MSG_FROM_GAME_MODULE, so the handling runs on the handler's thread whichever thread
		// calls this.
		ViewGameGallery clsAIWI = (ViewGameGallery) clsObject;

		Bundle bundle = new Bundle();
		bundle.putString("Info", info);
		Message m = new Message();
		m.setData(bundle);
		m.obj = HandlerType.MSG_FROM_GAME_MODULE;
		clsAIWI.handlerNotify.sendMessage(m);

	}

	/*
	 * 負責KeyAction Enable切換
	 */
	public Handler handlerFoucsWhenCloseGame = new Handler();
	/**
	 * While m_bClickGallery is set, a run only clears it. A run while it is clear enables
	 * KeyAction and calls DefKeyHandle(2) twice, 500 ms apart; the sleep holds the handler's
	 * thread for that time.
	 */
	public Runnable runnableFoucsWhenCloseGame = new Runnable() {
		public void run() {
			//enable click event for gallery view 
			if(m_bClickGallery) {
				m_bClickGallery = false;
				return;
			}
			// 開啟KeyAction
			KeyAction clsKeyAction = KeyAction.getInstance(ViewGameGallery.this);
			clsKeyAction.EnableKeyAction(true);

			clsKeyAction.DefKeyHandle(2);
			
			try {
				Thread.sleep(500);
			} catch (Exception e) {}
			
			clsKeyAction.DefKeyHandle(2);
		}
	};

	// 記錄多指觸控時的座標
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
	
		// 判斷是否在手指複數指墜
		int action = event.getAction();
		// ACTION_MASK strips the pointer index bits, so secondary pointer down and up are
		// detected; only then are the raw screen coordinates stored in GlobalInfo X and Y.
		int actionCode = action & MotionEvent.ACTION_MASK;
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN
				|| actionCode == MotionEvent.ACTION_POINTER_UP) {
			m_clsGlobalInfo.X = x;
			m_clsGlobalInfo.Y = y;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * States are refreshed first. The first game whose package matches case-insensitively becomes
	 * m_sGameID and m_sPackageName, MSG_NOFITY_PLAY_GAME_GAMEZONE is posted to open its detail
	 * page, and the gallery is moved onto that game.
	 */
	void OpenActivityGameDetail(List<GameItem> lstAllGame,
			String PackageNameOfFromGame) {
		Log.i("AIWI", "ViewGameGallery::OpenActivityGameDetail");
		ModifyStateOfAllGameItem();
		int iIndexThis = 0;
		if (lstAllGame == null) {
			Log.e("AIWI", "ViewGameGallery::OpenActivityGameDetail , lstAllGame == null");
			return;
		}
		int iSize = lstAllGame.size();
		if (iSize <= 0) {
			Log.e("AIWI", "ViewGameGallery::OpenActivityGameDetail , iSize <= 0");
			return;
		}
		boolean bFind = false;
		for (int i = 0; i < iSize; i++) {
			if (lstAllGame.get(i).PackageName.toLowerCase().equals(PackageNameOfFromGame.toLowerCase())) {
				iIndexThis = i;
				bFind = true;
				m_sGameID = lstAllGame.get(iIndexThis).GameID;
				m_sPackageName = lstAllGame.get(iIndexThis).PackageName;
				Log.i("AIWI", "ViewGameGallery::OpenActivityGameDetail , m_sGameID = " + m_sGameID
						+ ",m_sPackageName = " + m_sPackageName);
				Message m = new Message();
				m.obj = HandlerType.MSG_NOFITY_PLAY_GAME_GAMEZONE;
				handlerNotify.sendMessage(m);
				break;
			}
		}
		if (!bFind) {
			Log.e("AIWI", "ViewGameGallery::OpenActivityGameDetail , bFind == false");
			return;
		}
		Log.i("AIWI", "ViewGameGallery::OpenActivityGameDetail:iIndexThis = " + iIndexThis);
		// The start position plus the list index selects the game in the middle part of the
		// repeated range; for example, start 497 and index 3 give position 500.
		glView.setSelection(GetStartShowPosOfGameGallery(iSize) + iIndexThis);
	}

	private int GetStartShowPosOfGameGallery(int iSize) {
		if (iSize == 0)
			return 0;
		// Integer division yields a multiple of iSize near the middle of NUM_GAME_GALLERY
		// positions. With 1000 positions and 7 games: 1000/7=142, 142/2=71, 71*7=497. Position
		// 497+i then has remainder i, matching list index i. A size of zero returns 0 before any
		// division.
		return aiwi.NUM_GAME_GALLERY / iSize / 2 * iSize;
	}

	void TryFocusGallery() {
		Log.i("AIWI", "ViewGameGallery::TryFocusGallery()");
		// If TryFocusOnThisView fails, the gallery is made focusable in touch mode and asks for
		// focus through requestFocusFromTouch.
		boolean bFocus = aiwi.TryFocusOnThisView(glView);
		if(!bFocus) {
			Log.i("AIWI","ViewGameGallery::TryFocusGallery , Failed to foucs GameGallery, try FocusTouchMode.");
			glView.setFocusableInTouchMode(true); 
			glView.requestFocusFromTouch();
		}
	}

	/*
	 * 改變glView內圖片縮放
	 * 
	 * @param AdapterView<?> g glView
	 * 
	 * @param ScaleAnimation old 還原動畫
	 * 
	 * @param int iStartPos endPos 改變大小的圖片索引起始與結束
	 */

	void ChangeGalleryAnimation(AdapterView<?> g, ScaleAnimation old,int iStartPos, int iEndPos) {
		// Indices are child indices among the visible views, not adapter positions. The selected
		// child index is the selected position minus the first visible position, for example
		// 501-498=3, and that child keeps its animation.
		if (iEndPos < iStartPos || iEndPos < 0 || iStartPos < 0)
			return;
		int iSelectedViewPos = g.getSelectedItemPosition() - g.getFirstVisiblePosition();
		for (int i = iStartPos; i <= iEndPos; i++) {
			if(g.getChildAt(i) == null) 
				continue;
			
			if(i == iSelectedViewPos)
				continue;
			
			g.getChildAt(i).startAnimation(old);
		}
	}

	/*
	 * 螢幕尺寸改變時重新顯示Gallery
	 */
	void ChangeGalleryHeight() {
        ShowGameGallery();
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity,
	 * and every message posted here runs there. msg.obj must hold a HandlerType for the cast and
	 * switch below.
	 */
	private Handler handlerNotify = new Handler() {

		Intent m_GameDetail = null;

		@Override
		public void handleMessage(Message msg) {
			HandlerType m = (HandlerType) msg.obj;
			switch (m) {
			case MSG_SCREEN_CHANGED: {
				ChangeGalleryHeight();
			}
				break;
			// 開啟遊戲詳細頁
			case MSG_NOFITY_PLAY_GAME_GAMEZONE: {
				// GameID falls back to m_sGameID when it is missing or empty, as with
				// OpenActivityGameDetail, which sends no bundle.
				String sGameID = msg.getData().getString("GameID");
				if (sGameID == null)
					sGameID = m_sGameID;
				if (sGameID.length() == 0)
					sGameID = m_sGameID;
				m_sGameID = sGameID;
				Log.i("AIWI", "MSG_NOFITY_PLAY_GAME_GAMEZONE, m_sGameID = " + m_sGameID
						+ ",sPackageName = " + m_sPackageName);
				// The detail page starts as a child of the parent TabGroupActivity, keyed by the
				// game id, with FLAG_ACTIVITY_CLEAR_TOP and both id and package in the extras.
				TabGroupActivity clsTabGroupActivity = (TabGroupActivity) getParent();
				m_GameDetail = new Intent();
				m_GameDetail.setClass(clsTabGroupActivity, ViewGameDetail.class);
				m_GameDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("GameID", sGameID);
				bundle.putString("GamePackage", aiwi.GetGameItemByID(sGameID).PackageName);
				m_GameDetail.putExtras(bundle);
				clsTabGroupActivity.startChildActivity(sGameID, m_GameDetail);
			}
				break;
			// 進入遊戲
			case MSG_NOFITY_PLAY_GAME_GAMEDETAIL: {
				String sPlayGameID = msg.getData().getString("PlayGameID");
				// Without PlayGameID the message plays the game already held in m_sGameID.
				if (sPlayGameID != null)
					m_sGameID = sPlayGameID;
				GameItem clsGameItem = aiwi.GetGameItemByID(m_sGameID);
				if (clsGameItem == null) {
					Log.e("AIWI", "MSG_NOFITY_PLAY_GAME_GAMEDETAIL , clsGameItem == null");
					break;
				}
				// 正在下載中,提示後離開
				if (clsGameItem.IsDownloading) {
					Toast.makeText(getParent(),
							getString(R.string.viewgamegallery_game_downloading).replace("%1", clsGameItem.Name),
							Toast.LENGTH_LONG).show();
					break;
				}
				// 不需要更新,直接進入遊戲
				if (clsGameItem.State != GameState.NEED_UPDATE.ordinal()) {
					LoadModule_MSG_NOFITY_PLAY_GAME_GAMEDETAIL();
					break;
				}
				// 詢問使用者要更新或直接遊戲
				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setMessage(getString(R.string.viewgamegallery_play_or_update_game_desc));
				// Yes downloads the update through DownloadGameAPK, looking the item up again by
				// m_sGameID at click time; No plays the installed version.
				builder.setPositiveButton(getString(R.string.viewgamegallery_play_or_update_game_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								GameItem clsUpdateGameItem = aiwi.GetGameItemByID(m_sGameID);
								if (!DownloadGameAPK(clsUpdateGameItem))
									Log.e("AIWI", "MSG_NOFITY_PLAY_GAME_GAMEDETAIL , DownloadGameAPK == false");
							}
						});
				builder.setNegativeButton(getString(R.string.viewgamegallery_play_or_update_game_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								LoadModule_MSG_NOFITY_PLAY_GAME_GAMEDETAIL();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
				break;
			// 遊戲程式傳來的訊息
			case MSG_FROM_GAME_MODULE: {
				try {
					String sInfo = msg.getData().getString("Info");
					Log.i("AIWI", "MSG_FROM_GAME_MODULE:\"" + sInfo + "\"");

					String sSwitchView = "switchview";
					if (sInfo != null) {
						if (sInfo.equals("CloseAiwiAPP")) {
							Log.d("AIWI", "Close AIWI APP Message Received.");	
							// killAIWI is delayed 1500 ms on a separate thread, so the handler
							// returns at once.
							new Thread(new Runnable() {
					            @Override
					            public void run() {
					            	try {
										Thread.sleep(1500);
									} catch (Exception e) {}
					            	aiwi.killAIWI();
					            }
					        }).start();
							  
						} 
						else if (sInfo.equals("CloseGame")) {
							Log.i("AIWI", "ViewGameGallery::handlerNotify::handleMessage::MSG_FROM_GAME_MODULE - Close Game");
							// 遊戲己離開
							if (Unload_Module() != 0) {
								ShowMessage(getString(R.string.viewconnection_alert),
										getString(R.string.viewconnection_unload_module_fail));
							}

							// 並將目前的 Game detail Activity Close.
							closeGameDetail();
						} else if (sInfo.equals("EscGame")) {
							Log.i("AIWI", "ViewGameGallery::handlerNotify::handleMessage::MSG_FROM_GAME_MODULE - Esc Game");
							// 遊戲己離開
							if (Unload_Module() != 0) {
								ShowMessage(getString(R.string.viewconnection_alert),
										getString(R.string.viewconnection_unload_module_fail));
							}
							// 並將目前的 Game detail Activity Close.
							closeGameDetail();
						} else if (sInfo.equals("GetFullVersion")) {
							// 遊戲己離開
							if (Unload_Module() != 0) {
								ShowMessage(getString(R.string.viewconnection_alert),
										getString(R.string.viewconnection_unload_module_fail));
							}
							// 並將目前的 Game detail Activity Close.
							closeGameDetail();

								// For OEM codes "033" and "028", a BuyGame request with the
								// current game id goes to handlerLogin if one is set; other codes
								// show a plain dialog.
								if(aiwi.OEM_CODE.equals("033") || aiwi.OEM_CODE.equals("028")) {
									if (m_clsGlobalInfo.handlerLogin != null) {
										Message msgBuy = new Message();
										Bundle bdBuy = new Bundle();

										bdBuy.putString("BuyGameID", m_sGameID);

										msgBuy.what = aiwi.LoginState.BuyGame.ordinal();
										msgBuy.setData(bdBuy);
										m_clsGlobalInfo.handlerLogin.sendMessage(msgBuy);
										
									}
								} else {
									AlertDialog dialog = new AlertDialog.Builder(getParent()).create();
									dialog.setTitle(getString(R.string.app_name));
									dialog.setMessage(getString(R.string.viewgamegallery_getfullversion_desc));
									dialog.setButton(getString(R.string.viewconnection_btn_ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
									dialog.show();
								}

						}
						// Switch view to mobile.
						else if (sInfo.indexOf(sSwitchView) > 0) {
							// One separator character on each side of the marker is skipped. For
							// "abc_switchview_3": iPos=4, the FIFO name is substring(0,3)="abc"
							// and the view index is substring(10+4+1)="3".
							int iPos = sInfo.indexOf(sSwitchView);
							String sFifoName = sInfo.substring(0, iPos - 1);
							String sViewIndex = sInfo
									.substring(sSwitchView.length() + iPos + 1);
							SwitchGameView(sFifoName, sViewIndex);
						}
					}
				} catch (Exception e) {
					// Any exception from parsing or dispatch is caught and logged here, so it does
					// not leave handleMessage.
					Log.e("AIWI", "MSG_FROM_GAME_MODULE:" + e.toString());
				}
			}
				break;
			case MSG_RESHOW_GAME_GALLERY: {	
				ReshowGameGallery();
			}
			break;
			case MSG_FROM_GAME: {
				OpenActivityGameDetail(m_clsGlobalInfo.m_lstAllGame,m_clsGlobalInfo.PackageNameOfFromGame);
			}
				break;
			case MSG_UPDATE_DATA_GAME_GALLERY: {
				// Reload Gallery
				ShowGameGallery();
			}
				break;
			case Msg_CloseGame: {
				Log.d("AIWI","=====================ViewGameGallery::handlerNotify::Msg_CloseGame ========================");

				// Unloads the module on the devices but, unlike CloseGame, leaves the detail page
				// open.
				if (Unload_Module() != 0) {
					ShowMessage(getString(R.string.viewconnection_alert), getString(R.string.viewconnection_unload_module_fail));
				}

			}
				break;
			case MSG_UPDATE_PLAYER_STATUS: {
				// Posted by handleEvent, so icon changes from observer calls reach the views on
				// this handler's thread.
				UpdateStatusIconOfAllPlayer();
			}
				break;
			case MSG_FOCUS_GAME_GALLERY: {
				Log.i("AIWI", "MSG_FOCUS_GAME_GALLERY");
				TryFocusGallery();
			}
				break;
			case MSG_TCL_SHOW_PGINSTALLING: {
				Log.i("AIWI", "ViewGameGallery::MSG_TCL_SHOW_PGINSTALLING");
				// The spinner cannot be dismissed with BACK. The CountDownTimer runs for
				// m_timerPeriod and ticks each second, doing nothing on a tick.
				InstallDialog = new ProgressDialog(getParent());
	        	InstallDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        	InstallDialog.setTitle(getString(R.string.app_name));
	        	InstallDialog.setMessage(getString(R.string.viewgamegallery_tcl_installing));
	        	InstallDialog.setIndeterminate(false);
	        	InstallDialog.setCancelable(false);   //user can't use back key
	        	InstallDialog.show();
	        	
	        	new CountDownTimer(m_timerPeriod, 1000) {
					public void onTick(long millisUntilFinished) { }

					public void onFinish() {
						// 安裝逾時
						if(state != 5 && InstallDialog != null) {	
							Log.i("AIWI", "ViewGameGallery::TCL_InstallTimeOut");
							AlertDialog dialog = new AlertDialog.Builder(getParent()).create();
							dialog.setTitle(getString(R.string.app_name));
							dialog.setMessage(getString(R.string.viewgamegallery_tcl_installfail));
							dialog.setButton(getString(R.string.viewconnection_btn_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();  
								}
							});
							dialog.show();
							InstallDialog.cancel();
						}
					}
				}.start();
			}
			break;
			case MSG_TCL_DISMISS_PG: {
				Log.i("AIWI", "ViewGameGallery::MSG_TCL_DISMISS_PG");
				// Cancels the install spinner if one was ever created.
				if(InstallDialog != null)
				InstallDialog.cancel();
			}
			break;
			default: {

			}
				break;
			}
		}
	};
	/**
	 * Install timeout in milliseconds: 210000 ms is 3.5 minutes.
	 */
	private final long m_timerPeriod = 210000L;
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    Log.i("TabSample", "EditActivity::onKeyDown");
	    // BACK is swallowed on key down and acted on in onKeyUp, so the parent reacts once per
	    // press.
	    if(keyCode == KeyEvent.KEYCODE_BACK) {
	       return true;
	   }

	    return super.onKeyDown(keyCode, event); 
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		   boolean bHandled = false;
		    Log.i("TabSample", "EditActivity::onKeyUp");
		    if(keyCode == KeyEvent.KEYCODE_BACK)	{
		        TabGroupActivity parentActivity;
		        parentActivity = (TabGroupActivity)getParent();
		        // The parent TabGroupActivity decides what BACK does, rather than this activity
		        // finishing itself.
		        parentActivity.onBackPressed();
		        bHandled = true;
		    }
		    else
		        bHandled = super.onKeyUp(keyCode, event);

		    return bHandled;
	}

	/*
	 * 切換畫面
	 * 
	 * @param String sFifoName FIFO Name
	 * 
	 * @param String sViewIndex 手機檢視模式
	 */
	private void SwitchGameView(String sFifoName, String sViewIndex) {
		int iGameViewIndex;
		// 切換到手機畫面
		try {
			// A non-numeric view index returns before any device is told.
			iGameViewIndex = Integer.parseInt(sViewIndex);
		} catch (Exception e) {
			Log.e("AIWI", "ViewGameGallery::SwitchGameView:" + e.toString());
			return;
		}

		for (int i = 0; i < m_clsGlobalInfo.aryPlayerInfo.size(); i++) {
			ViewConnection.PlayerInfo clsPlayerInfo = m_clsGlobalInfo.aryPlayerInfo.get(i);
			// Only players that are connected and have a device switch the named FIFO to the view
			// index.
			if (clsPlayerInfo.clsIDevicePlayer != null && aiwi.IsPlayerConnected(clsPlayerInfo)) {
				clsPlayerInfo.clsIDevicePlayer.SwitchGameView(sFifoName, iGameViewIndex);
			}
		}
	}
	
	private void ReshowGameGallery() {
		if(glView == null) {
			Log.e("AIWI", "MSG_RESHOW_GAME_GALLERY : glView == null");
			return;
		}
		// With no selected view there is nothing to grow, so the call is only logged.
		View v = glView.getSelectedView();
		if(v==null) {
			Log.e("AIWI", "MSG_RESHOW_GAME_GALLERY : v == null");
			return;
		}
		Log.i("AIWI", "MSG_RESHOW_GAME_GALLERY : AnimView");
		Animation grow = AnimationUtils.loadAnimation(ViewGameGallery.this, R.anim.grow);
		AnimView(v,grow);
	}

	// Plays the animation on the view.
	private void AnimView(View v, Animation anim) {
		// A null view or animation is silently ignored.
		if (v != null && anim != null)
			v.startAnimation(anim);
	}

	// Shows whether 1P and 2P are connected.
	private void UpdateStatusIconOfAllPlayer() {
		ImageView img1P = (ImageView) findViewById(R.id.imgPlayer1P);
		ImageView img2P = (ImageView) findViewById(R.id.imgPlayer2P);
		// The colour icon marks a connected player and the _g icon one that is not connected,
		// checked separately for 1P and 2P.
		if (aiwi.IsPlayerConnectedByIndex(aiwi.PLAYER_1P_INDEX, m_clsGlobalInfo))
			img1P.setImageResource(R.drawable.device_1p);
		else
			img1P.setImageResource(R.drawable.device_1p_g);
		if (aiwi.IsPlayerConnectedByIndex(aiwi.PLAYER_2P_INDEX, m_clsGlobalInfo))
			img2P.setImageResource(R.drawable.device_2p);
		else
			img2P.setImageResource(R.drawable.device_2p_g);
	}
	
	private void ShowGameGallery() {
		// Without GlobalInfo or with an empty shared list, the current display is left unchanged.
		if (m_clsGlobalInfo == null) {
			Log.e("AIWI", "ViewGameGallery::ShowGameGallery , m_clsGlobalInfo == null");
			return;
		}
		if (m_clsGlobalInfo.m_lstAllGame == null) {
			Log.e("AIWI", "ViewGameGallery::ShowGameGallery , m_clsGlobalInfo.m_lstAllGame == null");
			return;
		}
		// 要是沒資料,就離開
		if (m_clsGlobalInfo.m_lstAllGame.size() <= 0) {
			Log.e("AIWI", "ViewGameGallery::ShowGameGallery , m_clsGlobalInfo.m_lstAllGame.size() <= 0");
			return;
		}
		
		// 取得目前所選的 GalleryPos
		int iPos = 0;
		if (m_lstAllGame != null) {
			// The old selection is mapped to a list index with the old list size before
			// m_lstAllGame is replaced by the shared list.
			iPos = glView.getSelectedItemPosition();
			if (iPos != -1)
				iPos = aiwi.GetGalleryTruePos(iPos, m_lstAllGame.size());
		}
		m_lstAllGame = m_clsGlobalInfo.m_lstAllGame;
		ModifyStateOfAllGameItem();
		
		// Gallery's adapter
			m_clsGameGalleryAdapter.AssignDataItems(m_lstAllGame);
		// A local Gallery shadows the field; it is the same layout view found again, and the
		// adapter is set on it.
		Gallery glView = (Gallery) findViewById(R.id.gameGallery);
		if (glView == null) {
			Log.e("AIWI", "ViewGameGallery::handlerLogin , glView == null");
			return;
		}
		
		glView.setAdapter(m_clsGameGalleryAdapter);
		int iShowCount = m_lstAllGame.size();
		if (iShowCount > 0) {

			// Up to CYCLE_MORE_THAN_NUM games, positions are plain indices: the previous index is
			// kept if still in range, else the middle is chosen, e.g. 5 games select index 2.
			// Larger lists start at the middle of the repeated range plus the previous index.
			if (iShowCount <= aiwi.CYCLE_MORE_THAN_NUM) {
				// 要是有曾經選取過的pos,則套用
				if (iPos != -1 && iPos < iShowCount)
					glView.setSelection(iPos);
				// 要是沒有,就置中
				else {
					glView.setSelection((iShowCount) / 2);
				}
			} else {
				glView.setSelection(GetStartShowPosOfGameGallery(m_lstAllGame.size()) + iPos);
				// Spacing assumes one fewer picture than games, with a floor of one so the
				// division below is never by zero.
				iShowCount--;
				if (iShowCount <= 0)
					iShowCount = 1;
				int iGalleryViewWidth = m_clsGlobalInfo.ScreenWidth;	

				Bitmap bmGame = BitmapFactory.decodeResource(getResources(), R.drawable.game_default);
				int iChildWidth = bmGame.getWidth();
				int iMimSpace;
		         // The minimum gap is 70% of the default picture width, or 30% on a
		         // 1024-pixel-wide screen, and is raised to at least 20.
		         if(iGalleryViewWidth == 1920) {
		              iMimSpace = (int)(iChildWidth * 0.7);
		         }
		         else if(iGalleryViewWidth == 1024) {
		              iMimSpace = (int)(iChildWidth * 0.3);
		         }
		         else {
		        	 iMimSpace = (int)(iChildWidth * 0.7);
		         }	         
				if (iMimSpace < 20)
					iMimSpace = 20;
				int iAllPicWidth = iChildWidth * iShowCount;
				// 算出間格
				int iSpace = (iGalleryViewWidth - iAllPicWidth) / iShowCount;		
				 if(iGalleryViewWidth == 1920) {
					 iSpace = iSpace + 140;
		         }
				// setSpacing is called only when the computed gap exceeds the minimum; otherwise
				// the gallery keeps its current spacing.
				if (iSpace > iMimSpace)
					glView.setSpacing(iSpace);
			}
		}
	}

	/*
	 * 依據所有已下載的遊戲檔更新狀態
	 */
	private void ModifyStateOfAllGameItem() {
		// m_lstAllGame is pointed at the shared list first, so the state changes below are made on
		// the shared GameItem objects.
		m_lstAllGame = m_clsGlobalInfo.m_lstAllGame;
		if (m_lstAllGame == null) {
			Log.e("AIWI", "ViewUserAccount::ModifyStateOfAllGameItem , m_lstAllGame == null");
			return;
		}
		// 取得所有安裝的APK名
		PackageManager pkgMgt = getPackageManager();
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		// Every activity answering MAIN/LAUNCHER is listed, and each game is matched against it by
		// package name.
		List<ResolveInfo> ra = pkgMgt.queryIntentActivities(it, 0);

		// 比對所有遊戲狀態
		for (int i = m_lstAllGame.size() - 1; i >= 0; i--) {
			GameItem clsGameItem = m_lstAllGame.get(i);
			if (clsGameItem == null)
				continue;
			// Without local game resources the game counts as NEED_INSTALL, whatever package is
			// installed.
			if(!aiwi.IsExistGameResource(this,clsGameItem.GameID)) {
				clsGameItem.State = GameState.NEED_INSTALL.ordinal();
				continue;
			}
			
			String sPackageName = clsGameItem.PackageName;
			boolean bFind = false;
			for (int j = 0; j < ra.size(); j++) {
				ResolveInfo ri = ra.get(j);
				ActivityInfo ai = ri.activityInfo;

				String sCurPackageName = ai.applicationInfo.packageName;
				if (sCurPackageName.toLowerCase().startsWith("com.galterex")) {
				}
				// On a case-insensitive package match, the installed package name and the launcher
				// activity class are copied in, and TRIAL_VERSION is set provisionally.
				if (sPackageName.toLowerCase().equals(sCurPackageName.toLowerCase())) {
					bFind = true;
					// 套用 packagename, classname and version.
					clsGameItem.PackageName = sCurPackageName;
					clsGameItem.ClassName = ai.name;
					clsGameItem.State = GameState.TRIAL_VERSION.ordinal();
					// 要是已安裝的版本比較低,則需要更新
					try {
						// An installed versionCode lower than LastVerCode marks NEED_UPDATE; if
						// the lookup throws, the item keeps TRIAL_VERSION.
						int iGameVersionCode = this.getPackageManager().getPackageInfo(sCurPackageName, 0).versionCode;
						String versionName = this.getPackageManager().getPackageInfo(sCurPackageName, 0).versionName;
						if (iGameVersionCode < clsGameItem.LastVerCode) {
							clsGameItem.State = GameState.NEED_UPDATE.ordinal();
						}
					} catch (Exception e) {}
					break;
				}
			}
			if (!bFind) {
				clsGameItem.State = GameState.NEED_INSTALL.ordinal();
			}
		}

		// 已安裝的遊戲,依版本類型設定狀態
		for (int i = 0; i < m_lstAllGame.size(); i++) {
			GameItem clsGameItem = m_lstAllGame.get(i);
			if (clsGameItem == null)
				continue;
			// Second pass: installed items that need no update get TRIAL_VERSION or STD_VERSION
			// from IsTrailVersion, replacing the provisional value of the first pass.
			if (clsGameItem.State != GameState.NEED_INSTALL.ordinal() && clsGameItem.State != GameState.NEED_UPDATE.ordinal()) {
				if (clsGameItem.IsTrailVersion)
					clsGameItem.State = GameState.TRIAL_VERSION.ordinal();
				else
					clsGameItem.State = GameState.STD_VERSION.ordinal();
			}
		}
	}

	// 以View取得Game Item
	private GameItem GetGameItemByGameGalleryItem(GameGalleryItem clsGameGalleryItem) {
		GameItem clsGameItem = null;
		// Searches the shared GlobalInfo list rather than m_lstAllGame, matching on GameID; either
		// input being null returns null.
		List<GameItem> lstAllGame = m_clsGlobalInfo.m_lstAllGame;
		if (lstAllGame == null || clsGameGalleryItem == null) {
			return clsGameItem;
		}
		for (int i = 0; i < lstAllGame.size(); i++) {
			clsGameItem = lstAllGame.get(i);
			if (clsGameItem == null)
				continue;
			if (clsGameItem.GameID.equals(clsGameGalleryItem.sGameID))
				break;
		}
		return clsGameItem;
	}

	// 下載後更新Gallery的狀態圖與主題
	private void UpdateGameItemAfterDownload(GameGalleryItem clsGameGalleryItem) {
		List<GameItem> lstAllGame = m_clsGlobalInfo.m_lstAllGame;
		if (lstAllGame == null || clsGameGalleryItem == null) {
			return;
		}
		for (int i = 0; i < lstAllGame.size(); i++) {
			GameItem clsGameItem = lstAllGame.get(i);
			if (clsGameItem == null)
				continue;
			if (clsGameItem.GameID.equals(clsGameGalleryItem.sGameID)) {
				// IsDownloading is cleared so the game can be clicked again.
				clsGameItem.IsDownloading = false;
				// 要是需要安裝或更新,依版本類型更新狀態
				if (clsGameItem.State == GameState.NEED_INSTALL.ordinal()
						|| clsGameItem.State == GameState.NEED_UPDATE.ordinal()) {
					if (clsGameItem.IsTrailVersion)
						clsGameItem.State = GameState.TRIAL_VERSION.ordinal();
					else
						clsGameItem.State = GameState.STD_VERSION.ordinal();
				}
				// 更新下載後遊戲狀態圖
				aiwi.UpdateGamePicState(clsGameGalleryItem.imgState, clsGameItem.State);
				// 更新下載後的遊戲圖
				String sImagePath = aiwi.PATH_APP_FILES + "/" + aiwi.FOLDER_NAME_GAME_ZONE_PIC + "/" + clsGameGalleryItem.sGameID
						+ ".png";
				// The picture is read again from
				// PATH_APP_FILES/FOLDER_NAME_GAME_ZONE_PIC/<GameID>.png; a missing or unreadable
				// file leaves the old image in place.
				try	{
					InputStream is = new FileInputStream(sImagePath);
					Bitmap bm = BitmapFactory.decodeStream(is);
					is.close();
					clsGameGalleryItem.imgGame.setImageBitmap(bm);
				}
				catch(Exception e){}				
				// Stops at the first item whose GameID matches.
				return;
			}
		}
	}

	// Downloads the game through its gallery item; false when no download started.
	private boolean DownloadGameAPK(GameItem clsGameItem) {
		if (clsGameItem == null)
			return false;
		GameGalleryItem clsGameGalleryItem = null;
		// Only gallery children now on screen are searched for the game's GameGalleryItem, so a
		// game whose view is not visible returns false.
		for (int i = 0; i < glView.getChildCount(); i++) {
			GameGalleryItem clsItem = (GameGalleryItem) glView.getChildAt(i).getTag();
			if (clsItem != null && clsGameItem.GameID.equals(clsItem.sGameID)) {
				clsGameGalleryItem = clsItem;
				break;
			}
		}
		if (clsGameGalleryItem == null)
			return false;
		// TCL installs by appid through its game centre, which reports to TCLAppInstallReceiver.
		// The request to the game centre is not part of this code, so nothing starts here.
		if (aiwi.OEM_CODE.equals("028")) {
			// Under OEM code "028" the game's appid is copied onto the gallery item, which is kept
			// in m_clsTCLGameGalleryItem.
			clsGameGalleryItem.sTCLAppid = clsGameItem.TCLAppid;
			m_clsTCLGameGalleryItem = clsGameGalleryItem;
			return false;
		}
		// IsDownloading is set before the task starts, so later clicks show the downloading toast
		// until onFinish clears the flag.
		clsGameItem.IsDownloading = true;
		new DownloadGameTask(clsGameGalleryItem, m_clsIDownloadGameEvent, ViewGameGallery.this)
				.execute(clsGameGalleryItem.sURL);
		return true;
	}

	//  Allow apk from unknown or non-marketing way 
	private void ShowHintDlgBeforeAllowAPK() {
		 Log.i("AIWI","ViewGameGallery::ShowHintDlgBeforeAllowAPK");
		//get the option layout
		View vAllowOption = LayoutInflater.from(getApplicationContext()).inflate(R.layout.update_allow_apk_option, null);
		AlertDialog dialog = new AlertDialog.Builder(getParent()).create(); 
		dialog.setTitle(getString(R.string.main_update_dlg_title));
		dialog.setView(vAllowOption);
		//Ok Btn
		dialog.setButton(getString(R.string.main_update_btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
					// 開啟系統設定頁面
					Intent intent = new Intent();
					// From API 14 (ICE_CREAM_SANDWICH) the security settings page is opened, on
					// older versions the application settings page.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						intent.setAction(Settings.ACTION_SECURITY_SETTINGS); 
					} else {
						intent.setAction(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
					}				
					startActivity(intent);
			}
		});
		// The dialog cannot be closed with BACK; only its OK button closes it.
		dialog.setCancelable(false);
		//set position
		WindowManager.LayoutParams WMLP=dialog.getWindow().getAttributes();
        // Moves the dialog up by 100 pixels from its default position.
        WMLP.y -= 100;   //y position
        dialog.getWindow().setAttributes(WMLP);
		dialog.show();
	}

	// Install broadcasts of the TCL game centre; their extras are not known here, so only logged.
	class TCLAppInstallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast's action is logged; nothing else is done with it here.
			Log.i("AIWI", "ViewGameGallery::TCLAppInstallReceiver , " + intent.getAction());
		}
	}
}

/*
 * Keeps a stack of child activities inside one tab, started through the LocalActivityManager and
 * tracked by id in mIdList, whose last entry is the child on screen. startChildActivity pushes a
 * new child and shows its window. A Back key-up goes to onBackPressed, which finishes the top
 * child; finishFromChild then destroys it, pops its id and shows the child below again. When only
 * one child is left, the exit path runs instead. D-pad up moves focus to the side menu of
 * main.mainGroup, chosen by the current page and its focused view.
 */
package com.galterex.aiwi.UI;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.galterex.aiwi.R;
import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.info.GlobalInfo;
import com.galterex.aiwi.main;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

public class TabGroupActivity extends ActivityGroup
{
	
	/**
	 * Ids of the started children, oldest first; the last entry is the visible child. No id
	 * appears twice, because startChildActivity returns early for an id the manager already holds.
	 */
	private ArrayList<String> mIdList;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (mIdList == null)
			mIdList = new ArrayList<String>();
	}
	
	/**
	 * When a child Activity finishes, need to be able to take its place.
	 * 
	 * 用来判断当一个Activity结束后要进入到哪一个Activity
	 */
	@Override
	public void finishFromChild(Activity child) {
		LocalActivityManager manager = getLocalActivityManager();
		int index = 0;
		// index is the position of the finishing top child: one entry gives 0 and an empty list
		// gives -1, and both take the exit path below. A null list also leaves index at 0.
		if (mIdList != null) index = mIdList.size() - 1;
		
		if (index < 1) { // under 1
			showExitDialog(getParent()); //对于只有一个mIdList元素，直接显示退出对话框
		}
		else
		{
			// Below API 11 the record is also removed through reflection
			String sDestoryActID = mIdList.get(index);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				destroy(sDestoryActID);
			}
            else
            {
            	// The second argument also finishes the child's activity as it is destroyed.
            	manager.destroyActivity(sDestoryActID, true);
            }
            
            // The removal comes after the destroy so that index still named the finishing child;
            // then index points at the new top. For example, with 3 ids, entry 2 is destroyed and
            // removed, and entry 1 is shown.
            mIdList.remove(index);
            index--;
			
			String lastId = mIdList.get(index);
			//如果当前Activity为ViewUserAccount，且登陆成功了，在finish当前的Activity后就要显示退出程序的对话框
			if(lastId.equals("ViewUserAccount"))
			{
				GlobalInfo clsGlobalInfo = GlobalInfo.getInstance();
				if((clsGlobalInfo!=null)&&(clsGlobalInfo.clsUserData!=null)&&(clsGlobalInfo.clsUserData.IsLoginSuccess))
				{
					showExitDialog(getParent());
					return;
				}
			}
			// If the manager no longer holds the previous child, nothing is shown, although its id
			// stays in the list.
			Activity lAct=manager.getActivity(lastId);
			if(lAct==null) return;
			Intent lastIntent = lAct.getIntent();
			// The previous child is started again with its own intent, and its window is made the
			// content view.
			Window newWindow = manager.startActivity(lastId, lastIntent);
			if (newWindow != null) {
				ShowView(newWindow.getDecorView());
				//虽然显示地还是GameGallery,但依然要重置focus的位置
				if(lastId.equals("ViewGameGallery"))
				{
					Log.i("AIWI", "TabGroupActivity::finishFromChild, aiwi.SendFocusMsgGameGallery()");
					aiwi.SendFocusMsgGameGallery();
				}
			}
		}
	}

	/**
	 * 用来启动Activity
	 */
	public View startChildActivity(String Id, Intent intent) {
        
		Log.i("AIWI", "startChildActivity:"+Id);
		View curView=null;
		LocalActivityManager manager = getLocalActivityManager();
		
		// An id the manager already holds is not pushed again and no view is returned. Only
		// ViewUserInfo gets the intent delivered again.
		Activity clsActivity = manager.getActivity(Id);
		
		if(clsActivity != null)
		{
			Log.i("AIWI", "startChildActivity:Id:"+Id+" is showed!");
			
			if(Id.equals("ViewUserInfo"))
			{
				manager.startActivity(Id, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
			return null;
		}
		// addFlags changes the caller's intent in place as well as returning it.
		Window window = manager.startActivity(Id, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		if (window != null) {
			
			// The id is pushed only when a window came back, so the list follows what was actually
			// shown. Callers get null when the start fails or the id already existed.
			mIdList.add(Id);
			curView=window.getDecorView();
			ShowView(curView);
		}
		
		Log.i("AIWI", "add "+Id+" , mIdList.length = "+mIdList.size());
		
		return curView;
	}
	
	@Override
	public boolean onSearchRequested() {
		return true;
	}
	
	
	private void ShowView(View v){
		// The flag reads true only while setContentView runs, so code reading GlobalInfo during
		// that call can tell the change comes from here.
		GlobalInfo.getInstance().IsLocalManagerStartActivity=true;
		setContentView(v);
		GlobalInfo.getInstance().IsLocalManagerStartActivity=false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.i("AIWI", "TabGroupActivity::onKeyDown");
		Log.i("AIWI", "TabGroupActivity::onKeyDown keycode ="+String.valueOf(keyCode));

        boolean bRet=false;
        
        // Back key-down is only consumed here; the back action itself runs on key-up in onKeyUp.
        if(keyCode==KeyEvent.KEYCODE_BACK) bRet=true;
        else if(keyCode==KeyEvent.KEYCODE_DPAD_UP)
        {        	
            /*Moving up from the top of a page moves focus to the side menu*/
        	Activity act=getLocalActivityManager().getCurrentActivity();
        	if(act==null) return super.onKeyDown(keyCode, event);
        	String name=act.getLocalClassName();
        	
            Log.i("AIWI", "TabGroupActivity::onKeyDown , name = "+name);
            // On the gallery and devices pages, focus always goes to the menu, whatever view is
            // focused, and the key returns false without reaching super.
            if(name.endsWith("ViewGameGallery"))
            	main.mainGroup.setMenuFocus(R.id.btnGame);
            else if(name.endsWith("ViewUserDevices"))
            	main.mainGroup.setMenuFocus(R.id.btnAccount);
            else 
            {            
     	        View v = act.getCurrentFocus();
     			if (v == null) return super.onKeyDown(keyCode, event);
     			int vID=v.getId();
     			
     			if(vID == R.id.btnPlayGame)
     				main.mainGroup.setMenuFocus(R.id.btnGame);
     			else if(vID == R.id.devicesGallery)
     				main.mainGroup.setMenuFocus(R.id.btnMyDevice);
     			else
     			{
     			// For btnConnectDesc, focus jumps to the My Device menu entry only when the player
     			// device list is null or empty. Otherwise it falls through to the default handler
     			// below.
     			if(vID == R.id.btnConnectDesc)
     			{
     				Log.i("AIWI", "TabGroupActivity::onKeyDown:do ,vID == R.id.btnConnectDesc vID = "+vID);
     				
     				if(GlobalInfo.getInstance().ltPlayerDeviceInfo==null)
     				  {
     					Log.i("AIWI", "GlobalInfo.getInstance().ltPlayerDeviceInfo == null");
     					main.mainGroup.setMenuFocus(R.id.btnMyDevice);
     					return bRet;
     				  }
     				
     				if(GlobalInfo.getInstance().ltPlayerDeviceInfo.size()<=0)
     				  {
     					Log.i("AIWI", "GlobalInfo.getInstance().ltPlayerDeviceInfo <= 0");
     					main.mainGroup.setMenuFocus(R.id.btnMyDevice);
     					return bRet;
     				  }
     			}
     			else if(vID == R.id.btnLogout)
     				main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.txtID)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.btnModifyPassword)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.btnModifyUserInfo)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.btnSerialNo)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.btnPurchaseHistory)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.btnMyDevice)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.txtOldPassword)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.txtSerial_1)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.txtSerial_2)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.txtSerial_3)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.txtSerial_4)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.svBar)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.txtLastName)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.btnKonkaLogin)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.btnLoginLater)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else if(vID == R.id.btnAIWIMoney)
 					main.mainGroup.setMenuFocus(R.id.btnAccount);
 				else
 				{
 					// On the connection page, btnManuConnect leads to the connect menu entry and
 					// any other view leads to My Device, and both return false at once.
 					if(name.endsWith("ViewConnection"))
 					{
 						if(vID == R.id.btnManuConnect)
 						{
 						    main.mainGroup.setMenuFocus(R.id.btnConnectDesc);
 						    return bRet;
 						}
 						else
 						{
 							Log.i("AIWI", "TabGroupActivity::onKeyDown : vID == -1"+" in ViewConnection --> Focus MyDevice");
 							main.mainGroup.setMenuFocus(R.id.btnMyDevice);
 							return bRet;
 						}
 					}
 					else
 					    Log.i("AIWI", "TabGroupActivity::onKeyDown:skip vID = "+vID);
 				}
 				// The account-page ids and the btnConnectDesc case with devices present reach this
 				// point, so the key also goes to the default handler after the menu focus has
 				// changed. btnPlayGame and devicesGallery do not reach it.
 				bRet=super.onKeyDown(keyCode, event);
     			}
            }     
         }
         else 
        	bRet=super.onKeyDown(keyCode, event);
 		
        
 		return bRet;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	
		Log.i("AIWI", "TabGroupActivity::onKeyUp");
		boolean handled=false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
	    	// Back is acted on at key-up because key-down only consumed it.
	    	onBackPressed(); 
			handled=true;
		}
		else
		{

			Activity act=getLocalActivityManager().getCurrentActivity();
			if(act==null) return super.onKeyUp(keyCode, event);
			View v = act.getCurrentFocus();
			if (v == null) return super.onKeyUp(keyCode, event);
			int vID=v.getId();
			 
			if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN)
			{
				// A focused view with no id on the gallery page, while a gallery handler is set,
				// sends the gallery focus message again.
				if(vID==View.NO_ID)
				{  
					Log.i("AIWI", "Activity's Classname = "+act.getLocalClassName().toString());
					if((GlobalInfo.getInstance().handlerOfGameGallery!=null))
					{
						 // The local class name is compared case-insensitively, so the match works
						 // for any casing of the name.
						 if(act.getLocalClassName().toUpperCase().equals("UI.VIEWGAMEGALLERY"))
						 {
							 Log.i("AIWI", "TabGroupActivity::onKeyUp:vID == View.NO_ID with UI.ViewGameGallery");
							 aiwi.SendFocusMsgGameGallery();
						 }
					}
				}
				else
				{
				  if(v.getId()==R.id.scrGameDesc) 
				  {
					  Log.i("AIWI", "TabGroupActivity::onKeyUp:vID= R.id.scrGameDesc name="+v.getClass().getName());
					  // Focus on the description scroll view is passed on to the nearest view
					  // below it, if there is one.
					  View vFocus=v.focusSearch(View.FOCUS_DOWN);
					  if(vFocus!=null)
						  vFocus.requestFocus();
					  
				  }
				  Log.i("AIWI", "TabGroupActivity::onKeyUp:vID="+vID+" name="+v.getClass().getName());
				}
				
			}
			// Every non-Back key that gets past the null checks is still passed to the default
			// handler.
			handled=super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	
	@Override
	public void onBackPressed() {
		Log.i("AIWI", "TabGroupActivity::onBackPressed");
		int length = mIdList.size();
		
		// Finishing a child activity calls this group's finishFromChild, which pops the id and
		// shows the previous child. So this method does not change mIdList itself.
		if(length > 1)
		    {
			Log.i("AIWI", "TabGroupActivity::onBackPressed : length > 1");
		    Activity current = getLocalActivityManager().getActivity(mIdList.get(length - 1));
		    if(current == null)  Log.e("AIWI", "TabGroupActivity::onBackPressed current == null");
		    else current.finish();
		    }
		else
		    {
			Log.i("AIWI", "TabGroupActivity::onBackPressed : length <= 1");
			showExitDialog(getParent());
		    }
	}
	
	
	
	@Override
	public void onDestroy(){
	super.onDestroy();
	// destroy all child Activities started with an id
	if(mIdList!=null)
	{
        LocalActivityManager manager = getLocalActivityManager();
        // Children are destroyed from newest to oldest.
        for(int i = mIdList.size()-1;i >= 0;i--){
            String sDestoryActID = mIdList.get(i);
            manager.destroyActivity(sDestoryActID, true);
        }
	}
	}
	
	/**
     * destroy activity
     * 
     * @param id
     * @return
     */
    public boolean destroy(String id) {
        LocalActivityManager activityManager = getLocalActivityManager();
        if (activityManager != null) {
            // finish the activity in LocalActivityManager
            activityManager.destroyActivity(id, false);
            try {
                // remove the record from private property mActivities
                Field mActivitiesField = LocalActivityManager.class
                        .getDeclaredField("mActivities");
                if (mActivitiesField == null) {
                    return true;
                }
                mActivitiesField.setAccessible(true);
                Map mActivities = (Map) mActivitiesField.get(activityManager);
                if (mActivities != null) {
                    mActivities.remove(id);
                }
                // remove the record from private property mActivityArray
                Field mActivityArrayField = LocalActivityManager.class
                        .getDeclaredField("mActivityArray");
                if (mActivityArrayField == null) {
                    return true;
                }
                mActivityArrayField.setAccessible(true);
                ArrayList<?> mActivityArray = (ArrayList<?>) mActivityArrayField
                        .get(activityManager);
                if (mActivityArray == null) {
                    return true;
                }
                // Records are matched by their id field, read through reflection. The loop breaks
                // right after the removal, so the for-each iterator is not advanced over a changed
                // list.
                for (Object record : mActivityArray) {
                    Field idField = record.getClass().getDeclaredField("id");
                    if (idField != null) {
                        idField.setAccessible(true);
                        String _id = (String) idField.get(record);
                        if (id.equals(_id)) {
                            mActivityArray.remove(record);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // A reflection failure is only printed, and the method still returns true. It
                // returns false only when there is no manager.
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }
    
   private void showExitDialog(Context context)
   {
	   // Only with OEM_CODE 029 is a confirm dialog shown on the given context. Yes finishes that
	   // context, No does nothing, and the dialog can be cancelled. Any other code finishes this
	   // group at once.
	   if(aiwi.OEM_CODE.equals("029"))
	   {
	       Dialog dialog = new AlertDialog.Builder(context)
   	            .setTitle(context.getString(R.string.app_exit_title))
   	            .setMessage(context.getString(R.string.app_exit_content))
   	            .setPositiveButton(context.getString(R.string.app_exit_yes),
   	            		new DialogInterface.OnClickListener() {
   	                     public void onClick(DialogInterface dialog, int which) {
   	      	                ((Activity)context).finish();
   	                     }
   	                 })
   	            .setNegativeButton(context.getString(R.string.app_exit_no),
   	            		new DialogInterface.OnClickListener() {
   	                     public void onClick(DialogInterface dialog, int which) {
   	                     }
   	                 })
   	            .create();
    	        dialog.setCancelable(true);
    	        dialog.show();
	   }
	   else
	   {
		   this.finish();
	   }
   }
}

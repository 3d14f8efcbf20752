/*
 * Drives a home-screen widget whose seven buttons each open the main activity of com.galterex.aiwi
 * with one game package name from a fixed table. updateAppWidget rebuilds the shared RemoteViews,
 * binds each button to a broadcast carrying its own action, and pushes the view to one widget
 * instance. onUpdate calls it for every id the system hands in. A tap comes back through
 * onReceive, which maps the action's digit to a row of m_aryFilm, starts the activity and then
 * rebinds every instance.
 */
package com.galterex.aiwi.common;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.galterex.aiwi.R;

public class widgetProvider extends AppWidgetProvider
{
	private final String TAG = "AIWI";
	
	// [0] Game ID, [1] Game package name
	private static String[][] m_aryFilm= {
											{ "AIWI"     , "com.galterex.aiwi"                },
											{ "A00000154", "com.Galterex.Badminton"           },
											{ "A00000153", "com.Galterex.RushHours"           },
											{ "A00000102", "com.galterex.kingofboxing"        },
											{ "A00000124", "com.Galterex.CuteArcher"          },
											{ "A00000126", "com.Galterex.JetSki"              },
											{ "A00000128", "com.Galterex.CrazyBall"           }
										 };
	/**
	 * Each action string is unique, and its digit matches the m_aryFilm row that onReceive opens
	 * for it.
	 */
	private static final String CLICK_FILM0_ACTION = "com.galterex.aiwi.common.action.widget.clickfilm0";
	private static final String CLICK_FILM1_ACTION = "com.galterex.aiwi.common.action.widget.clickfilm1";
	private static final String CLICK_FILM2_ACTION = "com.galterex.aiwi.common.action.widget.clickfilm2";
	private static final String CLICK_FILM3_ACTION = "com.galterex.aiwi.common.action.widget.clickfilm3";
	private static final String CLICK_FILM4_ACTION = "com.galterex.aiwi.common.action.widget.clickfilm4";
	private static final String CLICK_FILM5_ACTION = "com.galterex.aiwi.common.action.widget.clickfilm5";
	private static final String CLICK_FILM6_ACTION = "com.galterex.aiwi.common.action.widget.clickfilm6";
	/**
	 * One RemoteViews shared by every widget instance; updateAppWidget builds it anew, so its
	 * bindings do not pile up.
	 */
	private static RemoteViews rv = null;
	
	public void updatafilminfo(int ifilm, Context context)
	{
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		Log.d(TAG, "onUpdate.........................");
		final int N = appWidgetIds.length;    
        
        for (int i=0; i<N; i++)
        {
        	int appWidgetId = appWidgetIds[i];
        	updateAppWidget(context, appWidgetManager, appWidgetId);
        }
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The base class first dispatches the system's own widget broadcasts, such as an update,
		// to onUpdate and the other callbacks.
		super.onReceive(context, intent);
		Log.d(TAG, "onReceive.........................");
		if (rv == null) CreateRemoteView(context);
					
		// The seven actions differ, so at most one branch runs: a tap on film_button3 arrives as
		// CLICK_FILM3_ACTION and opens row 3, "com.galterex.kingofboxing". Any other action, such
		// as the system update broadcast, matches none and only reaches the refresh below.
		if (intent.getAction().equals(CLICK_FILM0_ACTION))
		{
			OpenAIWIWithGamePackageName(context,m_aryFilm[0][1]);
		}
		if (intent.getAction().equals(CLICK_FILM1_ACTION))
		{
			OpenAIWIWithGamePackageName(context,m_aryFilm[1][1]);
		}
		if (intent.getAction().equals(CLICK_FILM2_ACTION))
		{
			OpenAIWIWithGamePackageName(context,m_aryFilm[2][1]);
		}
		if (intent.getAction().equals(CLICK_FILM3_ACTION))
		{
			OpenAIWIWithGamePackageName(context,m_aryFilm[3][1]);
		}
		if (intent.getAction().equals(CLICK_FILM4_ACTION))
		{
			OpenAIWIWithGamePackageName(context,m_aryFilm[4][1]);
		}
		if (intent.getAction().equals(CLICK_FILM5_ACTION))
		{
			OpenAIWIWithGamePackageName(context,m_aryFilm[5][1]);
		}
		if (intent.getAction().equals(CLICK_FILM6_ACTION))
		{
			OpenAIWIWithGamePackageName(context,m_aryFilm[6][1]);
		}
		AppWidgetManager appWidgetManger = AppWidgetManager.getInstance(context);
		ComponentName componentName = new ComponentName(context, widgetProvider.class); 
		if (rv == null) CreateRemoteView(context);
		// Pushes the view, with its click bindings, to every instance of this provider, not only
		// the one that was clicked.
		for (int appWidgetId : appWidgetManger.getAppWidgetIds(componentName))
			updateAppWidget(context, appWidgetManger, appWidgetId);
	}

	/**
	 * Setting rv to null before CreateRemoteView makes each call start from a freshly inflated
	 * layout. The method then binds film_button0 to film_button6 one by one and sends the view
	 * after each binding, so the last push carries all seven. It is static so that onReceive can
	 * share it with onUpdate.
	 */
	public static void updateAppWidget(Context context, AppWidgetManager appWidgeManger, int appWidgetId)
	{
		Log.d(widgetProvider.class.getSimpleName(), "updateAppWidget.........................");
		rv = null;
		CreateRemoteView(context);
		
		Intent intentClick0 = new Intent(CLICK_FILM0_ACTION);
		// All seven PendingIntents use request code 0. The system treats intents with different
		// actions as different, so each button still gets its own PendingIntent.
		PendingIntent pendingIntent0 = PendingIntent.getBroadcast(context, 0, intentClick0, 0);
	    rv.setOnClickPendingIntent(R.id.film_button0, pendingIntent0);
	    appWidgeManger.updateAppWidget(appWidgetId, rv);
	    
	    Intent intentClick1 = new Intent(CLICK_FILM1_ACTION);
		PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intentClick1, 0);
	    rv.setOnClickPendingIntent(R.id.film_button1, pendingIntent1);
	    appWidgeManger.updateAppWidget(appWidgetId, rv);
	    
	    Intent intentClick2 = new Intent(CLICK_FILM2_ACTION);
		PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 0, intentClick2, 0);
	    rv.setOnClickPendingIntent(R.id.film_button2, pendingIntent2);	    
	    appWidgeManger.updateAppWidget(appWidgetId, rv);
	    
	    Intent intentClick3 = new Intent(CLICK_FILM3_ACTION);
		PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, 0, intentClick3, 0);
	    rv.setOnClickPendingIntent(R.id.film_button3, pendingIntent3);	    
	    appWidgeManger.updateAppWidget(appWidgetId, rv);
	    
	    Intent intentClick4 = new Intent(CLICK_FILM4_ACTION);
		PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, 0, intentClick4, 0);
	    rv.setOnClickPendingIntent(R.id.film_button4, pendingIntent4);	    
	    appWidgeManger.updateAppWidget(appWidgetId, rv);

	    Intent intentClick5 = new Intent(CLICK_FILM5_ACTION);
		PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context, 0, intentClick5, 0);
	    rv.setOnClickPendingIntent(R.id.film_button5, pendingIntent5);	    
	    appWidgeManger.updateAppWidget(appWidgetId, rv);
	    
	    Intent intentClick6 = new Intent(CLICK_FILM6_ACTION);
		PendingIntent pendingIntent6 = PendingIntent.getBroadcast(context, 0, intentClick6, 0);
	    rv.setOnClickPendingIntent(R.id.film_button6, pendingIntent6);	    
	    appWidgeManger.updateAppWidget(appWidgetId, rv);
	}
	
	/**
	 * Does nothing when rv is already set. Otherwise it inflates R.layout.widget from this app's
	 * own package.
	 */
	private static void CreateRemoteView(Context context)
	{
      if (rv == null)
      {
	      Log.d("AIWI", "CreateRemoteView");
	 	  rv = new RemoteViews(context.getPackageName(), R.layout.widget);
	  }
	}
	
	/**
	 * Builds the path without checking that the file exists: for sGameID "A00000154" the result
	 * ends in "/A00000154.png".
	 */
	public static String getGamePicPath(Context context, String sGameID)
	{
		String sPath = context.getFilesDir().getAbsolutePath() + "/" + aiwi.FOLDER_NAME_GAME_ZONE_PIC + "/" + sGameID + ".png";
		Log.i("AIWI","getGamePicPath = " + sPath);
		return sPath;
	}
	
	private void OpenAIWIWithGamePackageName(Context context, String sGamePackageName)
	{
		Intent intentMain = new Intent(Intent.ACTION_MAIN);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
		// context such as the application context used below.
		intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    intentMain.setComponent(new ComponentName("com.galterex.aiwi", "com.galterex.aiwi.main"));		
		
		// Add parameter with GamePackageName
		Bundle bundle = new Bundle();
		// The receiving activity finds the package name under the key "GameName".
		bundle.putString("GameName",sGamePackageName);
		intentMain.putExtras(bundle);
		
		context.getApplicationContext().startActivity(intentMain);		
	}
}

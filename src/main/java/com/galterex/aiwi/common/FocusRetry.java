/*
 * Every half second, posts a request through the given handler to focus one view. It stops once
 * the view reports focus, after eleven attempts, or when the sleep or post throws.
 */
package com.galterex.aiwi.common;

import android.os.Handler;
import android.view.View;

class FocusRetry implements Runnable
{
  private final Handler handler;
  private final View viewCur;

  FocusRetry(Handler handler, View view)
  {
    this.handler = handler;
    this.viewCur = view;
  }
  
  @Override
  public void run()
  {
    int iCount = 0;
    int iMaxCount = 10;
    boolean bFocused = false;
    do
    {
      try
      {
        Thread.sleep(500);
        handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            aiwi.TryFocusOnThisView(viewCur);
          }
        });
        // The post runs later, so this check may still see the result of the previous attempt.
        bFocused = viewCur.isFocused();
        if( bFocused )  break;
        iCount++;
      }
      catch(Throwable t)
      {
        break;
      }
    } while( bFocused == false && iCount <= iMaxCount );
  }
}

/*
 * Scales views laid out for a 1280x720 design to the current screen. getTrueScreenDisplay keeps a
 * remembered screen size in static fields and reports that height. GetScalePixelSize turns a size
 * into pixels and multiplies it by the screen-to-design ratio on one axis. ScaleView applies this
 * to a view's size, margins, text size and padding.
 */
package com.galterex.aiwi.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Tool
{
  /**
   * Starting bounds for the remembered size; any display wider than 160 or taller than 240
   * replaces both values.
   */
  private static int SCREEN_WIDTH = 160;
  private static int SCREEN_HEIGHT = 240;
  /**
   * Design size that both scale ratios are measured against.
   */
  private static int LAYOUT_WIDTH = 1280;
  private static int LAYOUT_HEIGHT = 720;
  
  static public DisplayMetrics getTrueScreenDisplay( Context c)
  {
    DisplayMetrics displayMetrics = c.getResources().getDisplayMetrics();
    
    int iWidth = displayMetrics.widthPixels ;
    int iHeight = displayMetrics.heightPixels ;
    
    // remember the largest screen size seen so far
    if ( iWidth > SCREEN_WIDTH || iHeight > SCREEN_HEIGHT )
    {
      // Both values are replaced when either one is larger, so a rotated display can swap them.
      SCREEN_WIDTH = iWidth;
      SCREEN_HEIGHT = iHeight;
    }

    // Only the height is overwritten; widthPixels stays as the system reports it.
    displayMetrics.heightPixels = SCREEN_HEIGHT;
    
    return displayMetrics;
  }

  static public float GetScalePixelSize( Context c, float fInput, int iUnit , boolean bScaleX )
  {
    float fRtnSize = 10.0f;
    // A null context gives a fixed 10 instead of a scaled size.
    if ( c == null )
    {
      Log.e("AIWI","GetScalePixelSize , c == null return 10" );  
      return fRtnSize;
    }
    
    DisplayMetrics displayMetrics = getTrueScreenDisplay(c);
    // Example: on a 1920x1080 screen an input of 100 px gives 100 * 1920/1280 = 150 on X, and 100
    // * 1080/720 = 150 on Y.
    float scaleX = (float)displayMetrics.widthPixels / LAYOUT_WIDTH;
    float scaleY = (float)displayMetrics.heightPixels / LAYOUT_HEIGHT;
    float scale = scaleY;
    if ( bScaleX ) scale = scaleX ;
    
    // With COMPLEX_UNIT_PX, applyDimension returns fInput unchanged.
    float fSize = TypedValue.applyDimension(iUnit, fInput, displayMetrics);
    // Truncated to whole pixels, so 10.7 becomes 10.
    fRtnSize = (int)(fSize * scale);
    return fRtnSize;
  }
  
  /**
   * Each call multiplies the view's current values again, so scaling one view twice enlarges it
   * twice.
   */
  static public void ScaleView( Context c, View vThis )
  {
    if ( c == null ) 
    {
      Log.e("AIWI","ScaleView , c == null, no scale" );
      return;
    }
    if ( vThis == null ) 
    {
      Log.e("AIWI","ScaleView , vThis == null, no scale" );
      return;
    }

    try
    {
      
      // Params that are not MarginLayoutParams, or null params, throw here. The exception is
      // caught below and the view stays unscaled.
      ViewGroup.MarginLayoutParams  params = (ViewGroup.MarginLayoutParams) vThis.getLayoutParams();
      float fWidth = params.width;
      float fHeight = params.height;

      // Only positive values are scaled, so MATCH_PARENT (-1), WRAP_CONTENT (-2) and zero pass
      // through unchanged.
      if ( fWidth > 0 )  
      {
        fWidth = GetScalePixelSize(c,fWidth,TypedValue.COMPLEX_UNIT_PX, true);
        params.width = (int)fWidth;
      }
      if ( fHeight  > 0 )
      {
        float fSize = GetScalePixelSize( c,fHeight,TypedValue.COMPLEX_UNIT_PX,false );
        params.height = (int)fSize;
      }
      

      float fLeftMargin = params.leftMargin;
      float fRightMargin = params.rightMargin;
      float fTopMargin = params.topMargin;
      float fBottomMargin = params.bottomMargin;
      
      // Horizontal margins and padding use the X ratio; vertical ones and the text size use the Y
      // ratio.
      if ( fLeftMargin > 0 ) fLeftMargin = GetScalePixelSize(c,fLeftMargin,TypedValue.COMPLEX_UNIT_PX,true);
      if ( fRightMargin > 0 ) fRightMargin = GetScalePixelSize(c,fRightMargin,TypedValue.COMPLEX_UNIT_PX,true);
      if ( fTopMargin > 0 ) fTopMargin = GetScalePixelSize(c,fTopMargin,TypedValue.COMPLEX_UNIT_PX,false);
      if ( fBottomMargin > 0 ) fBottomMargin = GetScalePixelSize(c,fBottomMargin,TypedValue.COMPLEX_UNIT_PX,false);
      
      params.setMargins((int)fLeftMargin, 
                         (int)fTopMargin,
                         (int)fRightMargin,
                         (int)fBottomMargin);
       
      if ( vThis instanceof TextView )
      {
        // getTextSize is already in pixels, so it is set back with the pixel unit.
        float fTextSize = ((TextView)vThis).getTextSize();
        fTextSize = GetScalePixelSize(c,fTextSize,TypedValue.COMPLEX_UNIT_PX,false);
        ((TextView)vThis).setTextSize(TypedValue.COMPLEX_UNIT_PX,fTextSize);
      }
      
      
      float fPaddingLeft = vThis.getPaddingLeft();
      float fPaddingRight = vThis.getPaddingRight();
      float fPaddingTop = vThis.getPaddingTop();
      float fPaddingBottom = vThis.getPaddingBottom();
      
      if ( fPaddingLeft > 0 ) fPaddingLeft = GetScalePixelSize(c,fPaddingLeft,TypedValue.COMPLEX_UNIT_PX,true);
      if ( fPaddingRight > 0 ) fPaddingRight = GetScalePixelSize(c,fPaddingRight,TypedValue.COMPLEX_UNIT_PX,true);
      if ( fPaddingTop > 0  ) fPaddingTop = GetScalePixelSize(c,fPaddingTop,TypedValue.COMPLEX_UNIT_PX,false);
      if ( fPaddingBottom > 0 ) fPaddingBottom = GetScalePixelSize(c,fPaddingBottom,TypedValue.COMPLEX_UNIT_PX,false);
      
      vThis.setPadding((int)fPaddingLeft, (int)fPaddingTop, (int)fPaddingRight, (int) fPaddingBottom);
      vThis.setLayoutParams(params);
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }
  
}

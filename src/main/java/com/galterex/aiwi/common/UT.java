/*
 * Stateless static helpers. They convert a NUL-ended char buffer to a string, read the storage
 * path and screen density, set view sizes and convert dp, build an int from bytes, and copy a file
 * unless an unchanged copy exists.
 */
package com.galterex.aiwi.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UT 
{
  public static String CCharToString( char[] c )
  {
     String str = new String();
     int i;
     for ( i = 0; i<c.length; i++)
     {
         // Stops at the first NUL, or uses the whole array if there is none; {'a','b','\0','c'}
         // gives "ab".
         if ( c[i] == '\0' ) break;
     }
     char[] nc = new char[i];
     System.arraycopy( c, 0, nc, 0, i );
     str = String.valueOf(nc);
     return str;
     
  }
  public static String getStorageDirectory()
  {
    File file = new File( Environment.getExternalStorageDirectory(), "");
    return file.getPath();
  }
  public static int getScreenDensity(Activity app)
  {
    DisplayMetrics metrics = new DisplayMetrics();
    app.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.densityDpi;
  }
  public static void setViewSizeInDP(Context ctt,View view, int wDip, int  hDip)
  {
    // Null arguments or negative sizes leave the view untouched. Only minimum sizes are set, so
    // layout may still make the view larger.
    if ( ctt == null || view == null || wDip < 0 || hDip < 0 ) return;
    Resources res = ctt.getResources();
    float fwDip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,wDip,res.getDisplayMetrics());
    float fhDip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hDip,res.getDisplayMetrics());
    view.setMinimumWidth((int)fwDip);
    view.setMinimumHeight((int)fhDip);
  }
  public static int byteArrayToInt( byte[] bytes, int offset, int length, boolean isBigEndian)  
  {  
    byte[] value = new byte[4];    
    int i;  
    int k = 4;  
    int iRes = 0 ;
    // At most four bytes are used. A longer length is capped at four, and zero or a negative
    // length gives 0.
    if ( length <= 4 ) k = length;
    for ( i = 0 ; i < k ; i++)  
    {  
      value[i] = bytes[i+offset];  
    }  
    for ( i = 0 ; i < k ; i++)  
    {  
      // Masking with 0xff stops negative bytes from sign-extending. For {0x01,0x02}, big-endian
      // gives 0x0102 = 258 and little-endian gives 0x0201 = 513.
      iRes |= (value[i] & 0xff) << ((isBigEndian ? ( k - i - 1) : i ) * 8);
    }
    return iRes;
  }
  public static int getPxOfDP( Context ctt, int iDP )
  {
    // -1 signals a null context or a negative input.
    if (ctt == null || iDP < 0 ) return -1;
    Resources res = ctt.getResources();
    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,iDP,res.getDisplayMetrics());
  }
  
  /**
   * Returns -1 if src is missing and -2 if a stream cannot be opened; a copy, a skip or another
   * I/O error returns 0. The target name is desc followed directly by the file name, so desc needs
   * its trailing separator.
   */
  public static int WriteFile( String src, String desc)
  {
    int ret = 0;
    final int BUFFER_SIZE = 4000;
    try
    {
      File file = new File(src);
      if (!file.exists())
      {
        return -1;
      }
      
      File folder = new File(desc);
      if (!folder.exists())
      {
        folder.mkdirs();
      }
      File dstFile = new File(desc + file.getName());
      // The same length and modification time count as unchanged; the contents are not compared.
      if ( (!dstFile.exists())  || (dstFile.length()  != file.length()) 
          || dstFile.lastModified() != file.lastModified() )
      {
        
      
        FileInputStream is = new FileInputStream(file);
        FileOutputStream fos = new FileOutputStream(desc + file.getName());
        
        byte[] buffer = new byte[BUFFER_SIZE];
          
        int count = 0;
          
        try
        {
          while ((count = is.read(buffer)) > 0)
          {
            fos.write(buffer, 0, count);
          }
        }
        finally
        {
          fos.close();
          is.close();
        }
        // Copying the source timestamp lets the next call's check see the target as unchanged.
        dstFile.setLastModified(file.lastModified());
      }
    }
    catch (FileNotFoundException e)
    {
      System.out.println("Write2FilesFromRaw " + e.getMessage());
      ret = -2;
    }
    catch (IOException e)
    {
      System.out.println("Write2FilesFromRaw " + e.getMessage());
      e.printStackTrace();
    }
    return ret;
  }
}

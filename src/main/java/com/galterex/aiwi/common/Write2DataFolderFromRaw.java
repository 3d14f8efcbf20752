package com.galterex.aiwi.common;

import android.content.Context;
import android.util.Log;

import com.galterex.aiwi.AsyncTask.DownloadCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Write2DataFolderFromRaw
{
  private Context context;
  private final int BUFFER_SIZE = 400000;
  public String FILES_PATH = "";

  public Write2DataFolderFromRaw(Context context)
  {

    this.context = context;
    FILES_PATH = aiwi.PATH_APP_FILES + "/";
  }

  /**
   * Copies raw resource file_id to FILES_PATH/sGameID/sFileName once; an existing file is never
   * overwritten, even if it differs. Returns 0 on success or skip and -1 on an I/O error; a partial
   * copy is deleted.
   */
  public int WriteFile(String sGameID, String sFileName, int file_id)
  {
    int ret = 0;
    try
    {
      String sFileFolder = FILES_PATH + sGameID;
      String sFilePath = FILES_PATH + sGameID + "/" + sFileName;
      if (new File(sFilePath).exists()) return ret;
      DownloadCommon.CheckDir(sFileFolder, "");

      InputStream is = this.context.getResources()
          .openRawResource(file_id);
      // If the folder does not exist here, this fails with FileNotFoundException, which returns
      // -1.
      FileOutputStream fos = new FileOutputStream(
          sFilePath);
      byte[] buffer = new byte[BUFFER_SIZE];
      int count = 0;
      try
      {
        while ((count = is.read(buffer)) > 0)
        {
          fos.write(buffer, 0, count);
        }
      }
      catch (IOException e)
      {
        // a partial copy would be skipped as existing at the next start
        new File(sFilePath).delete();
        throw e;
      }
      finally
      {
        fos.close();
        is.close();
      }
      // Makes the file readable and writable by its owner only; waitFor blocks until chmod exits.
      Process process = Runtime.getRuntime()
          .exec("chmod 600 " + sFilePath);
      process.waitFor();

    }
    catch (FileNotFoundException e)
    {
      Log.e("Write2FilesFromRaw", "File not found");
      e.printStackTrace();
      ret = -1;
    }
    catch (IOException e)
    {
      Log.e("Write2FilesFromRaw", "IO exception");
      e.printStackTrace();
      ret = -1;
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    return ret;

  }

}

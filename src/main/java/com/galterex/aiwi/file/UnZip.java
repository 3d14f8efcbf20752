/*
 * Extracts a zip archive, sending entries whose names end in .apk to the APK folder and all other
 * entries to the second folder. The constructor stores the three paths and makes sure the second
 * folder exists. DoUnZip then streams each entry to disk, sets .apk files to mode 755 and deletes
 * the archive whether or not extraction succeeded.
 */
package com.galterex.aiwi.file;

import android.util.Log;

import com.galterex.aiwi.AsyncTask.DownloadCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZip
{
	private String m_sZipFile;
	private String m_sOtherFileLocation;
	private String m_sAPKSaveLocation;
	final int BUFFER_SIZE = 4096;
	
	public UnZip(String sZipFile, String sAPKSaveLocation, String sOtherFileLocation) 
	{
		m_sZipFile = sZipFile;
		m_sOtherFileLocation = sOtherFileLocation;
		m_sAPKSaveLocation = sAPKSaveLocation;
		
		// Make sure the folder exists
		DownloadCommon.CheckDir(m_sOtherFileLocation, "");
	}
	
	public int DoUnZip()
	{
		// 0 : Success , -1 : Unzip file failed
		int iRtn = 0;
		ZipInputStream zin = null;
		try
		{
			FileInputStream fin = new FileInputStream(m_sZipFile);
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null)
			{
				String sFileName = ze.getName();
				String sFilePath = m_sOtherFileLocation + "/" + sFileName;
				if(sFileName.endsWith(".apk"))
				{
					sFilePath = m_sAPKSaveLocation + "/" + sFileName;
				}
				File file = new File(sFilePath);
				// Skip entries that would land outside the target folder
				String sBaseDir = new File(sFileName.endsWith(".apk") ? m_sAPKSaveLocation : m_sOtherFileLocation).getCanonicalPath();
				// The trailing separator stops a sibling such as "base2" from passing as "base".
				// With base /x/other, the entry "../a.txt" resolves to /x/a.txt and is logged and
				// skipped.
				if (!file.getCanonicalPath().startsWith(sBaseDir + File.separator))
				{
					Log.e("AIWI", "UnZip::DoUnZip , invalid entry : " + sFileName);
					continue;
				}
				// Directory entries are created under the second folder. If no earlier entry
				// created a file's folder, FileOutputStream throws, which ends the whole
				// extraction with -1.
				if (ze.isDirectory())
				{
					// This function will make sure the folder exist
					DownloadCommon.CheckDir(m_sOtherFileLocation, sFileName);
				}
				else
				{
					byte[] buffer = new byte[BUFFER_SIZE];
					int count = 0;
					FileOutputStream fout = new FileOutputStream(sFilePath);
					try
					{
						// read returns -1 at the end of the current entry, not of the archive.
						// Each loop therefore copies exactly one file, in chunks of up to
						// BUFFER_SIZE bytes.
						while ((count = zin.read(buffer, 0, BUFFER_SIZE)) != -1)
						{
							fout.write(buffer, 0, count);
						}
						zin.closeEntry();
					}
					finally
					{
						fout.close();
					}
					
					if(sFileName.endsWith(".apk"))
					{
						// Change apk to executable
						try
						{
						    // A failed chmod is only logged and leaves the result unchanged.
						    Process process = Runtime.getRuntime().exec("chmod 755 " + file.getAbsolutePath());
						    process.waitFor();
					    }
					    catch (Exception e)
					    {
						    Log.e("AIWI", "UnZip::DoUnZip , chmod failed : " + e.toString());
					    }
					}
				}
			}
			zin.close();
			Log.i("AIWI", "UnZip::DoUnZip finished.");
		}
		catch (Exception ex)
		{
			iRtn = -1;
			Log.e("AIWI", "UnZip::DoUnZip " + ex.toString());
		}
        // Delete the compressed file
        try
        {
            // The archive is closed (also after a failure) and deleted whether extraction succeeded or not.
            if (zin != null) zin.close();
            new File(m_sZipFile).delete();
        }
        catch(Exception ex)
        {
            Log.e("AIWI", "UnZip::DoUnZip, delete file error :" + ex.toString());
        }
		return iRtn;
	}
}

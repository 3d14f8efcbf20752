/*
 * Static UTF-8 file helpers that share no state. ReadUTF8File returns a file's text with its lines
 * rejoined, Write2UTF8File replaces a file with a string and reports 0 or -1, and
 * DeleteFilesByType removes files by name suffix through a whole folder tree.
 */
package com.galterex.aiwi.file;

import android.util.Log;

import com.galterex.aiwi.common.aiwi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileManager
{
	
	// Read UTF-8 file, and return its lines joined by the line separator
	public static String ReadUTF8File(String sFilePath)
	{
		// if the file not exists then return an empty string 
		if(!new File(sFilePath).exists())
		{
			// A missing file and an empty file both give "".
			return "";
		}
		
		StringBuilder sbContent = new StringBuilder();
		String sLineSep = aiwi.LINE_SEP;
		try
		{
			long lLine = 0;
			File f = new File(sFilePath); 
			InputStreamReader read = new InputStreamReader(new FileInputStream(f), "UTF-8");
			BufferedReader reader = new BufferedReader(read);
            String sLine;
            while((sLine = reader.readLine()) != null)
            {
                // The separator goes only before the second and later lines, and readLine drops
                // line endings. So "a\nb\n" becomes "a" + LINE_SEP + "b", with no trailing
                // separator.
                if(lLine <= 0)
                {
                	sbContent.append(sLine);
                }
                else
                {
                	sbContent.append(sLineSep);
                	sbContent.append(sLine);
                }
                lLine++;
            }
            
            reader.close();
        	read.close();
		}
		catch(Exception ex)
		{
			// After a read error the text gathered so far is still returned.
			Log.e("AIWI", "FileManager::ReadUTF8File , " + ex.toString());
		}
		
		return sbContent.toString();
	}
	
	// Write UTF-8 file from content string
	public static int Write2UTF8File(String sContent, String sFilePath)
	{
		int iRtn = 0;
		
		// If the file exists, delete it first
		File f = new File(sFilePath);
		if(f.exists())
		{
			f.delete();
		}
		
		// Write string to the file 
		try
		{
			OutputStreamWriter write = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			BufferedWriter writer = new BufferedWriter(write);

            writer.write(sContent);
            
            writer.close();
        	write.close();
		}
		catch(Exception ex)
		{
			// Covers any failure in the try, including a null sContent, which BufferedWriter.write
			// rejects.
			iRtn = -1;
			Log.e("AIWI", "FileManager::Write2UTF8File , " + ex.toString());
		}
		return iRtn;
	}
	
	public static void DeleteFilesByType(String sFolderPath, String sFileType)
	{
		File file = new File(sFolderPath);
		//如果是目录
		if(file.isDirectory()) 
		{
			File[] subFiles = file.listFiles();
			for(int i = 0; i < subFiles.length; ++i) 
			{
				//递归到文件夹，再继续检测其中文件
				if(subFiles[i].isDirectory()) 
				{
					DeleteFilesByType(subFiles[i].getAbsolutePath(), sFileType);
				}
				else
				{
					// This is a plain suffix test, so "png" also matches "a.xpng". Folders
					// themselves are never deleted, and a path that is not a directory changes
					// nothing.
					if(subFiles[i].getName().endsWith(sFileType))
					{
						subFiles[i].delete();
					}
				}
			}
		}
	}

}

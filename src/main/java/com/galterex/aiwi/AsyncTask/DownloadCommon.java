/*
 * Static helpers for plain HTTP GET transfers built on the Apache HttpClient. DownloadHttpFile
 * streams a response body into a file and returns the number of bytes written. When asked to, it
 * keeps one record per file in a shared local info file, made of the file name, the Last-Modified
 * value and the content length. A matching record lets it skip the download. CheckDir creates a
 * folder and sets its mode, and getContent returns a whole response body as UTF-8 text.
 */
package com.galterex.aiwi.AsyncTask;

import android.util.Log;

import com.galterex.aiwi.common.aiwi;
import com.galterex.aiwi.file.FileManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadCommon {
	
	
	/**
	 * 下载文件
	 * @param sURL
	 * @param sSaveDir
	 * @param sFileName
	 * @return 返回值 > 0 表示下载到的文件大小
	 * 				=0 表示之前下载过了，上次下载到的和现在的是一样的，或下载失败
	 */
    public static long DownloadHttpFile(String sURL, String sSaveDir, String sFileName, 
    									boolean bCheckHaveDownloaded) {
        // No timeouts are set on this client; only getContent sets them.
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(sURL);
        Log.i("AIWI", "DownloadCommon::DownloadFile, get Url ="+sURL);
        long count = 0;
        try {
        	String sFindContent = "";
        	String sLocalFileContent = "";
            HttpResponse response = client.execute(get);
            HttpEntity entity = response.getEntity();
            // Content length is -1 when the server sends no length, and that value then goes into
            // the record string as is.
            long length = entity.getContentLength();
            Log.i("AIWI", "DownloadCommon::DownloadFile,FileSize = " + length);
            Header httpheader = response.getLastHeader("content-type");
            Log.i("AIWI", "DownloadCommon::DownloadFile,contenttype = " + (httpheader == null ? null : httpheader.getValue()));
            Header lastModified = response.getLastHeader("last-modified");
            // The skip check needs both the caller's flag and a Last-Modified header; otherwise
            // sFindContent stays empty, which also disables the record update after the download.
            if ( bCheckHaveDownloaded && lastModified != null ) {
	            // Example: name "list.txt", Last-Modified value "X" and length 2048 give the
	            // record "list.txt\tX\t2048".
	            sFindContent = sFileName + "\t" + lastModified.getValue()
			                + "\t" + length;
	            sLocalFileContent = FileManager.ReadUTF8File(aiwi.PATH_APP_FILES
				                + "/" + aiwi.FILE_NAME_LOCAL_HTTP_INFO);
	            // A substring match anywhere in the info file counts as already downloaded;
	            // returning 0 here skips reading the body, and callers cannot tell this from a
	            // failure.
	            if (sLocalFileContent.indexOf(sFindContent)>=0) {
	            	//之前下载过了，读取后缓存起来的信息中有，则没必要再下载了
	                Log.i("AIWI", "DownloadCommon::DownloadFile, have downloaded last time");
	                return 0;
	            }
            }
            
            InputStream is = entity.getContent();
            if (is != null) {
                File file = new File(sSaveDir, sFileName);
                Log.i("AIWI", "DownloadCommon::DownloadFile,Download File to "+file.getAbsolutePath());
                FileOutputStream fileOutputStream = null;
                // FileOutputStream truncates any existing file, so every download rewrites it from
                // byte 0.
                fileOutputStream = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int ch = -1;
                while ((ch = is.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, ch);
                    // count sums the bytes actually read, so the result can differ from the
                    // Content-Length header.
                    count += ch;
                }

                fileOutputStream.flush();
                fileOutputStream.close();
                
                if ( bCheckHaveDownloaded && sFindContent.length()>0 ) {
                	String sOld = "";
                	// The old record is the text from the first occurrence of the name up to the
                	// next CRLF, or to the end of the content. Example:
                	// "a.txt\tX\t10\r\nb.txt\tY\t20" with name b.txt gives "b.txt\tY\t20".
                	int iPos = sLocalFileContent.indexOf(sFileName);
                	if ( iPos>=0 ) {
                		int iPos2 = sLocalFileContent.indexOf("\r\n", iPos+1);
                		if ( iPos2>0 ) {
                			sOld = sLocalFileContent.substring(iPos, iPos2); 
                		}
                		else {
                			sOld = sLocalFileContent.substring(iPos); 
                		}
                	}
                	if( sOld.length() > 0 ) {
                		Log.i("AIWI","DownloadCommon::DownloadFile,replace " + sOld + " by " + sFindContent);
                		// String.replace swaps every occurrence of the old record, not only the
                		// first.
                		sLocalFileContent = sLocalFileContent.replace(sOld, sFindContent);
                	}
                	else {
                		//sOld.length() <= 0 表示之前下载过，但下载的不是这个文件，则直接添加
                		if ( !sLocalFileContent.endsWith(aiwi.LINE_SEP) && sLocalFileContent.length() != 0) {
                			sLocalFileContent += aiwi.LINE_SEP + sFindContent;
                			sLocalFileContent += aiwi.LINE_SEP;
                		}
                		else {
                			sLocalFileContent += sFindContent;
                			sLocalFileContent += aiwi.LINE_SEP;
                		}
                	}
                	// The whole info file is rewritten with the updated content.
                	FileManager.Write2UTF8File(sLocalFileContent, aiwi.PATH_APP_FILES+"/"
                			+aiwi.FILE_NAME_LOCAL_HTTP_INFO);
                }
            }

        } catch (Exception e) {
            // Any exception yields 0, the same value as an already-downloaded file.
            count = 0;
            e.printStackTrace();
        }

        return count;

    }
	
	/**
	 * Creates the folder, with any missing parents, only when the path is not already a directory.
	 * With an empty folder name the path is the base directory plus a trailing slash.
	 */
	public static void CheckDir(String sBaseDir, String sFolderName) {
		File f = new File(sBaseDir + "/" + sFolderName);
		if (!f.isDirectory()) {
			boolean b = f.mkdirs();
			if (!b) {
				Log.e("AIWI","DownloadCommon::CheckDir , f.mkdirs() failed.");
				return;
			}
			try {
				// Mode 711 gives the owner full access and others traverse-only access. waitFor
				// blocks until chmod ends, and its exit status is not checked.
				Process process = Runtime.getRuntime().exec(
						"chmod 711 " + f.getAbsolutePath());
				process.waitFor();
			} catch (Exception e) {
				Log.e("AIWI", "DownloadCommon::CheckDir , error : "
						+ e.toString());
			}
		}
	}
	
	/**
	 * Network and I/O errors propagate to the caller. A response without an entity returns "".
	 */
	public static String getContent(String url) throws Exception {
		StringBuilder sb = new StringBuilder();

		HttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		// Both the connect timeout and the socket read timeout are 30000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpResponse response = httpClient.execute(new HttpGet(url));
		HttpEntity entity = response.getEntity();
		Log.i("AIWI", "NetworkTool.getContent to load " + url);
		if (entity != null) {
			/** 以UTF8编码读取 */
			BufferedReader r = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				// readLine strips CR and LF, so every line comes back ending in "\n", including a
				// last line that had no line break.
				sb.append(line + "\n");
			}
			r.close();
		}
		return sb.toString();
	}

}

/*
 * Checks for and downloads a newer script build off the UI thread on behalf of a DownloadActivity.
 * doInBackground asks port 84 of the activity's m_glIp for a "url|version" reply. When the
 * advertised version is greater than the version passed to execute, it downloads the url's bytes
 * into m_outputStream and publishes percentages. onProgressUpdate and onPostExecute hand the
 * percentages, the result and the buffer back to the activity on the UI thread.
 */
package com.lanbenia.swordsman;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class CsharpCheckAndUpdateAsyncTask extends AsyncTask<Integer,Integer,CsharpCheckAndUpdateAsyncTask.CsharpCheckAndUpdateResult>
{
	/**
	 * Not_Need_Download also covers a reply with no "|" separator; Download_Failed is set only by
	 * a caught exception.
	 */
	enum CsharpCheckAndUpdateResult
	{
		Not_Need_Download,
		Download_Success,
		Download_Failed,
	}
	
	private DownloadActivity m_cbView;
	private Integer m_updatedVersion;
	private Integer m_localVersion;
	/**
	 * Stays null unless a download starts, so the activity reads it only on Download_Success.
	 */
	ByteArrayOutputStream m_outputStream;
	private final String TAG = "SM-Game-DownLoad-CSharp";
	CsharpCheckAndUpdateAsyncTask(DownloadActivity view)
	{
		m_cbView = view;
	}
	@Override
	protected CsharpCheckAndUpdateResult doInBackground(Integer... params) {
		CsharpCheckAndUpdateResult bRet = CsharpCheckAndUpdateResult.Not_Need_Download ;
		try
        {
			// 本地版本
			m_localVersion = params[0];
			// The version is published before any network work, so it holds even when the check or
			// download fails.
			MainActivity.DLL_VERSION = m_localVersion;
			String strCheckUrl = "http://" + m_cbView.m_glIp + ":84" + "/GetScriptVersion?identifer="
					+ m_cbView.m_PackageName + "&clientversion=" + m_cbView.m_glClientVersion;
			Log.d(TAG, "CsharpCheckAndUpdateResult: " + m_cbView.m_glIp);
			URL checkUrl = new URL(strCheckUrl);
            HttpURLConnection connCheck = (HttpURLConnection)checkUrl.openConnection();
            connCheck.setConnectTimeout(30000);
            connCheck.setReadTimeout(30000);
            connCheck.setRequestMethod("GET");
            connCheck.connect();
            
            InputStream inCheck = connCheck.getInputStream();
            byte[] buffCheck = new byte[1024];
            ByteArrayOutputStream checkOutputStream = new ByteArrayOutputStream();  
            int length;
            while((length = inCheck.read(buffCheck))>0)
            {
            	checkOutputStream.write(buffCheck, 0, length);
            }
            inCheck.close();
            String[] strScriptVersion = checkOutputStream.toString().split("\\|");
            Log.e(TAG, "checkOutputStream.toString():" + checkOutputStream.toString());
            if(strScriptVersion.length > 1)
    		{
    			m_updatedVersion = Integer.parseInt(strScriptVersion[1]);
    			Log.e(TAG, "Local Version:" + m_localVersion + " Update Version:" + m_updatedVersion);
    			if(IsNeedUpdateCsharp(m_updatedVersion))
    			{
    				URL url = new URL(strScriptVersion[0]); 
    	            HttpURLConnection conn = (HttpURLConnection)url.openConnection();        
    	            conn.setConnectTimeout(30000);
    	            conn.setReadTimeout(30000);
    	            conn.setRequestMethod("GET");
    	            conn.connect();  
    	            int fileOfLength = conn.getContentLength();
    	            int totallength = 0;
    	            m_outputStream= new ByteArrayOutputStream();  
    	            InputStream in = conn.getInputStream();  
    	            byte[] buff = new byte[1024*1024];
    	            while((length = in.read(buff))>0)
    	            {
    	            	totallength+=length;
    	            	// getContentLength returns -1 when the length is unknown, and the percent
    	            	// then stays 0 instead of dividing by it.
    	            	int percent = fileOfLength > 0 ? totallength*100/fileOfLength : 0;
    	            	publishProgress(percent);
    	            	m_outputStream.write(buff,0,length);
    	            }
    	            in.close();
    	            m_outputStream.flush();  
    	            // Success only means the whole body was read; the activity still checks its
    	            // trailer and CRC before keeping it.
    	            bRet = CsharpCheckAndUpdateResult.Download_Success;
    			}
    		}        
        } catch (MalformedURLException e1) {
        	e1.printStackTrace();
        	bRet = CsharpCheckAndUpdateResult.Download_Failed;
        } catch (IOException | NumberFormatException e2){
        	e2.printStackTrace();
        	bRet = CsharpCheckAndUpdateResult.Download_Failed;
        }
		return bRet;
	}
	/**
	 * The comparison is strict, so an equal server version means no download.
	 */
	boolean IsNeedUpdateCsharp(long version)
	{
		return version > m_localVersion;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
    protected void onPostExecute(CsharpCheckAndUpdateResult result) {
        super.onPostExecute(result);
        // Runs on the UI thread, and the activity goes on to start the game whatever the result.
        m_cbView.OnDownloadResult(result, m_outputStream);
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
    	m_cbView.OnDownloadProcess(values[0]);
	}
}

/*
 * Shows the loading screen and decides whether a newer script dll should be fetched before
 * MainActivity is started. onCreate keeps one live instance, checks the network, then
 * StartDownload reads the server address from the first line of a raw config resource. It takes
 * the higher of the bundled dll's version and any stored update's version from their 8-byte
 * trailers and hands it to CsharpCheckAndUpdateAsyncTask. The task reports back through
 * OnDownloadProcess and OnDownloadResult. OnDownloadResult verifies and stores the download, then
 * always calls StartUnity. With no server address, StartUnity is called at once.
 */
package com.lanbenia.swordsman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanbenia.swordsman.CsharpCheckAndUpdateAsyncTask.CsharpCheckAndUpdateResult;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class DownloadActivity extends Activity 
{
    private Button m_btnDownload;
    private Button m_btnStart;
	private TextView m_downloadProcess;
	private long m_localVersion;
	/**
	 * Static handle to the live instance; onCreate finishes any second copy that starts while this
	 * one is not destroyed.
	 */
	public static Activity mActivity = null;
	private final String TAG = "SM-Game-DownLoad";
	/**
	 * Filled by StartDownload from the config line and read by the task to build the check URL.
	 */
	public String m_glIp = "";
	public String m_glClientVersion = "";
	
	public void OnDownloadProcess(Integer process)
	{
		m_downloadProcess.setText("正在升級版本..." + process.toString() + "/" + "100%");
		Log.e(TAG, process.toString());
	}
	
	public String m_PackageName = "";
	
	public void OnDownloadResult(CsharpCheckAndUpdateResult res, ByteArrayOutputStream output)
	{
		Log.e(TAG, "OnDownloadResult + " + res);
		if(res == CsharpCheckAndUpdateResult.Download_Success)
		{
			//data,version(32),crc(32)
			byte[] data = output.toByteArray();
			// Both trailer words are little-endian, so bytes {5,0,0,0} at length-8 give version 5.
			int version = (data[data.length - 8] & 0xFF)
		        | ((data[data.length - 7] & 0xFF) << 8)
		        | ((data[data.length - 6] & 0xFF) << 16)
		        | ((data[data.length - 5] & 0xFF) << 24);
			int crc = (data[data.length - 4] & 0xFF)
		        | ((data[data.length - 3] & 0xFF) << 8)
		        | ((data[data.length - 2] & 0xFF) << 16)
		        | ((data[data.length - 1] & 0xFF) << 24);
			// As an int the stored CRC can be negative, while CRC32.getValue lies in 0..2^32-1, so
			// it is widened without sign before comparing.
			long crc1 = crc & 0xffffffffL;
			CRC32 crc32 = new CRC32();
			// The checksum covers everything except the 8-byte trailer.
			crc32.update(data,0,data.length - 8);
			long crc2 = crc32.getValue();
			Log.e(TAG, "crc=" + crc1 + " ;crcUpdate= " + crc2 + "crc1=" + crc + "version: " + version);
			// The file's own version must also beat m_localVersion, the higher of the bundled and
			// stored versions, not just the number the server advertised.
			if(crc2 == crc1 && version > m_localVersion)
			{
				Log.e(TAG, "success comp");
				String path = getFilesDir() + File.separator + "Csharp_Update.dll";  
	     		try {  
	     			File fileUpdate = new File(path);
	                if(!fileUpdate.getParentFile().exists())
	                {
	                	Log.e(TAG, fileUpdate.getParent() + "not exist, create it");
	                	fileUpdate.getParentFile().mkdir();
	                }
	                if(fileUpdate.exists()) 
	                {
		                Log.e(TAG, path + "exist, delete it");
	                    fileUpdate.delete();  
	                }
	                Log.e(TAG, path + " update it");
	                // The trailer is written along with the data, so GetCsharpVersion can read the
	                // version back from this file on the next start.
	                FileOutputStream fos = new FileOutputStream(fileUpdate);  
	                fos.write(data);
	                fos.flush();
	                fos.close();
	                // DLL_VERSION changes only after the file is written; after an IOException it
	                // keeps the value the task set.
	                MainActivity.DLL_VERSION = version;
	     		} catch (IOException e) {  
	     			e.printStackTrace();  
	     		}	
			}
			else
			{
				Log.e(TAG, "comp fail");
			}
		}
		else if(res == CsharpCheckAndUpdateResult.Not_Need_Download)
		{
			Log.e(TAG, "do not need update");
		}
		else
		{
			Log.e(TAG, "downLoad fail");
		}
		StartUnity();
	}
	
	void StartUnity()
	{
    	Log.d(TAG, "StartUnity: " + "DownloadActivity");
		// Any extras this activity was started with are passed on to MainActivity, and the 0,0
		// transition removes the switch animation.
		Intent intent = new Intent(this, MainActivity.class);
		Bundle extras = getIntent().getExtras();  //得到传过来的bundle 
		if(extras != null)
		{
			intent.putExtras(extras);
		}
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onResume() {
		// Forces landscape before every resume.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
		{
		    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	    super.onResume();
	}
	@SuppressWarnings("deprecation")
	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
    }
	/**
	 * 判断设备可用网络
	 * @param context 上下文
	 * @return true:可用,false:不可用
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable(Context context)
	{
	    // Returns true only if a ConnectivityManager exists and its active network is both
	    // connected and in state CONNECTED; no active network gives false.
	    boolean isAvailable = false;
	    ConnectivityManager cm = (ConnectivityManager) context
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null)
	    {
	        NetworkInfo info = cm.getActiveNetworkInfo();
	        if (info != null && info.isConnected())
	        {
	            if (info.getState() == NetworkInfo.State.CONNECTED)
	            {
	                isAvailable = true;
	            }
	        }
	    }
	    return isAvailable;
	}
	@SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout);
		m_PackageName = getPackageName();
		Log.d(TAG, "onCreate: " + m_PackageName);
		// An earlier instance that is still alive wins, and this one closes before touching any
		// views or starting a download.
		if(mActivity != null && !mActivity.equals(this) && !mActivity.isDestroyed())
		{
			this.finish();
			return;
		}
		mActivity = this;
		m_downloadProcess = findViewById(R.id.DownLoadText);
		m_downloadProcess.setTextSize(22.0f);
	
		MyApplication application = (MyApplication)getApplication();
		// Without a network, the dialog's button ends the activity and the whole process, so
		// neither the update check nor the game runs.
		if (!isNetworkAvailable(this)) 
    	{
			new AlertDialog.Builder(this).setMessage("當前無可用網絡，請檢查！").setPositiveButton("確定",
				  new DialogInterface.OnClickListener() 
				  {
		    			@Override
		    			public void onClick(DialogInterface dialog,
					    		int which) 
	    				{
		    				DownloadActivity.this.finish();
		    				System.exit(0);
	    				}
		    	}).show();
    	}
		else
		{ 
			StartDownload();
		}
    }
	
	private void StartDownload()
	{
		String config = "";
		try {
			config = GetConfigString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Splitting always yields at least one element, so strConfigs[0] exists; an empty config
		// gives an empty m_glIp and the game starts without checking.
		String strConfigs[] = config.split("\\|");
        Log.e(TAG, "strConfigs" + config + "--->ipp" + strConfigs[0]);
        if(strConfigs.length >= 1)
        {
        	m_glIp = strConfigs[0];
        	Log.e(TAG, "m_glIp" + m_glIp);
        }
        // Index 10 holds the client version, and shorter lines send "-1" instead.
        if(strConfigs.length >= 11)
        {
        	m_glClientVersion = strConfigs[10];
        }
        else
        {
        	m_glClientVersion = "-1";
        }
        if(!m_glIp.isEmpty())
        {
        	Log.e(TAG, "ip not null");
        	Integer localVersion = 0;
    		try
    		{
    			//本地dll版本
        		InputStream inputReader = getResources().getAssets().open("bin/Data/Managed/Assembly-CSharp.dll");
        		// If the asset cannot be read, the bundled version stays 0.
        		localVersion = GetCsharpVersion(inputReader);
        		Log.e(TAG, "Local dll version:" + localVersion);
                inputReader.close();
    		} catch (IOException e1) {
    			e1.printStackTrace();
    		}
    		
    		Integer updateVersion = 0;
    		try
    		{
    			//升级dll版本
    			String path = getFilesDir() + File.separator + "Csharp_Update.dll";  
    			File fileUpdate = new File(path);
    			
                // A stored update from an earlier run can be newer than the bundled dll.
                if(fileUpdate.exists())
                {
                	FileInputStream fis = new FileInputStream(fileUpdate);
                	updateVersion = GetCsharpVersion(fis);
                	Log.e(TAG, "Update dll version:" + updateVersion);
                	fis.close();
                }
                else
                {
                	Log.e(TAG, path + " not exist");
                }
    		} catch (IOException e1) {
    			e1.printStackTrace();
    		}
    		// The larger version becomes the baseline for both the server check and accepting a
    		// download, so bundled 3 and stored 5 give 5.
    		Integer intCsharpVersion = updateVersion > localVersion ? updateVersion : localVersion;
    		m_localVersion = intCsharpVersion;
    		//CSharp Check 
            CsharpCheckAndUpdateAsyncTask taskCurrent = new CsharpCheckAndUpdateAsyncTask(this);
    		taskCurrent.execute(intCsharpVersion);
        }
        else
        {
        	Log.e(TAG, "start acvivity directily");
        	StartUnity();
        }
	}
	//切割data字符串
	public String GetConfigString() throws PackageManager.NameNotFoundException
	{
		// Looks up the raw resource named a at runtime and decodes it as GBK; only its first line
		// is used.
		int configID =  getResources().getIdentifier("a", "raw", getPackageName()); 
		InputStream inputStream = getResources().openRawResource(configID);

        InputStreamReader inputStreamReader = null;
        try
        {
            inputStreamReader = new InputStreamReader(inputStream, "gbk");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);

        String line = "";
        try {
        	PackageInfo pkinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        	String packageName = pkinfo.packageName;
            if ((line = reader.readLine()) != null) //只读取第一行
            {
            	// The character class splits on a literal "|"; String.split drops trailing empty
            	// fields, so they are not restored when the line is rejoined.
            	String[] strs = line.split("[|]");
            	if (strs.length >= 5)//用包名替换第五个字段
            	{
            		strs[4] = packageName;
            	}
            	
            	line = "";
            	for (int i=0; i<strs.length; ++i)
            	{
            		line += strs[i];
            		if (i != strs.length-1)
            		{
            			line += "|";
            		}
            	}
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns "" when the resource has no first line or reading fails.
        return line;
	}
	//bytes反转换为int
	public static Integer bytesToInt(byte[] bytes) {
		// Packs up to the first four bytes little-endian, shifting byte i by 8*i and ignoring the
		// rest, so {2,1,0,0,9,9,9,9} gives 258.
		Integer addr = 0;
		int unit = 4;
		if(bytes.length <= unit)
			unit = bytes.length;
		for (int i = 0; i < unit; i++) {
		      addr = addr | (((bytes[i]) & 0xff)<<(8*i)) ;
		}
		return addr;
	}
	//获取当前dll版本
	public Integer GetCsharpVersion(InputStream inputReader)
	{
		Integer intRet = 0;
		try
		{
			// available() is taken as the whole stream length, so the skip lands on the 8-byte
			// version-and-CRC trailer and bytesToInt keeps only its first 4 bytes, the version.
			int length = inputReader.available();
			Log.e(TAG, "GetCsharpVersion" + length);
			byte[] buffer = new byte[8];
    		inputReader.skip(length - buffer.length);
    		inputReader.read(buffer, 0, buffer.length);
    		inputReader.close();
    		// The stream is closed here, and callers close it again; any exception leaves the
    		// version at 0.
    		intRet = bytesToInt(buffer);
		}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
		return intRet;
	}
}

/*
 * Checks a USB drive for a password file and, depending on the result, moves on or gives up.
 * onCreate searches /storage/usbhost1 and its subfolders for password.txt. It compares the number
 * on the file's first line with the "password" preference. Delayed runnables only post message
 * codes, and myHandle turns those codes into screen text, finishing the activity and launching the
 * next screen. On a match the pass text shows after 1 second and the next screen opens 2 seconds
 * later. A missing file or a wrong number shows a failure text and closes after 5 seconds.
 */
package com.yf.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class autopassword extends Activity{
	private boolean bfileExist;
	private TextView text1;
	private String type;
	private String  usb_type;
	private String path3="/storage/usbhost1";
	private String mypath=null;
	/**
	 * Created on the main thread, so every message it handles runs on the UI thread and may touch
	 * text1. Code 2 means passed, code 3 means continue to the next screen, and code 5 means give
	 * up.
	 */
	Handler myHandle=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 2:
				{			
					text1.setText(R.string.tongguo);
					// The 2-second delay keeps the pass text visible before goOn posts code 3.
					myHandle.postDelayed(goOn,2000);
					break;
				}
				case 3:
				{
					// finish only marks the activity to close, so the launch below still runs from
					// this handler.
					autopassword.this.finish();
					if(type.equals("autocopy"))
					{
						Intent mIntent1=new Intent(getBaseContext(),autocopy.class);
				    	mIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	// The "extra1" value this activity received is passed to autocopy under
				    	// the key "extra".
				    	mIntent1.putExtra("extra",usb_type);
				    	getBaseContext().startActivity(mIntent1); 
					}
					else if(type.equals("explore"))
					{
						Intent intent = new Intent();   
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The explicit component works only if that package is installed;
						// otherwise startActivity throws ActivityNotFoundException.
						intent.setComponent(new ComponentName("com.softwinner.explore", "com.softwinner.explore.Main"));   
						startActivity(intent);  
					}
					break;
				}
				case 5:
				{
					autopassword.this.finish();
					autoplay();
					break;
				}
				
			}
		}
	};
	/**
	 * Each runnable only sends its message code, which keeps all screen changes inside myHandle.
	 */
	Runnable showPassed=new Runnable(){
		@SuppressLint("NewApi") 
		public void run()
		{
       		Message message=new Message();
       		message.what=2;
       		myHandle.sendMessage(message); 
		}
	};
	Runnable goOn=new Runnable(){
		@SuppressLint("NewApi") 
		public void run()
		{
       		Message message=new Message();
       		message.what=3;
       		myHandle.sendMessage(message); 
		}
	};
	
	Runnable giveUp=new Runnable(){
		
		public void run()
		{
       		Message message=new Message();
       		message.what=5;
       		myHandle.sendMessage(message); 
		}
	};
	
	    @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState);  
	        setContentView(R.layout.copy);
	        text1=(TextView)findViewById(R.id.copy1);
			text1.setText(R.string.jiancha);
	        Intent intent=getIntent();  
	        type=intent.getStringExtra("extra");
	        usb_type=intent.getStringExtra("extra1");
	        // The tree is searched here, and on success searched again to store the path in
	        // mypath.
	        if(Get_Password_File(path3)!=null)
	        {
	        	bfileExist=true;
	        	mypath=Get_Password_File(path3);
	        	
	        }
	        else
	        {
	        	text1.setText(R.string.meizhao);
        		myHandle.postDelayed(giveUp,5000);		
	        }
	        if(bfileExist)
	        {
	        	// For example, a stored "1234" and a file whose first line is "1234" match, while
	        	// " 1234" fails to parse because of the space and counts as no match.
	        	int value=Integer.parseInt(getSharedPreferences("addata", MODE_MULTI_PROCESS).getString("password", "0"));
	        	boolean match;
	        	try{
	        		match=Integer.parseInt(GetTxtPassword(mypath))==value;
	        	}
	        	catch(NumberFormatException e){
	        		// an empty, unreadable or non-numeric file matches no password
	        		match=false;
	        	}
	        	if(match)
	        	{
	        		myHandle.postDelayed(showPassed,1000);   
	        	}
	        	else
	        	{
	        		text1.setText(R.string.shibai);
	        		myHandle.postDelayed(giveUp,5000);
	        		
	        	}
	        }
	
	    }  
	    
	    private void autoplay()
	    {
	        try {
				int mode=Integer.parseInt(getSharedPreferences("addata", MODE_ENABLE_WRITE_AHEAD_LOGGING).getString("AutoPlay_Mode", "0"));
	        } catch (Exception e) {
				e.printStackTrace();
			} 
	    }
	    
	    /**
	     * Depth-first search that returns the first file whose name fits, or null when none does.
	     * matches treats the name as a regular expression, so its dot stands for any character.
	     */
	    public String Get_Password_File(String path) {
	    	File f = new File(path);
	    	String name="password.txt";
	    	String Path=null;
	    	// listFiles() returns null when the path is not a readable directory
	    	File [] files = f.listFiles();
	    	if (files!=null) { 
	    	for (int i = 0; i < files.length; i++) {
	    	File file = files[i];
	    	if (file.isFile()&&file.getName().matches(name)) {
				Path=file.getAbsolutePath();
				Log.i("Get_Txt_File",Path);	
				return Path;				
			}	
	    		else if(file.isDirectory()){
	    				// search subdirectories too
	    				String found=Get_Password_File(file.getAbsolutePath());
	    				if(found!=null)
	    					return found;
	    			}
	    		}
	    	}
	    		return Path;
	    }
	    /**
	     * Reads only the first line as UTF-8. It returns null for a null path, a read error or an
	     * empty file.
	     */
	    public String GetTxtPassword(String path)
	    {   		
	    	String pa=null;
	    	if(path==null)
	    	{	    		
	    		pa=null;   			
	    	}
	    	else
	    	{
	    		try{
		        	File urlFile = new File(path);
		        	InputStreamReader isr = new InputStreamReader(new FileInputStream(urlFile), "UTF-8");
		        	BufferedReader br = new BufferedReader(isr);
		        	pa=br.readLine();	
		        	br.close();
	    		}
	    		catch (Exception e){
	        		e.printStackTrace();
				}
	    		
	    	}
	    	return pa;
	    }  
	    protected void onPause(){
	    	// Ends the whole app process whenever this activity pauses, which drops any delayed
	    	// runnables still queued on myHandle.
	    	android.os.Process.killProcess(android.os.Process.myPid());
	    	super.onPause();
	    }
}

/*
 * Copies media files from the folder named by the launching intent's "extra" value into
 * /mnt/sdcard/yfaction_media/, shows progress, then opens loader. onCreate lists the files and
 * starts a 100 ms redraw loop. Two seconds later CopyBegin sends message 4, which runs StartCopy
 * on a worker thread. The worker only writes copymsg and copyendmsg and posts CopyEnd, so every
 * view change runs on the handler's UI thread. CopyEnd stops the loop and shows the result, and 5
 * s later message 5 finishes this activity and starts loader.
 */
package com.yf.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class autocopy extends Activity {
	private ImageButton AllCopyButton,DiejiaButton;
	private TextView text1;


	private String FROMPATH;                        // 外存储卡 

	private int Curfile=0;



	private static final String TOPATH="/mnt/sdcard/yfaction_media/";    // 内置存储卡        

	private ArrayList<String> AllList;
	private boolean CopyingFlag =false;
	private boolean bIfusbExist;
	/**
	 * Frame counter for the button animation, cycling 0 to 11.
	 */
	private int FlashButton1=0;
	/**
	 * name gathers the found files one per line, starting with a newline. filelist is name under
	 * the heading string. copymsg is the text the redraw loop shows.
	 */
	private String name="\n",filelist="",copymsg="",copyendmsg="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copy);
		AllList=new ArrayList<String>();
		text1=(TextView)findViewById(R.id.copy1);

		DiejiaButton=(ImageButton)findViewById(R.id.CButton2);
		FROMPATH=getIntent().getStringExtra("extra");
		// Starts a 100 ms loop that redraws the text and advances the button animation. The loop
		// stops when the copy ends (CopyEnd) or in onPause.
		CopyHandler.post(CopyRedraw);

		// A count of zero means a missing, unreadable or media-free folder; the copy then ends
		// with the failure message.
		if(Get_All_File(FROMPATH)!=0){
			bIfusbExist=true;
		}else{
			bIfusbExist=false;
		}
		for(int i=0;i<AllList.size();i++){
			name=name+AllList.get(i)+"\n";	
		}
		filelist=getString(R.string.gengxin)+name;
		text1.setText(filelist);
		// The 2 s delay leaves the file list on screen before copying begins.
		CopyHandler.postDelayed(CopyBegin, 2000);
		copymsg=filelist;
	}	

	Handler CopyHandler=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			// Each tick shows the next of 12 frames, diejia3 to diejia14, and wraps to the first;
			// at one tick per 100 ms a full cycle takes 1.2 s.
			case 2:
				if(FlashButton1==0){
					FlashButton1=1;
					DiejiaButton.setImageResource(R.drawable.diejia3);
				}else if(FlashButton1==1){
					FlashButton1=2;
					DiejiaButton.setImageResource(R.drawable.diejia4);
				}else if(FlashButton1==2){
					FlashButton1=3;
					DiejiaButton.setImageResource(R.drawable.diejia5);
				}else if(FlashButton1==3){
					FlashButton1=4;
					DiejiaButton.setImageResource(R.drawable.diejia6);
				}else if(FlashButton1==4){
					FlashButton1=5;
					DiejiaButton.setImageResource(R.drawable.diejia7);
				}else if(FlashButton1==5){
					FlashButton1=6;
					DiejiaButton.setImageResource(R.drawable.diejia8);
				}else if(FlashButton1==6){
					FlashButton1=7;
					DiejiaButton.setImageResource(R.drawable.diejia9);
				}else if(FlashButton1==7){
					FlashButton1=8;
					DiejiaButton.setImageResource(R.drawable.diejia10);
				}else if(FlashButton1==8){
					FlashButton1=9;
					DiejiaButton.setImageResource(R.drawable.diejia11);
				}else if(FlashButton1==9){
					FlashButton1=10;
					DiejiaButton.setImageResource(R.drawable.diejia12);
				}else if(FlashButton1==10){
					FlashButton1=11;
					DiejiaButton.setImageResource(R.drawable.diejia13);
				}else if(FlashButton1==11){
					FlashButton1=0;
					DiejiaButton.setImageResource(R.drawable.diejia14);
				}
				break;
			case 4:
				Log.i("zhangsan", "start copy");
				new Thread(new Runnable(){		    		
					public void run(){
						// A missing source, or a copy where any file failed (StartCopy returns
						// -1), ends with the failure message.
						if(bIfusbExist&&StartCopy(FROMPATH,TOPATH)==0){
							CopyHandler.removeCallbacks(CopyRedraw);
							copyendmsg=getString(R.string.chengong)+name;
							CopyHandler.post(CopyEnd);
						}
						else{
							copyendmsg=getString(R.string.gengshi);
							CopyHandler.post(CopyEnd);
						}
					}
				}).start();
				break;
			// Fires 5 s after CopyEnd, which leaves the result readable before loader opens.
			case 5:
				autocopy.this.finish();
				Intent configureIntent = new Intent();
				configureIntent.setClass(autocopy.this, loader.class);
				configureIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivityForResult(configureIntent, 0);
				break;
			}
		}
	};
	/**
	 * Reposts itself every 100 ms; each run shows the latest copymsg written by the worker and
	 * sends one animation tick.
	 */
	Runnable CopyRedraw=new Runnable(){
		@SuppressLint("NewApi")
		public void run()
		{
			text1.setText(copymsg);
			Message message = new Message();
			message.what = 2;
			CopyHandler.sendMessage(message);
			CopyHandler.postDelayed(CopyRedraw, 100);

		} 
	};
	Runnable CopyBegin=new Runnable(){
		public void run()
		{
			Message message = new Message();
			message.what = 4;
			CopyHandler.sendMessage(message);
		} 
	};
	Runnable CopyEnd=new Runnable(){
		public void run()
		{
			// ends the redraw loop, which would overwrite the message
			CopyHandler.removeCallbacks(CopyRedraw);
			text1.setText(copyendmsg);
			Message message = new Message();
			message.what = 5;
			CopyHandler.sendMessageDelayed(message,5000);
		} 
	};
	/**
	 * Copies media files recursively and mirrors subfolders. toFile must end with a separator
	 * because names are appended to it directly. With the "copy" preference at "1" (the default),
	 * each level's target is deleted before it is filled. Returns -1 when any file failed to copy,
	 * else 0.
	 */
	private int StartCopy(String fromFile,String toFile)	{
		int result=0;
		//创建新的targetPath  

		File root = new File(fromFile);  
			File[] currentFiles;  
			if(root.exists()){ 
				int value =0 ; 
				SharedPreferences save_copy = getSharedPreferences("addata",MODE_PRIVATE);
				// A non-numeric "copy" preference makes parseInt throw here.
				value = Integer.parseInt(save_copy.getString("copy", "1"));
				if(value==1)
					delFolder(toFile); 
				currentFiles = root.listFiles(); 
				File targetDir = new File(toFile); 

				if(!targetDir.exists())
					targetDir.mkdirs();
				for(int i=0;i<currentFiles.length;i++)  {  
					Curfile=i;
					if(currentFiles[i].isDirectory()){ 
						Log.i("getpath","getpath"+currentFiles[i].getPath());
						// Subfolders mirror the source: "/usb/a/" holding folder "b" copies into
						// toFile + "b/". A failed subfolder sets -1, but the other files are still
						// copied.
						if(StartCopy(currentFiles[i].getPath()+"/",toFile+currentFiles[i].getName()+"/")!=0)
							result=-1;
					}	
					else if(ismediafile(currentFiles[i])){ 
						// Shows the current file above the full list. CopyRedraw puts this text
						// on screen on the UI thread.
						copymsg=getString(R.string.copying)+currentFiles[i].getPath()+"\n"+filelist;
						if(CopySdcardFile(currentFiles[i].getPath(),toFile+currentFiles[i].getName())!=0)
							result=-1;
					} 
					Log.i("StartCopy", "C="+i);
				}  
			}  
		return result;
	}

	/**
	 * Copies in 64 KiB chunks and returns 0 on success or -1 on any exception.
	 */
	private int CopySdcardFile(String fromFile,String toFile){
		// both streams are closed on any failure too
		try(InputStream fosfrom = new FileInputStream(fromFile);  
			OutputStream fosto = new FileOutputStream(toFile)){  
			byte bt[] = new byte[64*1024];  
			int c; 
			while ((c = fosfrom.read(bt)) > 0) { 
				fosto.write(bt, 0, c);  
			}  
			fosto.flush();
			return 0;                
		} catch(Exception ex){  
			return -1;
		} 
	}

	/**
	 * The contents are removed first because File.delete does not remove a non-empty folder.
	 */
	private void delFolder(String folderPath) {  
		try {  
			delAllFile(folderPath);                           //删除完里面所有内容  
			File myFilePath = new File(folderPath);  
			myFilePath.delete();                             //删除空文件夹  

		} catch (Exception e) { 
			System.out.println(R.string.shanchu);  
			e.printStackTrace();  
			Toast.makeText(getApplicationContext(), "Command has been done", Toast.LENGTH_LONG).show();
		}  

	}  

	//删除指定文件夹下所有文件  
	//param path 文件夹完整绝对路径   
	private void delAllFile(String path) {  
		File file = new File(path);  
		if (!file.isDirectory()) {
			return;  
		}  

		String[] tempList = file.list(); 
		File temp = null;  
		for (int i = 0; i < tempList.length; i++) {  
			if (path.endsWith(File.separator)) {  
				temp = new File(path + tempList[i]);  
			} else {  
				temp = new File(path + File.separator + tempList[i]);  
			}  
			if (temp.isFile()) {  
				temp.delete();  
			}	
			if (temp.isDirectory()) { 
				delAllFile(path+"/"+ tempList[i]);//先删除文件夹里面的文件  
				delFolder(path+"/"+ tempList[i]);//再删除空文件夹  
			}      
		}
	}  


	/**
	 * Adds the absolute path of each media file at any depth to AllList. It returns the list's
	 * total size, so the outer call's result counts every level.
	 */
	private int Get_All_File(String path){

		File root = new File(path);  
		File mediafile = null;  
		File[] currentFiles = root.listFiles(); 
		if(currentFiles!=null){
			int a=currentFiles.length;
			for(int i=0;i<a;i++)  
			{ 
				mediafile = currentFiles[i];
				if(mediafile.isFile()&&ismediafile(mediafile)){  
					String s="password.txt";
					// ismediafile accepts .txt, so this name test keeps password.txt out of the
					// list; StartCopy has no such test, so the file is still copied, only not
					// listed.
					if(!mediafile.getName().matches(s)){
						String Path=mediafile.getAbsolutePath();
						Log.i("Get_All_File",Path);
						AllList.add(Path);
					}
				}else if (mediafile.isDirectory()){  
					Get_All_File(mediafile.getAbsolutePath()); 
				}
			}

			return AllList.size();  
		}else{
			return 0;
		}  
	}   
	private void autoplay(){
		int mTimeSwitch=0;
		SharedPreferences timesw=getSharedPreferences("addata",MODE_ENABLE_WRITE_AHEAD_LOGGING); 
		try{
			mTimeSwitch=Integer.parseInt(timesw.getString("AutoPlay_Mode", "0"));
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	@Override
	protected void onPause() {
		Log.i("video", "onPauseonPauseonPauseonPause----2");		
		try{
			// Stops the redraw loop while hidden; a running copy thread still finishes and posts
			// CopyEnd.
			CopyHandler.removeCallbacks(CopyRedraw);   
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onPause();
	}
	/**
	 * Returns true when the name contains any listed extension anywhere, not only at the end, so
	 * "clip.mp4.bak" counts. Images, audio and .txt are included. .m2ts, .mp3, .wma and .wav
	 * appear only in lowercase, so "SONG.MP3" is rejected.
	 */
	public boolean ismediafile(File mediafile){
		return !(!mediafile.getName().contains(".mp4")
				&&!mediafile.getName().contains(".MP4")&&!mediafile.getName().contains(".vob")
				&&!mediafile.getName().contains(".VOB")&&!mediafile.getName().contains(".mpg")
				&&!mediafile.getName().contains(".MPG")&&!mediafile.getName().contains(".mkv")
				&&!mediafile.getName().contains(".MKV")&&!mediafile.getName().contains(".m2ts")
				&&!mediafile.getName().contains(".mpeg")&&!mediafile.getName().contains(".m2t")
				&&!mediafile.getName().contains(".MPEG")&&!mediafile.getName().contains(".rmvb")
				&&!mediafile.getName().contains(".RMVB")&&!mediafile.getName().contains(".mov")
				&&!mediafile.getName().contains(".MOV")&&!mediafile.getName().contains(".avi")
				&&!mediafile.getName().contains(".AVI")&&!mediafile.getName().contains(".jpg")
				&&!mediafile.getName().contains(".JPG")&&!mediafile.getName().contains(".png")
				&&!mediafile.getName().contains(".PNG")&&!mediafile.getName().contains(".bmp")
				&&!mediafile.getName().contains(".BMP")&&!mediafile.getName().contains(".mp3")
				&&!mediafile.getName().contains(".wma")&&!mediafile.getName().contains(".wav")
				&&!mediafile.getName().contains(".txt")&&!mediafile.getName().contains(".TXT"));
	}
}

/*
 * Start screen that scans storage for media and either hands off to playback or reports that there
 * is nothing to play. onCreate picks the folder to scan from the "Access" preference, fills a
 * getfile instance, and uses the "AutoPlay_Mode" preference to decide whether enough media exists.
 * If so, a 3-second timer opens surfaceview, but only when /system/bin/yf_ad.sys exists; otherwise
 * a 5-second timer shows the no-file text. Tapping the main view opens the settings dialog, behind
 * a numeric password prompt when the "baohu" preference is 1.
 */
package com.yf.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class loader extends Activity {
	/**
	 * Set once in onCreate from the scan results and read just afterwards to choose the delayed
	 * action.
	 */
	public boolean play_flag = false;
	MyDialogActivity md;
	private View MyView;
	private TextView title;
	private File yfsign = null ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loader);
		MyView = findViewById(R.id.view1);
		title=(TextView) findViewById(R.id.textView1);
		// A tap on the main view is the only path to the settings dialog.
		MyView.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Log.i("xiao","MyView.setOnClickListener");
				loader.this.isneedpassword();
				
			}
			
		});
		// The "addata" preferences hold numbers as strings and are parsed here; a non-numeric
		// stored value throws NumberFormatException.
		SharedPreferences save_par = getSharedPreferences("addata",MODE_MULTI_PROCESS);
		int Access=Integer.parseInt(save_par.getString("Access", "0"));
		getfile file=new getfile("video");
		myPath path=new myPath();
		String usbpath=save_par.getString("usbpath", "0");
		Log.i("xiao","xiao -- usbpath=" + usbpath);
		switch(Access){	
			case 1:
			case 2:
				// Only the literal text "null" skips the scan, which leaves both lists empty so
				// play_flag stays false.
				if(usbpath.equals("null"))
				{}
				else
				{
					file.Get_Video_File(usbpath);
	       	        file.Get_Photo_File(usbpath);
				}
				break;
			default:
		 		file.Get_Video_File(path.Path_sd);
	       	    file.Get_Photo_File(path.Path_sd);
	       	    break;
		}
		// The mode defaults to 6. Mode 0 needs videos, mode 1 needs photos, and modes 2 to 6 need
		// either kind; any other value leaves play_flag false.
		int mode = Integer.parseInt(save_par.getString("AutoPlay_Mode", "6"));
		switch(mode){
				case 0:	
				{
					if (file.PlayList_video.size() == 0) {
						play_flag = false;
					} else {
						play_flag = true;
					}
					break;
				}
				case 1:
				{
					if (file.PlayList_photo.size() == 0) {
						play_flag = false;
					} else {
						play_flag = true;
					}
					break;
				}
				case 2:
				case 3:
				case 4:
				case 5:
				{
					if (file.PlayList_video.size() == 0&&file.PlayList_photo.size() == 0) {
						play_flag = false;
					} else {
						Log.i("play_flag", "play_flag------");
						play_flag = true;
					}
					break;
				}
				case 6:
				{
					if (file.PlayList_video.size() == 0&&file.PlayList_photo.size() == 0) {
						play_flag = false;
					} else {
						play_flag = true;
					}
					break;
				}

		}
	if(play_flag)
		{
				new Handler().postDelayed(new Runnable(){
				public void run() {
 
					// If the marker file is missing, nothing is started and this screen stays
					// open.
					loader.this.yfsign = new File("/system/bin/yf_ad.sys");
				    if (loader.this.yfsign.exists()) 
					{
					   Intent intent0=new Intent();
					   intent0.setClass(loader.this, surfaceview.class);
					   intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					   loader.this.startActivityForResult(intent0, 0);
					   loader.this.finish();		   
				    }
				}
		   }, 3000);
		   
	}else{
		   new Handler().postDelayed(new Runnable(){
			    public void run() {
			    	// Shown only when the scan found nothing usable for the chosen mode.
			    	title.setText(R.string.nofile);
			}
		   }, 5000);
	  }
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("loader","start onStart~~~");
	}

	protected void onRestart() {
		super.onRestart();
		Log.i("loader","start onRestart~~~");
	}

	@Override
	protected void onResume() {
		Log.i("loader","onResume");
		super.onResume();
	}


	@Override
	protected void onPause() {
		Log.i("loader","onPause");
		super.onPause();
	}


	@Override
	protected void onStop() {
		Log.i("loader","onStop");
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		Log.i("loader","onDestroy");
		super.onDestroy();
	}
	public void isneedpassword() 
	{
		// A value of 1 asks for the password first; any other number opens settings directly.
		int baohu=Integer.parseInt(getSharedPreferences("addata", MODE_MULTI_PROCESS).getString("baohu", "0"));
		if(baohu==1)
		{
			final EditText et = new EditText(this); 
			
			new AlertDialog.Builder(this).setTitle("请输入密码")	
				.setView(et).setPositiveButton("确定",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String str=et.getText().toString();
						int password;
						try{
							password=Integer.parseInt(str);
						}
						catch(NumberFormatException e){
							// an empty or non-numeric entry is a wrong password
							Toast.makeText(getApplicationContext(), "密码错误！",Toast.LENGTH_SHORT).show();
							return;
						}
						int value=Integer.parseInt(getSharedPreferences("addata", MODE_MULTI_PROCESS).getString("password", "0"));
						// For example, if "1234" is stored, typing 1234 opens settings, while
						// typing 12 shows the wrong-password toast.
						if(password==value)
						{
							showsettingdialog();
						}
						else
						{
							Toast.makeText(getApplicationContext(), "密码错误！",Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("取消", null).show();
		}
		else
			showsettingdialog();
	}
    /**
     * Offers two choices: open mainmenu, with this screen left underneath, or dismiss the dialog.
     */
    public void showsettingdialog(){
    	new AlertDialog.Builder(loader.this).setTitle(R.string.title)
				.setPositiveButton(R.string.setting,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(loader.this, mainmenu.class);
								loader.this.startActivityForResult(intent, 0);
								dialog.dismiss();
							}
							
						})
				.setNegativeButton(
						getResources().getString(R.string.bt_cancel),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.show();
    }
    
}

/*
 * Runs the full-screen player screen. It splits the display between a video surface and an image
 * surface according to the stored AutoPlay_Mode. A tap on the subtitle surface opens a settings
 * dialog, behind a password when protection is on. The screen size read in onCreate is kept in
 * width and hight and reused by MyBroadcastReceiver, which swaps the two surfaces between full
 * screen and 1x1 when the video or image broadcast arrives. State is shared through static fields
 * of MySurfaceView, ImageSurfaceView and VideoSurfaceView; the speed/loop pair on MySurfaceView is
 * switched as the screen starts, opens settings or loses its surface.
 */
package com.yf.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

public class surfaceview extends Activity implements SurfaceHolder.Callback{
	private MediaPlayer mMediaPlayer01;
	private SurfaceView mSurfaceView;
	private SurfaceView mVideoSurface;
	private SurfaceView mImageSurface;
	private SurfaceView mSubtitleSurface;
	private ImageView ImageView1;
    /**
     * These hold the real display size in pixels, taken once from getRealSize in onCreate and
     * reused by the receiver.
     */
    private float width;
    private float hight;
	private Handler handler = new Handler();
	private long speed = 3000;
	private static final String TAG = "HippoMediaPlayer";
	private final static int type_video = 1;
	private final static int type_photo = 2;
	private final static int type_video_photo = 3;
	static int flag_1=0;
	static int flag_2=0;
	private static int playtype=0;
	/**
	 * These are the same objects as the surfaces' own layout params, so the receiver can edit them
	 * in place and apply them again.
	 */
	FrameLayout.LayoutParams video_lp;
	FrameLayout.LayoutParams image_lp;
    int mode;
    private BroadcastReceiver mBroadcastReceiver = null;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surfaceview);
		
		mSubtitleSurface = (SurfaceView) findViewById(R.id.MySurfaceView1);
		mVideoSurface = (SurfaceView) findViewById(R.id.videoSurfaceView1);
		mImageSurface = (SurfaceView) findViewById(R.id.ImageSurfaceView1);
		mSubtitleSurface.setOnClickListener(new ClickEvent());
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
		int ori = mConfiguration.orientation; //获取屏幕方向
		Point mRealSize= new Point();
		 
		    Display display = getWindowManager().getDefaultDisplay();
		    display.getRealSize(mRealSize);
		    width = mRealSize.x;
		    hight = mRealSize.y;
		    // Sets MySurfaceView's static position fields from the screen size, with pos_y placed
		    // 40 pixels above the bottom edge.
		    MySurfaceView.pos_x=width;
		    MySurfaceView.pos_y=hight-40;
		    Log.i("xiao","width="+width);
		    Log.i("xiao","hight="+hight);
		    // A missing key gives "6", so with nothing stored the screen opens in the full-screen
		    // image layout of case 6.
		    mode = Integer.parseInt(getSharedPreferences("addata", MODE_MULTI_PROCESS).getString("AutoPlay_Mode", "6"));
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoSurface.getLayoutParams();
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mImageSurface.getLayoutParams();
			video_lp = lp;
			image_lp = params;
		    Log.i("xiao", "=========mode========"+mode);
			// In each case an unused surface is shrunk to 1x1 instead of being hidden, and the
			// case also sets whether ImageSurfaceView loops.
			switch(mode){
			// Case 1 has the same layout as case 6 but leaves the VideoSurfaceView and
			// ImageSurfaceView start flags untouched.
			case 1:	
				lp.width = 1;
				lp.height = 1;
				lp.setMargins(0, 0, 0, 0);
				mVideoSurface.setLayoutParams(lp);
				playtype=type_photo;
				ImageSurfaceView.iLoop=true;
				params.width = (int) width;
				params.height = (int) hight;
				params.setMargins(0, 0, 0, 0);
				mImageSurface.setLayoutParams(params);
				break;
			case 6:
				lp.width = 1;
				lp.height = 1;
				lp.setMargins(0, 0, 0, 0);
				mVideoSurface.setLayoutParams(lp);
				playtype=type_photo;
				ImageSurfaceView.iLoop=true;
				params.width = (int) width;
				params.height = (int) hight;
				params.setMargins(0, 0, 0, 0);
				mImageSurface.setLayoutParams(params);
				VideoSurfaceView.should_start_video = false;
				ImageSurfaceView.should_start_image = true;
			    break;
			// Cases 3 and 5 split the screen in half, side by side in landscape and stacked in
			// portrait, and the image surface is offset by a margin equal to the video size. If
			// the orientation is neither landscape nor portrait, neither branch runs and both
			// surfaces keep their layout sizes.
			case 3:
			case 5:
			if(ori == Configuration.ORIENTATION_LANDSCAPE)
			{//当前横向	
				Log.i("HippoMediaPlayer","ORIENTATION_LANDSCAPE");
				
				// The cast applies before the division, so this is integer division: a width of
				// 1920 gives 960 for each half and a 960 left margin for the image.
				lp.width = (int) width/2;
				lp.height = (int) hight;	
				 Log.i("HippoMediaPlayer"," lp.width="+ lp.width);
				 Log.i("HippoMediaPlayer"," lp.height="+ lp.height);
				lp.setMargins(0, 0, 0, 0);
				mVideoSurface.setLayoutParams(lp);
				playtype=type_video_photo;
				ImageSurfaceView.iLoop=true;
				params.width = (int) width/2;
				params.height = (int) hight;
				 Log.i("HippoMediaPlayer"," params.width="+ params.width);
				 Log.i("HippoMediaPlayer"," params.height="+ params.height);
				params.setMargins((int) width/2, 0, 0, 0);
				mImageSurface.setLayoutParams(params);
				}
			else if(ori == Configuration.ORIENTATION_PORTRAIT)
			{//当前竖向
				Log.i("HippoMediaPlayer","ORIENTATION_PORTRAIT");
				lp.width = (int) width              ;
				lp.height = (int) hight/2  ;
				 Log.i("HippoMediaPlayer"," lp.width="+ lp.width);
				 Log.i("HippoMediaPlayer"," lp.height="+ lp.height);
				lp.setMargins(0, 0, 0, 0);
				mVideoSurface.setLayoutParams(lp);
				playtype=type_video_photo;
				ImageSurfaceView.iLoop=true;
				params.width = (int) width;
				params.height = (int) hight/2;
				 Log.i("HippoMediaPlayer"," params.width="+ params.width);
				 Log.i("HippoMediaPlayer"," params.height="+ params.height);
				params.setMargins(0, (int) hight/2, 0, 0);			
				mImageSurface.setLayoutParams(params);
			}
		     break;
		     case 2:
		     case 4:
		      	if(ori == Configuration.ORIENTATION_LANDSCAPE)
		    		{//当前横向	
		    				// The division happens before the multiplication. With width 1366, the
		    				// video gets 455*2 = 910 and the image gets 455 starting at 910, so
		    				// the two widths add up to 1365.
		    				lp.width = (int) width/3*2      ;
		    				lp.height = (int) hight             ;
		    				 Log.i("HippoMediaPlayer"," lp.width="+ lp.width);
		        			 Log.i("HippoMediaPlayer"," lp.height="+ lp.height);
		    				lp.setMargins(0, 0, 0, 0);
		    				mVideoSurface.setLayoutParams(lp);
		    				playtype=type_video_photo;
		    				ImageSurfaceView.iLoop=true;
		    				params.width =(int) width/3*1       ;
		    				params.height =(int) hight               ;
		    				 Log.i("HippoMediaPlayer"," params.width="+ params.width);
		        			 Log.i("HippoMediaPlayer"," params.height="+ params.height);
		    				params.setMargins((int) width/3*2, 0, 0, 0);
		    				
		    				mImageSurface.setLayoutParams(params);
		    		}
		    			else if(ori == Configuration.ORIENTATION_PORTRAIT)
		    		{//当前竖向
		    				// Portrait stacks the same two-thirds and one-third split vertically,
		    				// and the image is placed by a top margin of two thirds of the height.
		    				lp.width = (int) width                                                       ;
		    				lp.height = (int) hight/3*2                                           ;
		    				 Log.i("HippoMediaPlayer"," lp.width="+ lp.width);
		        			 Log.i("HippoMediaPlayer"," lp.height="+ lp.height);
		    				lp.setMargins(0, 0, 0, 0);
		    				mVideoSurface.setLayoutParams(lp);
		    				playtype=type_video_photo;
		    				ImageSurfaceView.iLoop=true;
		    				params.width = (int) width                                   ;
		    				params.height = (int) hight/3*1                            ;
		    				 Log.i("HippoMediaPlayer"," params.width="+ params.width);
		        			 Log.i("HippoMediaPlayer"," params.height="+ params.height);
		    				params.setMargins(0, (int) hight/3*2, 0, 0);			
		    				mImageSurface.setLayoutParams(params);
		    		}
		    	  break;
		      default:
	      	   		// Any other mode plays video only: the video fills the screen, the image
	      	   		// surface is 1x1 and image looping is off.
	      	   		lp.width = (int) width;
	      	   		lp.height =(int) hight;
	      	   		lp.setMargins(0, 0, 0, 0);
	      	   		mVideoSurface.setLayoutParams(lp);
	      	   		playtype=type_video;
	      	   		ImageSurfaceView.iLoop=false;
	      	   		params.width = 1;
	      	   		params.height = 1;
	      	   		params.setMargins(0, 0, 0, 0);
	      	   		mImageSurface.setLayoutParams(params);
				}
		   
		    // This screen sets speed and loop as a pair: 1/true while it plays, 1000000/false
		    // while settings are open or the surface is gone.
		    MySurfaceView.speed = 1;
		    MySurfaceView.loop = true;
		    
		    }
	
	/**
	 * Only a stored "baohu" value of 1 asks for the password; any other number goes straight to
	 * showsettingdialog.
	 */
	public void isneedpassword(){
		if(Integer.parseInt(getSharedPreferences("addata", MODE_MULTI_PROCESS).getString("baohu","0"))==1){
			  final  EditText et=new EditText(this);
			    new AlertDialog.Builder(this).setTitle("请输入密码")
			    .setView(et)
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

			        public void onClick(DialogInterface dialog, int which) {
			            
			                String str=et.getText().toString();
			                int password;
			                try{
			                	password=Integer.parseInt(str);
			                }
			                catch(NumberFormatException e){
			                	// non-numeric or empty input counts as a wrong password
			                	Toast.makeText(getApplicationContext(), "密码错误！", Toast.LENGTH_SHORT).show();
			                	return;
			                }
			                // The values are compared as ints, so typing "01234" matches a stored
			                // "1234".
			                int value=Integer.parseInt(getSharedPreferences("addata", MODE_MULTI_PROCESS).getString("password", "0"));
			               if(password==value){
			            	   showsettingdialog();
			               }
			               else{
			            	   Toast.makeText(getApplicationContext(), "密码错误！", Toast.LENGTH_SHORT).show();
			               }

			        }

			    })
			    .setNegativeButton("取消",null)
			   
			   .show();
		}
		else{
			showsettingdialog();
		}
	}
	/**
	 * The setting button switches MySurfaceView to the paused pair before starting mainmenu, and
	 * cancel restores the playing pair.
	 */
	public void showsettingdialog(){
	     new AlertDialog.Builder(this).setTitle(R.string.title).setPositiveButton(R.string.setting,       
	       new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int which) {
	    		   MySurfaceView.speed = 1000000;
	    		    MySurfaceView.loop = false;
	    		   Intent intent = new Intent();
					intent.setClass(surfaceview.this, mainmenu.class);
					startActivityForResult(intent, 0);     
	    		   dialog.dismiss();	  

			    	}
			    }).setNegativeButton(getResources().getString(R.string.bt_cancel),   
				       new DialogInterface.OnClickListener() {  
				      public void onClick(DialogInterface dialog, int which) { 
				    	  MySurfaceView.speed = 1;
					      MySurfaceView.loop = true;
				          dialog.dismiss();		          
				      }  
				    } ).show(); 
	}
	/**
	 * As an inner class it reads width, hight, video_lp and image_lp from the enclosing activity,
	 * so onCreate must run before a broadcast is handled.
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver 
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	// These two action strings must match the ones added to the filter in onResume.
        	if(intent.getAction().equals("yfadplayer.should_start_video")){
        		Log.e("===yfadplayer","prepare start video!");
	    		video_lp.width = (int) width;
	        	video_lp.height = (int) hight;
	        	video_lp.setMargins(0, 0, 0, 0);
	        	mVideoSurface.setLayoutParams(video_lp);
	        	// The chosen surface fills the screen and becomes VISIBLE, while the other shrinks
	        	// to 1x1 and is set to GONE, so only one surface shows at a time.
	        	mVideoSurface.setVisibility(View.VISIBLE);
	        	image_lp.width = 1;
	        	image_lp.height = 1;
	        	image_lp.setMargins(0, 0, 0, 0);
	        	mImageSurface.setLayoutParams(image_lp);
	        	mImageSurface.setVisibility(View.GONE);
        	}else if(intent.getAction().equals("yfadplayer.should_start_image")){
        		Log.e("===yfadplayer","prepare start image!");
        		video_lp.width = 1;
	        	video_lp.height = 1;
	        	video_lp.setMargins(0, 0, 0, 0);
	        	mVideoSurface.setLayoutParams(video_lp);
	        	mVideoSurface.setVisibility(View.GONE);
	        	
	        	image_lp.width = (int) width;
	        	image_lp.height = (int) hight;
	        	image_lp.setMargins(0, 0, 0, 0);
	        	mImageSurface.setLayoutParams(image_lp);
	        	mImageSurface.setVisibility(View.VISIBLE);
        	}
        	
        }
    }
    class ClickEvent implements View.OnClickListener{
    	@Override
    	public void onClick(View v) {
    	  // Only mSubtitleSurface has this listener. A tap leads to the password check or straight
    	  // to the settings dialog.
    	  if(v==mSubtitleSurface){
	    	Log.i("xiao","ClickEvent-------------");
	        isneedpassword();
	        		} 
    	  }
	  }
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("xiao","start onStart~~~");
		
	}
    
 @Override
 protected void onRestart() {
		super.onRestart();
		Log.i("xiao","start onRestart~~~");
		
	}
	@Override
	protected void onResume(){
		
		Log.i("xiao","onResume");
		super.onResume();
		mBroadcastReceiver = new MyBroadcastReceiver();
		// The filter accepts only the two actions that MyBroadcastReceiver checks.
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("yfadplayer.should_start_image");
        intentFilter.addAction("yfadplayer.should_start_video");
        registerReceiver(mBroadcastReceiver , intentFilter);
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Unregisters the receiver that onResume stored in mBroadcastReceiver.
		unregisterReceiver(mBroadcastReceiver);
	}
	@Override
	protected void onPause(){
		android.os.Process.killProcess(android.os.Process.myPid());
		Log.i("xiao","onPause");
		super.onPause();
		
						}
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.i(TAG, "Surface Changed");
	}
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.i(TAG, "Surface Changed");
	}


	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// The player is released only if it exists; image looping then stops and MySurfaceView
		// gets the paused pair.
		if (mMediaPlayer01 != null) {
            mMediaPlayer01.release();
        }
		ImageSurfaceView.iLoop=false;
		MySurfaceView.speed = 1000000;
        MySurfaceView.loop = false;
        Log.i(TAG, "Surface Changed");
	}

	
}

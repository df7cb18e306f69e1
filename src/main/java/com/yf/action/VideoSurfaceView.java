/*
 * Plays the videos found on USB storage or the SD card path in a loop on this surface, and in mode
 * 6 hands over to the image view after the last video. The constructor reads the storage source
 * and play mode from the "addata" preferences and scans for videos. surfaceCreated, or in mode 6
 * surfaceChanged, starts the first file, and each completion plays the next. The public statics
 * mCurrentIndex, should_start_video and start_flag are shared state. The hand-over sets
 * ImageSurfaceView's statics and then broadcasts "yfadplayer.should_start_image".
 */
package com.yf.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	private static final String TAG = "VideoSurfaceView";

	private SurfaceHolder mSurfaceHolder = null;
	private Handler handler = new Handler();
	private MediaPlayer mMediaPlayer01;
	private long speed = 3000;
	private ArrayList<String> mPlayList;
	/**
	 * Position in mPlayList of the playing video; completion advances it and gotostartImage puts
	 * it back to 0.
	 */
	public static int mCurrentIndex = 0;
	/**
	 * In mode 6 this gates both the start in surfaceChanged and the hand-over to images at the end
	 * of the list; gotostartImage clears it.
	 */
	public static boolean should_start_video=false;
	SharedPreferences save_par;
	int access,type;
	String usbpath;
	getfile file,image_file;
	/**
	 * Set to 1 by the mode 6 start thread so later surfaceChanged calls start no second thread;
	 * nothing in this class sets it back to 0.
	 */
	public static int start_flag=0;
	public Context mcontext;
	myPath path; 
	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);


		setKeepScreenOn(true);
		setFocusable(true);
		mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		mPlayList = new ArrayList<String>();
		path = new myPath();
		file=new getfile("video");
		mcontext = context;
		//--------setting
		save_par = context.getSharedPreferences("addata",Context.MODE_PRIVATE);
		// Access 1 or 2 scans the saved USB path, any other value scans path.Path_sd; a
		// non-numeric preference makes parseInt throw here.
		access= Integer.parseInt(save_par.getString("Access", "0"));
		type = Integer.parseInt(save_par.getString("AutoPlay_Mode", "6")); 
		usbpath = save_par.getString("usbpath", "0"); 
		Log.i("zhangsan","zhangsan -1- usbpath="+usbpath);
		switch(access){
		case 1:
		case 2:
			//------read from usb-------
			if(!usbpath.equals("null")){
				file.Get_Video_File(usbpath);
			}
			break;
		default:
			 
			file.Get_Video_File(path.Path_sd);
			break;
		}
		// In modes 1 and 6 no player or list is set up here, so surfaceCreated finds an empty list
		// and plays nothing; mode 6 builds both in surfaceChanged.
		if(type!=1&&type!=6){
		mPlayList=file.PlayList_video;
		mMediaPlayer01 = new MediaPlayer();
		}
	}

	/**
	 * Scans the same source as the videos with a fresh photo scanner and returns true only if at
	 * least one photo was found, so mode 6 hands over only when there is something to show.
	 */
	public boolean isimagefilenotempty(){
		 boolean forimage_value = false;
		image_file=new getfile("photo");
		if(image_file!=null){
			 //----------------image 
	switch(access){
	case 1:
	case 2:
		//------read from usb-------
		if(!usbpath.equals("null")){
			image_file.Get_Photo_File(usbpath);
			
		}
		break;
	default:
		image_file.Get_Photo_File(path.Path_sd);
		break;
	}
	ArrayList<String> image_mPlayList = image_file.PlayList_photo;
	if(image_mPlayList!=null&&image_mPlayList.size()>0){
		forimage_value = true;
	 }
		}
	return forimage_value;
	}


	
	
	/**
	 * reset() first so one player can be reused for every file. prepare() blocks until the file is
	 * ready. Any exception is logged, and the player is stopped, released and dropped.
	 */
	private void playVideo(String strPath){
		try{
			mMediaPlayer01.reset();
			mMediaPlayer01.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer01.setDisplay(mSurfaceHolder);
			mMediaPlayer01.setDataSource(strPath); 
			mMediaPlayer01.prepare();
			mMediaPlayer01.start();
			mMediaPlayer01.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.i(TAG,"Error on Listener"+", what: "+what+"extra: "+extra);

					return false;
				}
			});

			mMediaPlayer01.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				public void onBufferingUpdate(MediaPlayer arg0, int bufferingProgress) {
					Log.i(TAG,"Update buffer: "+Integer.toString(bufferingProgress)+"%");

				}
			});





			mMediaPlayer01.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				public void onCompletion(MediaPlayer mp) {

					int size = mPlayList.size();
					// Wraps to the start: with 3 videos and index 2, the next index is (2+1)%3 =
					// 0.
					int mNextIndex = (mCurrentIndex + 1)%size;
					
				// in mode 6, after the last video switch over to the image playlist
				if(type==6&&mCurrentIndex+1==size&&should_start_video==true&&isimagefilenotempty()){
					Log.e("===yfadplayer" ,"VideoSurfaceView mCurrentIndex = " + mCurrentIndex);
					// The player is released and nulled so the start thread in surfaceChanged sees
					// no player when video is started again.
					if(mMediaPlayer01 != null){
						mMediaPlayer01.release();
						mMediaPlayer01 = null;
					}
					gotostartImage();
				}else{
					mCurrentIndex = mNextIndex;

					Log.i(TAG,"next video");
					Log.i(TAG,"path"+mPlayList.get(mCurrentIndex));
					// Re-enters playVideo, which resets the same player and installs fresh
					// listeners for the next file.
					playVideo(mPlayList.get(mCurrentIndex));
				}
				}
			});
			mMediaPlayer01.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					Log.i(TAG,"Prepared Listener");
				}
			});
		}catch (Exception e){
			Log.e(TAG, "cannot play " + strPath, e);
			if (mMediaPlayer01 != null) {
				mMediaPlayer01.stop();
				mMediaPlayer01.release();
				mMediaPlayer01 = null;
			}
		}

	}
	/**
	 * Both indices go to 0 so each view starts from its first file. Clearing should_start_video
	 * stops further hand-overs. It is also reached when mode 6 finds no videos at all.
	 */
	public void gotostartImage(){

		should_start_video=false;
		mCurrentIndex = 0;
		ImageSurfaceView.mCurrentIndex=0;
		ImageSurfaceView.iLoop=true;
		ImageSurfaceView.should_start_image=true;
		mcontext.sendBroadcast(new Intent("yfadplayer.should_start_image"));
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		if(type==6&&should_start_video){
			

			Log.i(" ===yfadplayer", "surfaceChanged=== type == 6");
			if(start_flag==0){
				Log.i(" ===yfadplayer", "start video!");
				// The start runs on a worker thread, so the blocking prepare() in playVideo stays
				// off the UI thread.
				new Thread(new Runnable(){

					@Override
					public void run() {
						start_flag=1;
						boolean isPlaying=false;
						if(mMediaPlayer01!=null)
							try {
								// isPlaying throws IllegalStateException on a released player; the
								// reference is then dropped and a new player is built below.
								isPlaying = mMediaPlayer01.isPlaying();
							} catch (IllegalStateException e) {
								mMediaPlayer01 = null;
							}
						if(isPlaying){
							mMediaPlayer01.stop();
							mMediaPlayer01.release();
							mMediaPlayer01 = null;
						}
						mMediaPlayer01 = new MediaPlayer();
						mPlayList = file.PlayList_video;
						if(mPlayList!=null&&mPlayList.size()>0){
							 playVideo(mPlayList.get(0));}
						else{
							gotostartImage();
						}
					}

				}).start();
			}
		}
	}
	public void surfaceCreated(SurfaceHolder holder) {
         
		// Only lists filled by the constructor start here, which happens only in modes other than
		// 1 and 6.
		if(mPlayList!=null&&mPlayList.size()>0){
			// the constructor's player is replaced, so it is released first
			if(mMediaPlayer01!=null)
				mMediaPlayer01.release();
			mMediaPlayer01 = new MediaPlayer();
		playVideo(mPlayList.get(0));
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {      
		if(mMediaPlayer01!=null)
			mMediaPlayer01.release();
	}
}

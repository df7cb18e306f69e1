/*
 * Shows photos from internal storage or a USB path as a slideshow on a SurfaceView. It hands over
 * to video when there are no photos, or in mode 6 after one full pass. The constructor reads the
 * photo list, layout mode and interval from the "addata" preferences. surfaceCreated then either
 * draws a single image once or posts slideshow, which reposts itself every speed milliseconds and
 * calls setbitmap. setbitmap draws on a new thread through drawImg, which moves the static
 * mCurrentIndex through the list and shares the bitmap fields with slideshow. gotostartVideo stops
 * the chain and sets VideoSurfaceView's static flags.
 */
package com.yf.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 播放图片，并循环播放
 */
public class ImageSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mSurfaceHolder = null;
	private Context mContext;
	/**
	 * Static, so every instance and other classes share it; slideshow only draws while it is true,
	 * and surfaceDestroyed clears it.
	 */
	public static boolean iLoop = false;
	private ArrayList<String> mPlayList; 
	/**
	 * Static and shared by all instances; drawImg advances it modulo the list size after each
	 * drawn frame or failed decode, and surfaceCreated resets it to 0.
	 */
	public static int mCurrentIndex = 0;
	myPath path;
	getfile video_file; 
	private int pos_y;
	private int mCount = 0;
	/**
	 * Interval between slides in milliseconds, replaced in the constructor from the "jiange"
	 * preference; setbitmap also uses it as the delay before the video broadcast.
	 */
	private long speed=3000;
	/**
	 * Created on the thread that constructs the view, so slideshow runs on that thread's Looper.
	 */
	private Handler handler = new Handler();
	//这两个专门为卧式多画面设计
	Bitmap bitmap = null;
	/**
	 * Only filled in modes 4 and 5; drawImg's finally recycles only bitmap, so bitmap1 is recycled
	 * on the next slideshow run.
	 */
	Bitmap bitmap1 = null;
	SharedPreferences save_par;
	int access;
	private int type;
	/**
	 * Static count of images drawn in mode 6 since the last gotostartVideo; setbitmap compares it
	 * with the list size to end the photo pass.
	 */
	static int count;
	public static boolean should_start_image = false;
	private int playmode;
	String usbpath;
	
    Runnable slideshow = new Runnable(){
		@SuppressLint("NewApi")
		public void run() {
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (bitmap1 != null) {
				bitmap1.recycle();
			}
			// This reposts unconditionally, so the chain keeps running after iLoop goes false;
			// only removeCallbacks in gotostartVideo or surfaceDestroyed stops it. The repost and
			// the recycling come before the drawing thread starts, so that thread's removeCallbacks
			// always finds the next tick and no bitmap it draws is recycled under it.
			handler.postDelayed(slideshow, speed);
				if(iLoop){
					setbitmap();
				}
		}
	};

	/**
	 * Only the superclass is set up here; the holder callback, play list and preferences are
	 * handled only by the two-argument constructor.
	 */
	public ImageSurfaceView(Context context) {
		super(context);
	}
	
	public ImageSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setKeepScreenOn(true);
		this.setFocusable(true);
		mContext = context;
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		//针对支持透明格式的动画做设置
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		mPlayList = new ArrayList<String>();
		path = new myPath();
		getfile file = new getfile("photo");
		video_file = new getfile("video");
		save_par = context.getSharedPreferences("addata",Activity.MODE_PRIVATE);
	    // Access picks the photo source: 0 and any unlisted value scan path.Path_sd, 1 and 2 scan
	    // the stored usbpath unless it is the string "null"; Integer.parseInt throws if a stored
	    // value is not a number.
	    access = Integer.parseInt(save_par.getString("Access","0"));//存在SharedPreferences 的value
	    type = Integer.parseInt(save_par.getString("AutoPlay_Mode","6"));
	    usbpath=save_par.getString("usbpath", "0");
		switch (access) {
			case 0:
				file.Get_Photo_File(path.Path_sd);
				break;
			case 1:
			case 2:
				if(!usbpath.equals("null")){
					file.Get_Photo_File(usbpath);
				}
				break;
			default:
				file.Get_Photo_File(path.Path_sd);
				break;
		}
		mPlayList = file.PlayList_photo;
		playmode = type;
		
		// jiange 0 to 3 maps to 3, 5, 10 or 30 seconds; any other number keeps the 3000 ms
		// default.
		if(Integer.parseInt(save_par.getString("jiange", "0")) == 0){
			speed=3000;
		}else if(Integer.parseInt(save_par.getString("jiange", "0")) == 1){
			speed=5000;
		}else if(Integer.parseInt(save_par.getString("jiange", "0")) == 2){
			speed=10000;
		}else if(Integer.parseInt(save_par.getString("jiange", "0")) == 3){
			speed=30000;
		}
	}
	

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e("===yfadplayer", "ImageSurfaceView surfaceChanged ");
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// With AutoPlay_Mode 0 nothing is drawn or started here.
		if(type!= 0 ){
		mCurrentIndex = 0;
		Log.e("===yfadplayer", "ImageSurfaceView surfaceCreated ");
			if (mPlayList != null && mPlayList.size() > 0) {
				// One image with iLoop true is drawn once, off the main thread, with no repeat;
				// every other non-empty list starts the slideshow chain, which draws only while
				// iLoop is true.
				if (mPlayList.size() == 1 && iLoop == true) {
					Log.d("ImageSurfaceView", " Only one picture");
					cachedThreadPool.execute(new Runnable() {
						
						@Override
						public void run() {
							setbitmap();
						}
					});
				} else {
					handler.post(slideshow);
				}
			} else if (isvideofilenotempty()) {
				Log.e("===yfadplayer", "ImageSurfaceView image file is empty ");
				gotostartVideo();
				mContext.sendBroadcast(new Intent("yfadplayer.should_start_video"));
			}
		}

	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		//结束循环标志
		iLoop = false;
		// Drops the pending slideshow tick, ending the repost chain until surfaceCreated posts it
		// again.
		handler.removeCallbacks(slideshow);
	}

	/**
	 * 画图，绘制图片到Canvas上
	 * 
	 * @param pos
	 */
	private int drawImg(int pos) {
		// Null when the surface is not ready; then nothing is drawn and the index does not move.
		Canvas canvas = mSurfaceHolder.lockCanvas();
		try {
			int h = 0;
			int w = 0;

			if (canvas != null && mSurfaceHolder != null) {
				String path0;
				String path1;
				// 获取横竖屏状态

		        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息 
		        int ori = mConfiguration.orientation; //获取屏幕方向 
				
				// Modes 4 and 5 split the surface in two: in landscape two stacked halves of full
				// width, in portrait two side-by-side halves of full height.
				if (playmode == 4 || playmode == 5) { //卧式多画面
					
					if (ori == Configuration.ORIENTATION_LANDSCAPE) {
						h = this.getHeight() / 2;
						w = this.getWidth();
					} else {
						h = this.getHeight();
						w = this.getWidth() / 2; 
					}
					path0 = mPlayList.get(mCurrentIndex);
					int size = mPlayList.size();
					// The index moves once here to pick the second image and again after drawing,
					// so each frame advances by two; with 5 images starting at 3, the frame shows
					// 3 and 4 and the next starts at 0. With one image both halves show it.
					mCurrentIndex = (mCurrentIndex + 1) % size;
					path1 = mPlayList.get(mCurrentIndex);
					
					 // The first decode at sample size 2 serves to fill outWidth and outHeight;
					 // the second uses sample size 4 when either exceeds 1920 by 1080 and full
					 // size otherwise, e.g. an outWidth of 2000 gives 4.
					 BitmapFactory.Options opts = new BitmapFactory.Options(); 
					  opts.inSampleSize= 2;
					  bitmap = BitmapFactory.decodeFile(path0, opts);
				    if (opts.outWidth > 1920 || opts.outHeight > 1080) {
				    	   opts.inSampleSize = 4; 
			        }else{
			        	   opts.inSampleSize = 1;
			        }
					bitmap = BitmapFactory.decodeFile(path0, opts);
					
					
					 BitmapFactory.Options opts1 = new BitmapFactory.Options(); 
					  opts1.inSampleSize= 2;
					  bitmap1 = BitmapFactory.decodeFile(path1, opts1);
				    if (opts1.outWidth > 1920 || opts1.outHeight > 1080) {
				    	   opts1.inSampleSize = 4; 
			        }else{
			        	   opts1.inSampleSize = 1;
			        }
					bitmap1 = BitmapFactory.decodeFile(path1, opts1);
					// If either image fails to decode, the canvas goes back undrawn and the index
					// moves on, as after a drawn frame.
					if (bitmap == null || bitmap1 == null) {
						mCurrentIndex = (mCurrentIndex + 1) % size;
						mSurfaceHolder.unlockCanvasAndPost(canvas);
						return 0;
					}
					// Each bitmap is stretched to exactly w by h, so the aspect ratio is not kept.
					bitmap = getReduceBitmap(bitmap, w, h);
					bitmap1 = getReduceBitmap(bitmap1, w, h);
				} else {
					path0 = mPlayList.get(mCurrentIndex);
					
					 BitmapFactory.Options opts = new BitmapFactory.Options(); 
					  opts.inSampleSize= 2;
					  bitmap = BitmapFactory.decodeFile(path0, opts);
				    if (opts.outWidth > 1920 || opts.outHeight > 1080) {
				    	   opts.inSampleSize = 4; 
			        }else{
			        	   opts.inSampleSize = 1;
			        }
					bitmap = BitmapFactory.decodeFile(path0, opts);
					
					if (bitmap == null) {
						mCurrentIndex = (mCurrentIndex + 1) % mPlayList.size();
						mSurfaceHolder.unlockCanvasAndPost(canvas);
						return 0;
					}
					// Single mode fills the whole surface with one image.
					h = this.getHeight();
					w = this.getWidth();
					
					bitmap = getReduceBitmap(bitmap, w, h);
				}

				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
				switch(playmode){
				case 4:
				case 5:
					// In landscape the second image starts at y = h, the top of the lower half; in
					// portrait at x = w, the left edge of the right half.
					if (ori == Configuration.ORIENTATION_LANDSCAPE) { 
						canvas.drawBitmap(bitmap, 0, 0, paint);
						canvas.drawBitmap(bitmap1, 0, h, paint);
			        }else{
			        	canvas.drawBitmap(bitmap, 0, 0, paint);
						canvas.drawBitmap(bitmap1, w, 0, paint);
		            } 
					break;
					default:
						canvas.drawBitmap(bitmap, 0, 0, paint);
				
				}
				
				mSurfaceHolder.unlockCanvasAndPost(canvas);
				
				// 绘制成功后切换到下一张
				int size = mPlayList.size();
				// An exception before the post leaves the index, so that draw retries the same
				// image on the next tick.
				mCurrentIndex = (mCurrentIndex + 1) % size;
			}
		} catch (Exception e) {
			Log.e("ImageSurfaceView", e.getMessage());
		}
		finally{
			// Only the field bitmap, by now the scaled copy, is recycled here, also after an
			// exception; bitmap1 waits for slideshow's next run.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return 0;
	}

	/**
	 * Each call starts a new thread that takes the canvas lock in drawImg. In mode 6 with
	 * should_start_image set and videos present, it counts frames and hands over to video once
	 * count equals the list size. E.g. with 4 photos the broadcast follows the 4th frame by speed
	 * ms, so the last photo stays up one full interval.
	 */
	public void setbitmap() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				drawImg(0);
				
				if(playmode == 6 && should_start_image){
					if(isvideofilenotempty()){
						count++;
						if(count==mPlayList.size()){
							gotostartVideo();
							// sendBroadcastDelayed creates a Handler on this thread, which needs a
							// Looper; loop() then blocks this thread so the delayed post can run,
							// and the quit posted after it ends the thread.
							Looper.prepare();
							sendBroadcastDelayed(mContext, new Intent("yfadplayer.should_start_video"), speed);
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									Looper.myLooper().quit();
								}
							}, speed);
						    Looper.loop();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 
	 * @return 是否存在视频文件
	 */
	public boolean isvideofilenotempty() {
		boolean flag = false;
		// A new getfile is made and rescanned on each call, so files added since construction are
		// seen; the source follows the same Access rules as the constructor.
		video_file = new getfile("video");
		if (video_file != null) {
		            switch (access) {
		    		case 0:
		    			video_file.Get_Video_File(path.Path_sd);
		    			break;
		    		case 1:
		    		case 2:
		    			if(!usbpath.equals("null")){
		    				video_file.Get_Video_File(usbpath);
		    			}
		    			break;
		    		default:
		    			video_file.Get_Video_File(path.Path_sd);
		    			break;
		    		}
		            
			ArrayList<String> video_mPlayList = video_file.PlayList_video;
			if (video_mPlayList != null && video_mPlayList.size() > 0) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 结束图片循环线程，计数清零，当前索引清零，开始播放视频。
	 */
	public void gotostartVideo(){
		Log.e("===yfadplayer", "ImageSurfaceView go to VideSurfaceView");
		handler.removeCallbacks(slideshow);
		count=0;
		should_start_image = false;
		// These static fields of VideoSurfaceView are the only link to video playback here; the
		// callers send the broadcast themselves.
		VideoSurfaceView.mCurrentIndex=0;
		VideoSurfaceView.should_start_video=true;
		VideoSurfaceView.start_flag=0;
	}
	
	/**
	 * 倒计时n毫秒发送广播
	 * @param context
	 * @param intent
	 * @param millis
	 */
	public static void sendBroadcastDelayed(final Context context, final Intent intent,long millis){
	   // The Handler binds to the calling thread's Looper and throws if there is none, which is
	   // why setbitmap prepares one first; the intent is sent on that thread after millis.
	   Handler bchandler=new Handler();
	   bchandler.postDelayed(new Runnable(){
	    @Override
	    public void run() {
	     context.sendBroadcast(intent);
	    }
	   }, millis);
	}
	
	/**
	 * 将图片缩放到指定宽高
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	private Bitmap getReduceBitmap(Bitmap bitmap, int w, int h){  
	        int width = bitmap.getWidth();  
	        int hight = bitmap.getHeight();  
	        Matrix matrix = new Matrix();  
	        // Separate x and y factors, e.g. an 800 by 600 bitmap into 1920 by 540 gives 2.4 and
	        // 0.9; the result comes from Bitmap.createBitmap with filtering, and the source is not
	        // recycled here.
	        float wScake = ((float)w)/width;  
	        float hScake = ((float)h)/hight;  
	        matrix.postScale(wScake, hScake);  
	        return Bitmap.createBitmap(bitmap, 0, 0, width, hight, matrix, true);  
	            
	}
	
	 /**
	  * Used only for the single-image draw in surfaceCreated; its task just calls setbitmap, which
	  * starts yet another thread.
	  */
	 ExecutorService cachedThreadPool = Executors.newCachedThreadPool(); // 缓存线程池
}

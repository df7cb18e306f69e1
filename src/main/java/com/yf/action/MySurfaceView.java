/*
 * Draws a horizontally scrolling line of text with an optional clock on a translucent SurfaceView.
 * The constructor loads the subtitle file chosen by the Access preference into the static notice
 * and picks its color. surfaceCreated starts a thread that, while the volatile loop flag stays
 * true, runs draw, then logic, then sleeps speed ms. draw paints the text at the static pos_x and
 * pos_y plus the clock, and logic moves pos_x for the next frame.
 */
package com.yf.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	// ======= 配置变量 =======
	public static String notice = "";
	// 移动速度（现在的值：数值越小，移动越快）
	public static long speed = 1;
	// 循环标志
	public static volatile boolean loop = false;
	
	// 背景颜色
	private String bgColor="#E7E7E7";
	// 背景透明度
	private int bgalpha = 60;
	private SharedPreferences save_par;
	
	public static final int MOVE_RIGHT = 0;
	public static final int MOVE_LEFT = 1;
	// 开始移动的位置
	public static float pos_x;
	/**
	 * Public and static, so all instances share one text position, which any code can set.
	 */
	public static float pos_y;
	// 是否滚动
	private boolean isMove = true;
	// 滚屏方向
	private int orientation = MOVE_LEFT;
	// 字号
	private float fontSize = 60;
	// 字体颜色
	private int fontColor = Color.BLACK;
	private int TimeMode;
	private String subtitleFile;
	public float move_x = 2;
	
	// ======= 实例变量 =======
	private Paint paint;
	// 时间Paint    
	private Paint paint_time;
	// 时间的String格式。
	private String time;
	private Canvas canvas;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Clock color, parsed by Color.parseColor on every frame; opaque white.
	 */
	private String fontColor1="#ffffffff";

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setKeepScreenOn(true);
		this.setFocusable(true);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);

		// 针对支持透明格式的动画做设置
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		// 初始化画笔
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);
		
		
		paint_time = new Paint();
		paint_time.setAntiAlias(true);
		paint_time.setTextSize(fontSize);

		// Set here as well as in surfaceCreated; surfaceDestroyed clears it.
		loop = true;
		
		save_par = context.getSharedPreferences("addata", Activity.MODE_PRIVATE);

		myPath path = new myPath();
		getfile video_file = new getfile("video");
		int access = Integer.parseInt(save_par.getString("Access", "0"));// 存在SharedPreferences的视频文件菜单

		String usbpath = save_par.getString("usbpath", "0");
		// Access 0 and unlisted values read the subtitle from path.Path_sd, 1 and 2 from usbpath;
		// when usbpath is "null", subtitleFile stays null and notice ends up empty.
		switch (access) {
		case 0:
			subtitleFile = video_file.Get_Subtitle_File(path.Path_sd);
			break;
		case 1:
		case 2:
			if(!usbpath.equals("null")){
				subtitleFile = video_file.Get_Subtitle_File(usbpath);
			}
			break;
		default:
			subtitleFile = video_file.Get_Subtitle_File(path.Path_sd);
			break;
		}
	
		Log.i("scroller", "subtitleFile=" + subtitleFile);
		ScrollSubtitle(subtitleFile);
		
	}

	/**
	 * The static notice is emptied, then every file line is appended to it with no separator, so
	 * line breaks are lost. subtitlecolor values outside 0 to 3 keep black.
	 */
	private String ScrollSubtitle(String file) {
		notice = "";
		if(file != null){
			try {
				File urlFile = new File(file); 
		         InputStreamReader isr = new InputStreamReader(new FileInputStream(urlFile),"UTF-8");  
				BufferedReader br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					notice = notice + line;
				}
				br.close();
				// If reading the file throws, this color step is skipped and fontColor stays
				// black; if parsing subtitlecolor fails, the text already read is kept and the
				// color stays black.
				String mySubtitlecolor =save_par.getString("subtitlecolor", "0");
				switch (Integer.parseInt(mySubtitlecolor)) {// 0 red 1 blue 2 green 3 white
				case 0:
					fontColor = Color.RED;
					break;
				case 1:
					fontColor = Color.BLUE;
					break;
				case 2:
					fontColor = Color.GREEN;
					break;
				case 3:
					fontColor = Color.WHITE;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	@Override

	public void surfaceCreated(SurfaceHolder holder) {

		// surfaceDestroyed cleared loop; a new surface draws again.
		loop = true;
		// Each new surface gets its own drawing thread running run().
		new Thread(this).start();

	}

	@Override

	public void surfaceChanged(SurfaceHolder holder, int format, int width,

	int height) {

	}

	@Override

	public void surfaceDestroyed(SurfaceHolder holder) {

		loop = false;
		Log.i("scroller", "surfaceDestroyed");

	}

	public void run() {

		// With speed 1 the loop sleeps only 1 ms, so the frame rate, and with it the scroll rate
		// of 3 px per frame, depends mostly on how fast draw runs.
		while (loop) { // 循环标志判断
			draw();
			logic();

			try {
				Thread.sleep(speed);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 滚动字幕画图逻辑
	@SuppressLint("SimpleDateFormat")

	private void draw() {

		canvas = mSurfaceHolder.lockCanvas();
		// null while the surface is gone, e.g. just after surfaceDestroyed
		if (canvas == null)
			return;
		
		// CLEAR wipes the previous frame to full transparency so the view below shows through.
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);

		paint.setTextSize(fontSize);
		paint.setColor(fontColor);
		canvas.drawText(notice, pos_x, pos_y, paint);
		//画时间
		 int TimePos =  Integer.parseInt(save_par.getString("TimePos", "0"));
		 
		 TimeMode =  Integer.parseInt(save_par.getString("TimeDisplay", "2"));
		  Date dt=new Date();
		  SimpleDateFormat sdf;
		  // TimeDisplay 0 shows date and time, 1 time only, anything else an empty string, so no
		  // clock text appears.
		  if (TimeMode==0) {
		   //这里就是要显示年月日时分秒，这里可以看SimpleDateFormat文档，自由组合
		    sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		    time=" "+sdf.format(dt);
		  }
		  else if (TimeMode==1) {
		    sdf = new SimpleDateFormat("HH:mm:ss");
		    time=" "+sdf.format(dt);
		  }else{
		    sdf = new SimpleDateFormat("HH:mm:ss");
		    time="";
		  }
		  paint_time.setTextSize(fontSize);
		  paint_time.setColor(Color.parseColor(fontColor1));
		float conlen = paint_time.measureText(time);

			int w = this.getWidth();
			
		// TimePos 0 puts the clock at x 30; other values right-align it 10 px from the right edge
		// at baseline 60, e.g. width 1920 and text width 300 gives x 1610.
		if(TimePos==0){
			canvas.drawText(time, 30, 60, paint_time); 
		}else{
			canvas.drawText(time, w-conlen-10, 60, paint_time); 
		}

		mSurfaceHolder.unlockCanvasAndPost(canvas);
	}

	private void logic() {
		if (isMove) {
			// 获取消息的长度
			float conlen = paint.measureText(notice);
			// 获取屏幕的长度
			int w = this.getWidth();
			// isMove and orientation are assigned only at their declarations here, so each tick
			// takes the left branch.
			if (orientation == MOVE_LEFT) {
				// The text wraps only once it is fully off the left edge; e.g. with width 1920 and
				// text 1000 px long, pos_x drops by 3 until it is below -1000, then restarts at
				// 1920.
				if (pos_x < -conlen) {
					// 使横向字幕循环滚动
					pos_x = w;
				} else {
					pos_x -= 3;
				}
			} else if (orientation == MOVE_RIGHT) {
				if (pos_x >= w) {
					// 使横向字幕循环滚动
					pos_x = -conlen;
				} else {
					pos_x += 3;
				}
			}
		}
	}
	
	}

/*
 * Shows fixed text about the player's features and its developer, and ends the whole process when
 * Back is pressed.
 */
package com.yf.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

//关于
public class about extends Activity{
	private TextView text1,text2;
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
    
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.about);  
        text1=(TextView)findViewById(R.id.textView1);  
        text1.setText("此应用支持分屏播放、视频无缝播放、分时段播放、多段定时开关机、用户自主加密等功能！\n次版本可以按返回按键退出，无Launcher属性，开机自动启动。");
        text2=(TextView)findViewById(R.id.textView2); 
        text2.setText("开发者：张三");
    }  
  //按返回键退出
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventProcess=true;
       switch(keyCode){
       case KeyEvent.KEYCODE_BACK: 
    	    // Back kills the process rather than finishing the activity, so everything else
    	    // running in the app ends with it. All other keys get the default handling.
    	    android.os.Process.killProcess(android.os.Process.myPid());
       break;
       default:   	
			eventProcess=super.onKeyDown(keyCode, event);	
       break;
       }
    return eventProcess;
    }
}

/*
 * Shows a four-entry settings list and turns each tap into either a stored setting or a navigation
 * step. A tap at position p calls showDialog(p+10), so onCreateDialog maps positions 0 to 3 onto
 * cases 10 to 13. The protection flag "baohu", the mode "jiami" and the "password" are all stored
 * as strings in the "addata" preferences, and each Get_ method parses them back to int, falling
 * back to 0. Turning protection off goes through setPassword, which clears the flag only once the
 * typed number matches the stored password.
 */
package com.yf.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class setlist2 extends Activity {
	private ListView list1=null;
	private TextView text1;
    private String path3="/storage/usbhost1";
    private String mypath=null;
    private static final int DATE_DIALOG_ID = 1;
    private static final int TIME_DIALOG_ID = 3;
    private static final int SHOW_DATAPICK = 0;
    private static final int SHOW_TIMEPICK = 2;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setlist1);
	    list1=(ListView)findViewById(R.id.ListView02);
	    text1=(TextView) findViewById(R.id.text1);
	    text1.setText(R.string.lock);
	    // The loop adds the four titles in a fixed order, and onItemClick depends on that order
	    // because the list position becomes the dialog id.
	    ArrayList<HashMap<String,Object>> listItem1=new ArrayList<HashMap<String,Object>>();
		for(int i=0;i<4;i++)
		{
		
			if(i==0){
				HashMap<String,Object> map=new HashMap<String,Object>();
				map.put("ItemTitle", getResources().getString(R.string.baohu));
				listItem1.add(map);			
			}
			else if (i==1){
				
				HashMap<String,Object> map=new HashMap<String,Object>();
				map.put("ItemTitle", getResources().getString(R.string.cleatepassword));
				listItem1.add(map);	
			}
			else if(i==2){
				
				HashMap<String,Object> map=new HashMap<String,Object>();
				map.put("ItemTitle", getResources().getString(R.string.jiemi));
				listItem1.add(map);
			}
			else if(i==3){
				
				HashMap<String,Object> map=new HashMap<String,Object>();
				map.put("ItemTitle", getResources().getString(R.string.back));
				listItem1.add(map);
			}
		}
		// Each map's "ItemTitle" value is bound to the R.id.ItemTitle view inside
		// R.layout.listitem.
		SimpleAdapter listItemAdapter1=new SimpleAdapter(this,listItem1,R.layout.listitem,new String[]{"ItemTitle"  },new int[]{R.id.ItemTitle});
		list1.setAdapter(listItemAdapter1);	
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	@Override
        	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
        			long arg3) { 	
        		
        			// Position plus 10 selects the case in onCreateDialog, so tapping the third
        			// row (position 2) shows dialog 12.
        			setlist2.this.showDialog(arg2+10);   		       		
         	 }
        });
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Each case shows its own dialog or starts an activity directly, so dialog stays null and
		// nothing is handed back for showDialog to keep.
		Dialog dialog = null;
		switch(id) {
		case 10:
				   // The checked item comes from Get_baohu, so the stored value must be 0 or 1 to
				   // line up with the Off and On entries.
				   new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.baohu)).setIcon(
				    android.R.drawable.ic_dialog_info).setSingleChoiceItems(
				    new String[] { getResources().getString(R.string.Off),
		    		getResources().getString(R.string.On) }, Get_baohu(),
				    new DialogInterface.OnClickListener() {
		    			   public void onClick(DialogInterface dialog, int which) {
		    				   // Choosing Off does not store 0 here; it opens the number prompt,
		    				   // and the flag is cleared only when the password matches.
		    				   if(which==0){
		    					   setPassword();

		    				   }
		    				   else{
		    					   // Get_password returns 0 when nothing is stored or the stored
		    					   // text is not a number, so a default password is written before
		    					   // protection is switched on.
		    					   if(Get_password()==0)
		    					   Set_password("1111");
		    					   Set_baohu(which);
		    				   }
		    				   dialog.dismiss();
			    			   }
				    			  }).setNegativeButton(getResources().getString(R.string.bt_cancel), null).show();
				    			  break;
			case 11:
				// Opens the password activity with the extra "oldpassword" under request code 0.
				Intent intent1 = new Intent();
				intent1.setClass(this, password.class);
				intent1.putExtra("extra","oldpassword");
				startActivityForResult(intent1, 0);
			break;
	case 12:
		   new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.jiemi)).setIcon(
		    android.R.drawable.ic_dialog_info).setSingleChoiceItems(
		    new String[] { getResources().getString(R.string.hand),
    		getResources().getString(R.string.autojiemi) }, Get_jiami(),
		    new DialogInterface.OnClickListener() {
    			   public void onClick(DialogInterface dialog, int which) {				
    				   Set_jiami(which);
    				   dialog.dismiss();
	    			   }
		    			  }).setNegativeButton(getResources().getString(R.string.bt_cancel), null).show();
		    			  break;
	case 13:
		finish();
		break;
		}
		return dialog;
		
}
	private void Set_baohu(int freq){
		// commit writes synchronously, so the next read already sees the new value.
		SharedPreferences save_par=getSharedPreferences("addata",MODE_MULTI_PROCESS);
		SharedPreferences.Editor save_editor=save_par.edit();
		save_editor.putString("baohu",String.valueOf(freq));
		save_editor.commit();
	}
	/**
	 * A missing key reads as "0", and a value that will not parse is logged and also gives 0.
	 */
	public int Get_baohu(){
		SharedPreferences read_par=getSharedPreferences("addata",MODE_MULTI_PROCESS);
		int value = 0;		
		try{
			value=Integer.parseInt(read_par.getString("baohu","0"));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}
	private void Set_jiami(int freq){
		SharedPreferences save_par=getSharedPreferences("addata",MODE_MULTI_PROCESS);
		SharedPreferences.Editor save_editor=save_par.edit();
		save_editor.putString("jiami",String.valueOf(freq));
		save_editor.commit();
	}
	/**
	 * Uses the same parse-with-fallback as Get_baohu, applied to the "jiami" key.
	 */
	public int Get_jiami(){
		SharedPreferences read_par=getSharedPreferences("addata",MODE_MULTI_PROCESS);
		int value = 0;		
		try{
			value=Integer.parseInt(read_par.getString("jiami","0"));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * This method checks a password rather than setting one: the typed number is compared with the
	 * stored password. For example, with "1234" stored, typing 1234 sets baohu to 0, while typing
	 * 12 or leaving the field empty reopens the prompt.
	 */
	private void setPassword() {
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
	                	// non-numeric or empty input: ask again
	                	setPassword();
	                	return;
	                }
	                // Reads the same key that Set_password writes, with "0" as the default.
	                int value=Integer.parseInt(getSharedPreferences("addata", MODE_MULTI_PROCESS).getString("password", "0"));
	               if(password==value){
	            	   Set_baohu(0);
	               }
	               else{
	            	   setPassword();
	               }

	        }

	    })
	    .setNegativeButton("取消",null)
	   
	   .show();

	    }    
	private int Get_password(){
		SharedPreferences read_par=getSharedPreferences("addata",MODE_MULTI_PROCESS);
		int value = 0;		
		try{
			value=Integer.parseInt(read_par.getString("password","0"));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return value;
		
	}
	/**
	 * Stores the string as given, and Get_password parses it later, so only digit strings read
	 * back as a nonzero value.
	 */
	private void Set_password(String freq){
		SharedPreferences save_par=getSharedPreferences("addata",MODE_MULTI_PROCESS);
		SharedPreferences.Editor save_editor=save_par.edit();
		save_editor.putString("password",freq);
		save_editor.commit();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
  	  // Back is consumed here and never reaches the default handling; other keys go to the
  	  // superclass.
  	  if (keyCode == KeyEvent.KEYCODE_BACK) {
  		  finish();
  		  return true;

  	  } else {
  	   return super.onKeyDown(keyCode, event);
  	  }
   }
}

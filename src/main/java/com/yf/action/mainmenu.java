/*
 * Shows a seven-row settings menu and turns each tapped row into an action chosen by its position.
 * onCreate fills a ListView through a SimpleAdapter, and a row click passes its index to
 * showDialog, which lands in onCreateDialog. There, each index either opens another settings
 * activity, shows a choice or confirmation dialog, or returns to the loader activity. Every stored
 * value is kept as a string in the shared preferences file "addata", which the password screen
 * also reads for its "password" key. Resetting to defaults goes through a password prompt when
 * "baohu" holds 1.
 */
package com.yf.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.HashMap;

public class mainmenu extends Activity {
	private ListView list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmenu);
		list = (ListView) this.findViewById(R.id.ListView00);
		// 准备数据
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		
		// Row order is the contract with onCreateDialog: a row's position is the id its case
		// handles, so inserting or moving a row here shifts every action after it. All rows share
		// the same leading and trailing images; only the title string differs.
		for (int i = 0; i < 7; i++) {
			if (i==0) {
				
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", R.drawable.lan);
			map.put("ItemTitle", getResources().getString(R.string.set_1));
			map.put("LastImage", R.drawable.lastimage);
			listItem.add(map);
			}else if (i==1) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", R.drawable.lan);
				map.put("ItemTitle", getResources().getString(R.string.settime));
				map.put("LastImage", R.drawable.lastimage);
				listItem.add(map);
				
			}else if (i==2) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", R.drawable.lan);
				map.put("ItemTitle", getResources().getString(R.string.access));
				map.put("LastImage", R.drawable.lastimage);
				listItem.add(map);
				
			}else if (i==3) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", R.drawable.lan);
				map.put("ItemTitle", getResources().getString(R.string.mfile));
				map.put("LastImage", R.drawable.lastimage);
				listItem.add(map);
				
			}else if (i==4) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", R.drawable.lan);
				map.put("ItemTitle", getResources().getString(R.string.lock));
				map.put("LastImage", R.drawable.lastimage);
				listItem.add(map);
			}else if (i==5) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", R.drawable.lan);
				map.put("ItemTitle", getResources().getString(R.string.rdefault));
				map.put("LastImage", R.drawable.lastimage);
				listItem.add(map);
			}else if (i==6) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemImage", R.drawable.lan);
				map.put("ItemTitle", getResources().getString(R.string.back));
				map.put("LastImage", R.drawable.lastimage);
				listItem.add(map);
				
			}
			}
		// SimpleAdapter pairs the three keys with the three view ids by array index, and the
		// Integer values under the image keys are taken as drawable resource ids.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem,
				R.layout.listitem, new String[] { "ItemImage", "ItemTitle","LastImage" },
				new int[] { R.id.ItemImage, R.id.ItemTitle,R.id.last });
		list.setAdapter(listItemAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is used directly as the dialog id; for example, tapping the
				// fourth row (position 3) runs case 3 and shows the copy-mode choice.
				showDialog(position);

			}

		});

	}

	/**
	 * Each branch does its work as a side effect and dialog stays null, so the framework keeps no
	 * managed dialog for the id, and a later showDialog with the same id calls this method again
	 * instead of reusing a cached one.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:{
			
			// Cases 0, 1 and 4 each open a separate settings activity, all with request code 0.
			Intent intent0 = new Intent();
			 intent0.setClass(mainmenu.this,setlist.class);
	            startActivityForResult(intent0, 0);
			
		}
			break;
		case 1:{
			 Intent intent1 = new Intent();
			 intent1.setClass(mainmenu.this, setlist1.class);
	            startActivityForResult(intent1, 0);
			
		}
			break;
		case 2:
			// Item order in array2 defines the stored value: choosing the first, second or third
			// entry writes "0", "1" or "2" under "Access", and Get_Access_Mode feeds that index
			// back as the preselected row.
			String[] array2 = {getResources().getString(R.string.Memory), getResources().getString(R.string.sd),getResources().getString(R.string.usbhost)};
			 new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.access))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(array2,
							Get_Access_Mode(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The choice is committed at once and the dialog closed;
									// Cancel only dismisses and leaves the stored value unchanged.
									Set_Access_Mode(which);
									dialog.dismiss();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.bt_cancel), null)
					.show();
			break;
		case 3:
			// Same scheme for "copy": index 0, 1 or 2 is stored. With no stored value
			// Get_Copy_Mode reports 1, so the second entry starts checked.
			String[] array3 = { getResources().getString(R.string.Off), getResources().getString(R.string.allcopy),getResources().getString(R.string.diejia)};
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.mfile))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(array3, Get_Copy_Mode(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Set_Copy_Mode(which);
									dialog.dismiss();
								}
							})
					.setNegativeButton(getResources().getString(R.string.bt_cancel), null).show();
			break;
		case 4:{
			 Intent mIntent4 = new Intent();
			 mIntent4.setClass(mainmenu.this, setlist2.class);
	            startActivityForResult(mIntent4, 0);
			
		}
			break;
		case 5:{
			new AlertDialog.Builder(this)
				.setMessage("确认恢复吗？")
				.setTitle("提示")
				.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The "baohu" value decides the path: 1 routes through the password prompt
						// before resetting, and any other number resets at once; an absent key
						// reads as 0.
						SharedPreferences pref = getSharedPreferences("addata", MODE_MULTI_PROCESS);
						if (Integer.parseInt(pref.getString("baohu", "0"))==1) {
							setPassword();
							
						}else {
							
							Resetall(0);
													
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton(getResources().getString(R.string.bt_cancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// Declining the reset does not return to this menu: it launches the
							// loader and finishes this activity, as the last row does.
							startloader(getApplicationContext());
							finish();
							
						}
					})
					.show();
		}
			break;
		case 6:
			// Last row: hand control back to the loader and close the menu.
			startloader(getApplicationContext());
			finish();
			break;
		}
		return dialog;
	}
	/**
	 * Prompts for the stored numeric password and resets all settings on a match. A non-numeric
	 * entry or a wrong number opens a fresh prompt, so the loop ends only on a match or on Cancel.
	 * The comparison is between parsed ints, with an absent "password" key read as 0; after a
	 * reset the stored value is "1111", so entering 1111 matches.
	 */
	private void setPassword()
	{
		final EditText et = new EditText(this);
		new AlertDialog.Builder(this).setTitle("请输入密码").setView(et)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String str = et.getText().toString();
				int num_pass;
				try {
					num_pass = Integer.parseInt(str);
				} catch (NumberFormatException e) {
					setPassword();
					return;
				}
				SharedPreferences addata = getSharedPreferences("addata", MODE_MULTI_PROCESS);
				int  save_password = Integer.parseInt(addata.getString("password", "0"));
				if(num_pass==save_password){
					Resetall(0);
				}else {
					setPassword();
		}

			}
		})
		.setNegativeButton("取消", null).show();
	}
	
	/**
	 * Writes freq as a string to each listed key, so Resetall(0) sets them to "0", including
	 * "baohu", which turns the password prompt off. Two keys take fixed values instead:
	 * "AutoPlay_Mode" becomes "6" and "password" becomes "1111". commit() writes synchronously, so
	 * the values are stored before the caller dismisses its dialog.
	 */
	private void Resetall(int freq) {

		SharedPreferences save_par = getSharedPreferences("addata",
				MODE_PRIVATE);
		SharedPreferences.Editor save_editor = save_par.edit();
		save_editor.putString("Access", String.valueOf(freq));
		save_editor.putString("copy", String.valueOf(freq));
		save_editor.putString("lang", String.valueOf(freq));
		save_editor.putString("subtitleonoff", String.valueOf(freq));
		save_editor.putString("subtitlecolor", String.valueOf(freq));
		
		save_editor.putString("AutoPlay_Mode", "6");
		save_editor.putString("fenpin", String.valueOf(freq));
		save_editor.putString("wufeng", String.valueOf(freq));
		save_editor.putString("daily", String.valueOf(freq));
		save_editor.putString("taibiao", String.valueOf(freq));
		save_editor.putString("TimeDisplay", String.valueOf(freq));
		save_editor.putString("TimePos", String.valueOf(freq));
		save_editor.putString("baohu", String.valueOf(freq));
		save_editor.putString("jiami", String.valueOf(freq));
		save_editor.putString("Timing", String.valueOf(freq));
		save_editor.putString("TimingPlay", String.valueOf(freq));
		save_editor.putString("jiange", String.valueOf(freq));
		save_editor.putString("password", "1111");
		save_editor.commit();
	}

	/**
	 * Stores the chosen access index as a string under "Access"; commit finishes before returning,
	 * so a later Get_Access_Mode sees it.
	 */
	private void Set_Access_Mode(int freq) {

		SharedPreferences save_par = getSharedPreferences("addata",
				MODE_PRIVATE);
		SharedPreferences.Editor save_editor = save_par.edit();
		save_editor.putString("Access", String.valueOf(freq));
		save_editor.commit();
	}

	/**
	 * Reads "Access" back as an int, using "0" when the key is absent; a stored value that does
	 * not parse is logged and reported as 0.
	 */
	public int Get_Access_Mode() {

		int value=0;
		try {
			SharedPreferences addata = getSharedPreferences("addata",
					MODE_PRIVATE);
			value = Integer.parseInt(addata.getString("Access", "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	private void Set_Copy_Mode(int freq) {

		SharedPreferences save_par = getSharedPreferences("addata",
				MODE_PRIVATE);
		SharedPreferences.Editor save_editor = save_par.edit();
		save_editor.putString("copy", String.valueOf(freq));
		save_editor.commit();
	}
	
	/**
	 * Unlike Get_Access_Mode, the default for an absent "copy" key is "1", while an unparsable
	 * value still yields 0.
	 */
	public int Get_Copy_Mode() {

		int value = 0;
		try {
			SharedPreferences addata = getSharedPreferences("addata",
					MODE_PRIVATE);
			value = Integer.parseInt(addata.getString("copy", "1"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	// Back key returns to the loader and ends this process
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			startloader(getApplicationContext());
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;

		default:

			// Every other key keeps the default Activity handling.
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Starts the loader activity by explicit package and class name. FLAG_ACTIVITY_NEW_TASK is
	 * required because callers pass the application context, which is not an Activity and cannot
	 * start one into an existing task.
	 */
	public  void   startloader(Context context) {   
		   Intent i = new Intent();  
		     
		   ComponentName   cn   =   new   ComponentName("com.yf.action", "com.yf.action.loader");   
		   i.setComponent(cn);   
		   i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		   context.startActivity(i);   
		     
		}
	}

/*
 * Edits one timer slot's power-on and power-off times in a dialog, then turns the saved slots into
 * the next power-off and power-on moment and sends them as a broadcast. The slot being edited is
 * the static timelist.td_item. onCreate loads that slot's enabled flag and times from the
 * "dpfdata" preferences into a checkbox and two 24-hour TimePickers, and the OK button writes them
 * back through the Set_fd_* methods. Each value is stored as a decimal string under a key made of
 * a prefix and the slot number 1..9, and each Get_fd_* method parses it back. After saving,
 * WriteOnOffTime finds which of slots 1..3 comes next after the current minute, decides whether
 * that time falls today or tomorrow, and broadcasts year, month, day, hour and minute arrays.
 */
package com.yf.action;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * The slot that is shown and the slot that is saved are both read from timelist.td_item, once in
 * onCreate and again in each setter when OK is pressed. That field must therefore keep the same
 * value while the dialog is open, or the times loaded for one slot are written under another
 * slot's keys.
 */
public class MyDialogActivity extends Dialog implements
		View.OnClickListener {
	private CheckBox cb = null;
	private Button btok = null, btcc = null;
	private TimePicker tp1 = null, tp2 = null;
	/**
	 * Set from the constructor and used for every SharedPreferences lookup and for sendBroadcast,
	 * so the dialog cannot read or save anything before construction.
	 */
	Context context;

	private TextView Text1, Text2;

	private int fd;
	private int item;
	private timelist myItem;
	public static int curofffd = 0;

	private final int onfd1 = 1, onfd2 = 2, onfd3 = 3;
	private final int offfd1 = 1, offfd2 = 2, offfd3 = 3;

	/**
	 * Filled only by off_day_month_get and on_day_month_get, and only when they return 0.
	 * OnOffTime reads them only in that case, so their values from an earlier call are never used
	 * for today's date.
	 */
	private int next_off_day, next_off_month, next_on_day, next_on_month;

	/**
	 * The theme id is passed straight to Dialog. The views are not built here; they exist only
	 * after onCreate, which is why no listener or picker is touched in the constructor.
	 */
	public MyDialogActivity(Context context, int theme) {
		super(context, theme);
		this.context = context;

	}

	/********** 這個程式會在最先呼叫 ****************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog);

		btcc = (Button) findViewById(R.id.dialog_button_cancel);
		btcc.setOnClickListener(this);

		btok = (Button) findViewById(R.id.dialog_button_ok);
		btok.setOnClickListener(this);

		tp1 = (TimePicker) findViewById(R.id.timePicker1);
		tp1.setIs24HourView(true);
		tp2 = (TimePicker) findViewById(R.id.timePicker2);
		tp2.setIs24HourView(true);

		cb = (CheckBox) findViewById(R.id.checkBox1);
		cb.setOnClickListener(this);
		Text1=(TextView)findViewById(R.id.DL1);
		Text2=(TextView)findViewById(R.id.DL2);
		
		// A mode string of "0", a missing key or an unparsable string all give 0, so a slot that
		// was never saved opens unchecked with both pickers disabled.
		if (Get_fd_Mode(timelist.td_item) == 0) {
			tp1.setEnabled(false);
			tp2.setEnabled(false);
			cb.setChecked(false);
		} else {
			cb.setChecked(true);
			tp1.setEnabled(true);
			tp2.setEnabled(true);
		}

		// The pickers show the stored time even when the slot is off, so turning the checkbox on
		// brings back the last saved time. A slot that was never saved shows 00:00, because every
		// getter falls back to "0".
		tp1.setCurrentHour(Get_fd_OnHour(timelist.td_item));
		tp1.setCurrentMinute(Get_fd_OnMinute(timelist.td_item));

		tp2.setCurrentHour(Get_fd_OffHour(timelist.td_item));
		tp2.setCurrentMinute(Get_fd_OffMinute(timelist.td_item));

		// Slots 4..9 get different label strings here, while slots 1..3 keep the labels from the
		// layout. Only slots 1..3 take part in GetOnTime, GetOffTime and OnOffTime below.
		if (timelist.td_item > 3){
			Text1.setText(R.string.kaishi);
			Text2.setText(R.string.jieshu);
		}

		// These listeners only log each change and store nothing. The picked time is read from the
		// pickers when OK is pressed, so cancelling leaves the saved values untouched.
		tp1.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				Log.i("MyDialogActivity", "hour=" + hourOfDay);
				Log.i("MyDialogActivity", "minute=" + minute);
			}
		});

		tp2.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				Log.i("MyDialogActivity", "hour=" + hourOfDay);
				Log.i("MyDialogActivity", "minute=" + minute);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Cancel dismisses without writing. OK writes all five values and recomputes the
		// broadcast. The checkbox case only enables or disables the pickers and saves nothing.
		switch (v.getId()) {
		case R.id.dialog_button_cancel:
			Log.i("MyDialogActivity", "cancel");
			this.dismiss();
			break;
		case R.id.dialog_button_ok:
			// Clearing focus first makes a picker commit a value still being typed into its text
			// field, so getCurrentHour and getCurrentMinute return what the user sees.
			tp1.clearFocus();
			tp2.clearFocus();
			Log.i("MyDialogActivity", "on " + tp1.getCurrentHour() + "-" + tp1.getCurrentMinute());
			Log.i("MyDialogActivity", "off " + tp2.getCurrentHour() + "-" + tp2.getCurrentMinute());
			Log.i("MyDialogActivity", "enabled " + cb.isChecked());

			// The checkbox state is stored as 1 or 0, the only two values that onCreate,
			// GetOnTime, GetOffTime and OnOffTime compare against.
			if (cb.isChecked())
				this.Set_fd_Mode(1);
			else
				this.Set_fd_Mode(0);

			// All four times are saved even when the slot is unchecked and its pickers are
			// disabled. An off slot therefore keeps its time for the next time it is turned on.
			this.Set_fd_OnHour(tp1.getCurrentHour());
			this.Set_fd_OnMinute(tp1.getCurrentMinute());
			this.Set_fd_OffHour(tp2.getCurrentHour());
			this.Set_fd_OffMinute(tp2.getCurrentMinute());

			// This must come after every setter, because OnOffTime, GetOnTime and GetOffTime read
			// the slots back from preferences rather than from the pickers. Each setter's commit
			// has already written its value by the time this runs.
			WriteOnOffTime();

			this.dismiss();
			break;
		case R.id.checkBox1:			
			Log.d("MyDialogActivity", "checkBox");	
			// Only the pickers' enabled state follows the checkbox. The mode itself is written
			// only when OK is pressed.
			if (cb.isChecked()) {
				tp1.setEnabled(true);
				tp2.setEnabled(true);
			}else{
				tp1.setEnabled(false);
				tp2.setEnabled(false);
			}
			break;
		default:
			Log.d("MyDialogActivity", "other view");
		}
	}

	/**************************************************
	 * 設定定時開關機模式 *
	 freq: *
	 0: 不開機 1: 開機 *
	 **************************************************/
	public void Set_fd_Mode(int freq) {
		// Writes "fdmode" plus the slot number, for example "fdmode2" for slot 2, as a decimal
		// string. Every Get_fd_Mode and GetOnTime lookup parses that string back.
		SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_PRIVATE);
		SharedPreferences.Editor save_editor = save_par.edit();

		// A td_item outside 1..9 matches no case, so nothing is put and the commit below writes an
		// empty edit.
		switch (timelist.td_item) {
		case 1:
			save_editor.putString("fdmode1", String.valueOf(freq));
			break;
		case 2:
			save_editor.putString("fdmode2", String.valueOf(freq));
			break;
		case 3:
			save_editor.putString("fdmode3", String.valueOf(freq));
			break;
		case 4:
			save_editor.putString("fdmode4", String.valueOf(freq));
			break;
		case 5:
			save_editor.putString("fdmode5", String.valueOf(freq));
			break;
		case 6:
			save_editor.putString("fdmode6", String.valueOf(freq));
			break;
		case 7:
			save_editor.putString("fdmode7", String.valueOf(freq));
			break;
		case 8:
			save_editor.putString("fdmode8", String.valueOf(freq));
			break;
		case 9:
			save_editor.putString("fdmode9", String.valueOf(freq));
			break;
		default:
			break;
		}
		// commit writes synchronously before returning, so reads made right after this call, such
		// as those in WriteOnOffTime, see the new value.
		save_editor.commit();
	}

	/**************************************************
	 * 取得定時模式 *
	 returnValue: *
	 0: 定時開機無效 1: 定時開機有效 *
	 **************************************************/
	public int Get_fd_Mode(int item) {
		// Stays 0 when item is outside 1..9 and when parseInt throws, because the exception leaves
		// the assignment undone. Callers cannot tell "off" from "bad data".
		int returnValue = 0;
		try {
			SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_PRIVATE);
			switch (item) {
                case 1:
                    returnValue = Integer.parseInt(save_par.getString("fdmode1", "0"));
                    break;
                case 2:
                    returnValue = Integer.parseInt(save_par.getString("fdmode2", "0"));
                    break;
                case 3:
                    returnValue = Integer.parseInt(save_par.getString("fdmode3", "0"));
                    break;

                case 4:
                    returnValue = Integer.parseInt(save_par.getString("fdmode4", "0"));
                    break;
                case 5:
                    returnValue = Integer.parseInt(save_par.getString("fdmode5", "0"));
                    break;
                case 6:
                    returnValue = Integer.parseInt(save_par.getString("fdmode6", "0"));
                    break;
                case 7:
                    returnValue = Integer.parseInt(save_par.getString("fdmode7", "0"));
                    break;
                case 8:
                    returnValue = Integer.parseInt(save_par.getString("fdmode8", "0"));
                    break;
                case 9:
                    returnValue = Integer.parseInt(save_par.getString("fdmode9", "0"));
                    break;
                default:
                    break;
			}
			// Logged under the tag "Get_Timer_Mode" on every successful read, including the
			// default case.
			Log.d("Get_Timer_Mode", "=" + returnValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnValue;
	}

	/**************************************************
	 * 設定幾點開機 *
	 on_hour: *
	 0~23 *
	 **************************************************/
	private void Set_fd_OnHour(int on_hour) {
		// It opens the same "dpfdata" file as the calls using MODE_PRIVATE.
		SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_MULTI_PROCESS);
		// Stores the hour under "fdonh" plus the slot number. The caller passes the picker's hour,
		// which is 0..23 in 24-hour view.
		SharedPreferences.Editor save_editor = save_par.edit();

		switch (timelist.td_item) {
		case 1:
			save_editor.putString("fdonh1", String.valueOf(on_hour));
			break;
		case 2:
			save_editor.putString("fdonh2", String.valueOf(on_hour));
			break;
		case 3:
			save_editor.putString("fdonh3", String.valueOf(on_hour));
			break;
		case 4:
			save_editor.putString("fdonh4", String.valueOf(on_hour));
			break;
		case 5:
			save_editor.putString("fdonh5", String.valueOf(on_hour));
			break;
		case 6:
			save_editor.putString("fdonh6", String.valueOf(on_hour));
			break;
		case 7:
			save_editor.putString("fdonh7", String.valueOf(on_hour));
			break;
		case 8:
			save_editor.putString("fdonh8", String.valueOf(on_hour));
			break;
		case 9:
			save_editor.putString("fdonh9", String.valueOf(on_hour));
			break;
		default:
			break;
		}
		save_editor.commit();
	}

	/**************************************************
	 * 取得什麼點開機 *
	 * 
	 * @param item
	 *            *
	 * @return *
	 *         0~23 *
	 **************************************************/
	private int Get_fd_OnHour(int item) {
		// Returns the hour parsed from "fdonh" plus the item number. It returns 0 for a missing
		// key, a bad string or an item outside 1..9, which also covers GetOnTime returning 0.
		int returnValue = 0;

		try {
			SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_MULTI_PROCESS);
			switch (item) {
			case 1:
				returnValue = Integer.parseInt(save_par.getString("fdonh1", "0"));
				break;
			case 2:
				returnValue = Integer.parseInt(save_par.getString("fdonh2", "0"));
				break;
			case 3:
				returnValue = Integer.parseInt(save_par.getString("fdonh3", "0"));
				break;

			case 4:
				returnValue = Integer.parseInt(save_par.getString("fdonh4", "0"));
				break;
			case 5:
				returnValue = Integer.parseInt(save_par.getString("fdonh5", "0"));
				break;
			case 6:
				returnValue = Integer.parseInt(save_par.getString("fdonh6", "0"));
				break;
			case 7:
				returnValue = Integer.parseInt(save_par.getString("fdonh7", "0"));
				break;
			case 8:
				returnValue = Integer.parseInt(save_par.getString("fdonh8", "0"));
				break;
			case 9:
				returnValue = Integer.parseInt(save_par.getString("fdonh9", "0"));
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnValue;
	}

	/**************************************************
	 * 設定幾分開機 *
	 * 
	 * @param on_min
	 *            *
	 *            分鐘的數值(0~59) *
	 **************************************************/
	private void Set_fd_OnMinute(int on_min) {
		// Stores the minute under "fdonm" plus the slot number, following the same per-slot key
		// pattern as the hour.
		SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor save_editor = save_par.edit();

		switch (timelist.td_item) {
		case 1:
			save_editor.putString("fdonm1", String.valueOf(on_min));
			break;
		case 2:
			save_editor.putString("fdonm2", String.valueOf(on_min));
			break;
		case 3:
			save_editor.putString("fdonm3", String.valueOf(on_min));
			break;
		case 4:
			save_editor.putString("fdonm4", String.valueOf(on_min));
			break;
		case 5:
			save_editor.putString("fdonm5", String.valueOf(on_min));
			break;
		case 6:
			save_editor.putString("fdonm6", String.valueOf(on_min));
			break;
		case 7:
			save_editor.putString("fdonm7", String.valueOf(on_min));
			break;
		case 8:
			save_editor.putString("fdonm8", String.valueOf(on_min));
			break;
		case 9:
			save_editor.putString("fdonm9", String.valueOf(on_min));
			break;
		default:
			break;
		}
		save_editor.commit();
	}

	/**************************************************
	 * 取得什麼分開機 *
	 * 
	 * @param item
	 *            *
	 * @return *
	 *         0~59 *
	 **************************************************/
	private int Get_fd_OnMinute(int item) {
		// Same lookup and fallback to 0 as Get_fd_OnHour, for the "fdonm" keys.
		int returnValue = 0;

		try {
			SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_MULTI_PROCESS);
			switch (item) {
			case 1:
				returnValue = Integer.parseInt(save_par.getString("fdonm1", "0"));
				break;
			case 2:
				returnValue = Integer.parseInt(save_par.getString("fdonm2", "0"));
				break;
			case 3:
				returnValue = Integer.parseInt(save_par.getString("fdonm3", "0"));
				break;

			case 4:
				returnValue = Integer.parseInt(save_par.getString("fdonm4", "0"));
				break;
			case 5:
				returnValue = Integer.parseInt(save_par.getString("fdonm5", "0"));
				break;
			case 6:
				returnValue = Integer.parseInt(save_par.getString("fdonm6", "0"));
				break;
			case 7:
				returnValue = Integer.parseInt(save_par.getString("fdonm7", "0"));
				break;
			case 8:
				returnValue = Integer.parseInt(save_par.getString("fdonm8", "0"));
				break;
			case 9:
				returnValue = Integer.parseInt(save_par.getString("fdonm9", "0"));
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnValue;
	}

	/**************************************************
	 * 設定幾點關機 *
	 * 
	 * @param off_hour
	 *            *
	 *            小時的數值(0~23) *
	 **************************************************/
	private void Set_fd_OffHour(int off_hour) {
		// Stores the off hour under "fdoffh" plus the slot number.
		SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor save_editor = save_par.edit();

		switch (timelist.td_item) {
		case 1:
			save_editor.putString("fdoffh1", String.valueOf(off_hour));
			break;
		case 2:
			save_editor.putString("fdoffh2", String.valueOf(off_hour));
			break;
		case 3:
			save_editor.putString("fdoffh3", String.valueOf(off_hour));
			break;
		case 4:
			save_editor.putString("fdoffh4", String.valueOf(off_hour));
			break;
		case 5:
			save_editor.putString("fdoffh5", String.valueOf(off_hour));
			break;
		case 6:
			save_editor.putString("fdoffh6", String.valueOf(off_hour));
			break;
		case 7:
			save_editor.putString("fdoffh7", String.valueOf(off_hour));
			break;
		case 8:
			save_editor.putString("fdoffh8", String.valueOf(off_hour));
			break;
		case 9:
			save_editor.putString("fdoffh9", String.valueOf(off_hour));
			break;
		default:
			break;
		}
		save_editor.commit();
	}

	/**************************************************
	 * 取得什麼點關機 *
	 * 
	 * @param item
	 *            *
	 * @return *
	 *         0~23 *
	 **************************************************/
	private int Get_fd_OffHour(int item) {
		// Parses "fdoffh" plus the item number, with 0 for a missing key, a bad string or an item
		// outside 1..9.
		int returnValue = 0;
		try {
			SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_MULTI_PROCESS);
			switch (item) {
			case 1:
				returnValue = Integer.parseInt(save_par.getString("fdoffh1", "0"));
				break;
			case 2:
				returnValue = Integer.parseInt(save_par.getString("fdoffh2", "0"));
				break;
			case 3:
				returnValue = Integer.parseInt(save_par.getString("fdoffh3", "0"));
				break;

			case 4:
				returnValue = Integer.parseInt(save_par.getString("fdoffh4", "0"));
				break;
			case 5:
				returnValue = Integer.parseInt(save_par.getString("fdoffh5", "0"));
				break;
			case 6:
				returnValue = Integer.parseInt(save_par.getString("fdoffh6", "0"));
				break;
			case 7:
				returnValue = Integer.parseInt(save_par.getString("fdoffh7", "0"));
				break;
			case 8:
				returnValue = Integer.parseInt(save_par.getString("fdoffh8", "0"));
				break;
			case 9:
				returnValue = Integer.parseInt(save_par.getString("fdoffh9", "0"));
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnValue;
	}

	/**************************************************
	 * 設定幾分關機 *
	 * 
	 * @param off_min
	 *            *
	 *            分鐘的數值(0~59) *
	 **************************************************/
	private void Set_fd_OffMinute(int off_min) {
		// Stores the off minute under "fdoffm" plus the slot number.
		SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor save_editor = save_par.edit();

		switch (timelist.td_item) {
		case 1:
			save_editor.putString("fdoffm1", String.valueOf(off_min));
			break;
		case 2:
			save_editor.putString("fdoffm2", String.valueOf(off_min));
			break;
		case 3:
			save_editor.putString("fdoffm3", String.valueOf(off_min));
			break;
		case 4:
			save_editor.putString("fdoffm4", String.valueOf(off_min));
			break;
		case 5:
			save_editor.putString("fdoffm5", String.valueOf(off_min));
			break;
		case 6:
			save_editor.putString("fdoffm6", String.valueOf(off_min));
			break;
		case 7:
			save_editor.putString("fdoffm7", String.valueOf(off_min));
			break;
		case 8:
			save_editor.putString("fdoffm8", String.valueOf(off_min));
			break;
		case 9:
			save_editor.putString("fdoffm9", String.valueOf(off_min));
			break;
		default:
			break;
		}
		save_editor.commit();
	}

	/**************************************************
	 * 取得什麼分關機 *
	 * 
	 * @param item
	 *            *
	 * @return *
	 *         0~59 *
	 **************************************************/
	private int Get_fd_OffMinute(int item) {
		// Same lookup and fallback to 0 as the other getters, for the "fdoffm" keys.
		int returnValue = 0;
		try {
			SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_MULTI_PROCESS);
			switch (item) {
			case 1:
				returnValue = Integer.parseInt(save_par.getString("fdoffm1", "0"));
				break;
			case 2:
				returnValue = Integer.parseInt(save_par.getString("fdoffm2", "0"));
				break;
			case 3:
				returnValue = Integer.parseInt(save_par.getString("fdoffm3", "0"));
				break;

			case 4:
				returnValue = Integer.parseInt(save_par.getString("fdoffm4", "0"));
				break;
			case 5:
				returnValue = Integer.parseInt(save_par.getString("fdoffm5", "0"));
				break;
			case 6:
				returnValue = Integer.parseInt(save_par.getString("fdoffm6", "0"));
				break;
			case 7:
				returnValue = Integer.parseInt(save_par.getString("fdoffm7", "0"));
				break;
			case 8:
				returnValue = Integer.parseInt(save_par.getString("fdoffm8", "0"));
				break;
			case 9:
				returnValue = Integer.parseInt(save_par.getString("fdoffm9", "0"));
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return returnValue;
	}	

	/**
	 * Picks which of slots 1..3 has the next power-on time after now. It converts now and each
	 * slot to minutes since midnight, sorts them from largest to smallest and looks just above
	 * now. Example: slot 1 at 07:00 (420), slot 2 at 13:00 (780), slot 3 off (1442), now 10:00
	 * (600). The sorted array is {1442, 780, 600, 420}, now sits at index 2, score[1] is 780,
	 * which equals s2, so the method returns 2.
	 */
	public int GetOnTime() {

		int s1, s2, s3, temp; //s1,s2,s3分别为3个时段对应的分钟数
		SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_PRIVATE);
		Calendar ca = Calendar.getInstance();
		// Counts minutes since midnight, 0..1439, the same unit as s1..s3, so all four can be
		// compared directly.
		int curTime=(ca.get(Calendar.HOUR_OF_DAY)*60+ca.get(Calendar.MINUTE));
		s1=Get_fd_OnHour(1)*60+Get_fd_OnMinute(1);
		s2=Get_fd_OnHour(2)*60+Get_fd_OnMinute(2);
		s3=Get_fd_OnHour(3)*60+Get_fd_OnMinute(3);
		// The three off values differ from each other and are all above 1439, the largest real
		// time of day. Each one therefore sorts above now and never ties with now or with another
		// disabled slot.
		if (Integer.parseInt(save_par.getString("fdmode1", "0")) == 0)
			s1 = 1440; //未啟用的时段设为超过一天的分钟数
		if (Integer.parseInt(save_par.getString("fdmode2", "0")) == 0)
			s2 = 1441;
		if (Integer.parseInt(save_par.getString("fdmode3", "0")) == 0)
			s3 = 1442;
		
		int[] score = {
				curTime, s1, s2, s3
		};//分别对应四个时间的分钟数
		// A descending bubble sort that swaps only on a strict "less than". A slot equal to now
		// keeps its place after now, so a slot set to the current minute counts as still to come
		// today.
		for (int i = 0; i < score.length - 1; i++) {
			for (int j = 0; j < score.length - i - 1; j++) {
				if (score[j] < score[j + 1]) {
					temp = score[j];
					score[j] = score[j + 1];
					score[j + 1] = temp;
				}
			}
		}
		// Finds now's position in the sorted array; the entry just before it is the closest larger
		// time.
		for (int i = 0; i < 4; i++) {
			if (curTime == score[i]) { //找到目前时间在降序排列中的位置
				// Now is larger than every slot, so all three are enabled and already passed
				// today. The earliest slot, score[3], is tomorrow's first. Example: slots 420, 780
				// and 1080 with now 1300 sort to {1300, 1080, 780, 420}, and 420 matches s1, so
				// the method returns 1.
				if (i == 0) {
					if (score[3] == s1)
						return 1;
					else if (score[3] == s2)
						return 2;
					else if (score[3] == s3)
						return 3;
				} else {
					// Values of 1440 and above mark a disabled slot, so no enabled slot is left
					// today and the next one is tomorrow's earliest, score[3], as in the i == 0
					// case. When now is itself the smallest value every slot is disabled; the loop
					// runs out and 0 is returned.
					if (score[i - 1] >= 1440) { //前一个是未啟用的时段
						if (i == 3)
							continue;
						if (score[3] == s1)
							return 1;
						else if (score[3] == s2)
							return 2;
						else if (score[3] == s3)
							return 3;
					} else {
						// The closest larger value is an enabled slot later today. When two slots
						// hold the same minutes, the lower slot number wins because s1 is tested
						// first.
						if (score[i - 1] == s1)
							return 1;
						else if (score[i - 1] == s2)
							return 2;
						else if (score[i - 1] == s3)
							return 3;
					}
				}
			}
		}
		// 0 means no slot was matched. Get_fd_OnHour and the other getters return 0 for item 0.
		return 0;
	}
		
	/**
	 * Same search as GetOnTime, run on the off times of slots 1..3. It returns 0 only when none of
	 * the three is enabled.
	 */
	public int GetOffTime() {

		int s1, s2, s3, temp;//s1,s2,s3分别为3个时段对应的分钟数
		SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_PRIVATE);
		Calendar ca = Calendar.getInstance();
		int curTime=(ca.get(Calendar.HOUR_OF_DAY)*60+ca.get(Calendar.MINUTE));
		s1=Get_fd_OffHour(1)*60+Get_fd_OffMinute(1);
		s2=Get_fd_OffHour(2)*60+Get_fd_OffMinute(2);
		s3=Get_fd_OffHour(3)*60+Get_fd_OffMinute(3);
		// The on and off searches read the same "fdmode" flags, so a slot is enabled or disabled
		// for both at once.
		if (Integer.parseInt(save_par.getString("fdmode1", "0")) == 0)
			s1 = 1440; //未啟用的时段设为超过一天的分钟数
		if (Integer.parseInt(save_par.getString("fdmode2", "0")) == 0)
			s2 = 1441;
		if (Integer.parseInt(save_par.getString("fdmode3", "0")) == 0)
			s3 = 1442;
		
		int[] score = {
				curTime, s1, s2, s3
		};//分别对应四个时间的分钟数
		for (int i = 0; i < score.length - 1; i++) {
			for (int j = 0; j < score.length - i - 1; j++) {
				if (score[j] < score[j + 1]) {
					temp = score[j];
					score[j] = score[j + 1];
					score[j + 1] = temp;
				}
			}
		}
		for (int i = 0; i < 4; i++) {
			if (curTime == score[i]) { //找到目前时间在降序排列中的位置
				if (i == 0) {
					if (score[3] == s1)
						return 1;
					else if (score[3] == s2)
						return 2;
					else if (score[3] == s3)
						return 3;
				} else {
					if (score[i - 1] >= 1440) { //前一个是未啟用的时段
						if (i == 3)
							continue;
						if (score[3] == s1)
							return 1;
						else if (score[3] == s2)
							return 2;
						else if (score[3] == s3)
							return 3;
					} else {
						if (score[i - 1] == s1)
							return 1;
						else if (score[i - 1] == s2)
							return 2;
						else if (score[i - 1] == s3)
							return 3;
					}
				}
			}
		}
		return 0;
	}	
	/**************************************************
	 * 依時段設定下次開關機時間並廣播 *
	 * 
	 * @param value
	 *            *
	 *            時段 1~3 *
	 * @return *
	 *         1: 已送出 *
	 *         0: 該時段未啟用 *
	 **************************************************/
	private int OnOffTime(int value) {
		// Sends the next power-off and power-on moments, with the off time taken from slot value
		// and the on time taken from GetOnTime's slot. It returns 0 without sending anything when
		// value is outside 1..3 or that slot's mode is 0, and returns 1 after the broadcast.
		int off_d, off_month, off_h, off_m, on_d, on_month, on_h, on_m;

		SharedPreferences save_par = context.getSharedPreferences("dpfdata", Context.MODE_PRIVATE);
		// The switch gates the send: only an enabled slot 1, 2 or 3 gets past it.
		switch (value) {
	    case 1:
	        if (Integer.parseInt(save_par.getString("fdmode1", "0")) == 0)
	            return 0;
	        break;
	    case 2:
	        if (Integer.parseInt(save_par.getString("fdmode2", "0")) == 0)
	            return 0;
	        break;
	    case 3:
	        if (Integer.parseInt(save_par.getString("fdmode3", "0")) == 0)
	            return 0;
	        break;
	    default:
	        return 0;
		}

		Calendar ca = Calendar.getInstance();
		// The byte casts leave these numbers unchanged, because hours 0..23, minutes 0..59, days
		// up to 31 and months up to 12 all fit in a byte.
		off_h = (byte) (Get_fd_OffHour(value));
		off_m = (byte) (Get_fd_OffMinute(value));

		// GetOnTime is not limited to slot value. Because it shares the same mode flags, at least
		// one enabled slot exists once the gate above is passed, so it returns 1..3 here.
		on_h = (byte) (Get_fd_OnHour(GetOnTime()));
		on_m = (byte) (Get_fd_OnMinute(GetOnTime()));
		
		Log.i("--OnTime1", "--OnTime1="+GetOnTime());
		// A result of 1 means the off time is still later today, so today's date is used. A result
		// of 0 means it has passed, and the next day's date was written into next_off_day and
		// next_off_month. The date is worked out for GetOffTime's slot, which is the slot
		// WriteOnOffTime passes in.
		if (off_day_month_get(0) == 1) {
			off_d = (byte) (ca.get(Calendar.DAY_OF_MONTH));
			off_month = (byte) ((ca.get(Calendar.MONTH)) + 1);
		} else {
			off_d = (byte) (next_off_day);
			off_month = (byte) (next_off_month);
		}

		// The same today-or-tomorrow choice is made for the power-on time, using next_on_day and
		// next_on_month.
		if (on_day_month_get(0) == 1) {
			on_d = (byte) (ca.get(Calendar.DAY_OF_MONTH));
			on_month = (byte) ((ca.get(Calendar.MONTH)) + 1);
		} else {
			on_d = (byte) (next_on_day);
			on_month = (byte) (next_on_month);
		}
		Log.i("OnOffTime1", "OnOffTime1");
		Log.i("OnOffTime1", "on_month=" + on_month);
		Log.i("OnOffTime1", "on_d=" + on_d);
		Log.i("OnOffTime1", "on_h=" + on_h);
		Log.i("OnOffTime1", "on_m=" + on_m);
		Log.i("OnOffTime1", "off_month=" + off_month);
		Log.i("OnOffTime1", "off_d=" + off_d);
		Log.i("OnOffTime1", "off_h=" + off_h);
		Log.i("OnOffTime1", "off_m=" + off_m);
		
		// Each extra is an int array of year, month 1..12, day, hour and minute; a month before
		// this one is in the next year. Only receivers registered for this exact action string
		// get the broadcast.
		Intent mintent = new Intent("android.56iq.intent.action.setpoweronoff");
		int year = ca.get(Calendar.YEAR), month = ca.get(Calendar.MONTH) + 1;
		// Example: in month 12, after the off time on day 31, off_month rolls over to 1. Since 1
		// is less than 12, the year in the array becomes year + 1.
		int[] timeon = new int[] {on_month < month ? year + 1 : year, on_month, on_d, on_h, on_m};
		int[] timeoff = new int[] {off_month < month ? year + 1 : year, off_month, off_d, off_h, off_m};
		mintent.putExtra("timeon", timeon);
		mintent.putExtra("timeoff", timeoff);
		context.sendBroadcast(mintent);
		
		return 1;
	}

	/**************************************************
	 * 判斷該下次關機的日期/月份 *
	 * 
	 * @param value
	 *            *
	 *            未使用 *
	 * @return *
	 *         1: 今天 *
	 *         0: 已算出下一天 (next_off_day / next_off_month) *
	 **************************************************/
	private int off_day_month_get(int value) {
		// Works out whether GetOffTime's slot still falls today. If it does not, the day after
		// today is stored in next_off_day and next_off_month. The value argument is never read.
		byte off_d, off_month, off_h, off_m;
		int year, curTime, off_time;
		Calendar ca = Calendar.getInstance();
		year = ca.get(Calendar.YEAR);
		off_d = (byte) (ca.get(Calendar.DAY_OF_MONTH));
		off_month = (byte) ((ca.get(Calendar.MONTH)) + 1);
		curTime = (ca.get(Calendar.HOUR_OF_DAY) * 60) + (ca.get(Calendar.MINUTE));

		// The slot's time comes from GetOffTime, so it always matches the slot chosen by the
		// off-time search, and never from a parameter.
		off_h = (byte) (Get_fd_OffHour(GetOffTime()));
		off_m = (byte) (Get_fd_OffMinute(GetOffTime()));
		off_time = off_h * 60 + off_m;

		// A time equal to the current minute also counts as passed here. Example: now 22:00 (1320)
		// and off at 21:30 (1290) gives 1290 <= 1320, so the date moves to tomorrow.
		if (off_time <= curTime) {
			switch (off_month) {
                // 有31天的月份
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    if (off_d == 31) {
                        if (off_month == 12) {
                            next_off_month = 1;
                        } else {
                            next_off_month = off_month + 1;
                        }
                        next_off_day = 1;
                    } else {
                        next_off_month = off_month;
                        next_off_day = off_d + 1;
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    // Day 30 of months 4, 6, 9 or 11 rolls to day 1 of the next month. Those
                    // months are never 12, so adding 1 stays within 1..12.
                    if (off_d == 30) {
                        next_off_month = off_month + 1;
                        next_off_day = 1;
                    } else {
                        next_off_month = off_month;
                        next_off_day = off_d + 1;
                    }
                    break;
                case 2:
                    // Every year divisible by 4 is treated as having a 29-day February. Example:
                    // with year % 4 == 0, day 29 of month 2 becomes day 1 of month 3; otherwise
                    // day 28 rolls over.
                    if ((year % 4) == 0) {
                        if (off_d == 29) {
                            next_off_month = off_month + 1;
                            next_off_day = 1;
                        } else {
                            next_off_month = off_month;
                            next_off_day = off_d + 1;
                        }
                    } else {
                        if (off_d == 28) {
                            next_off_month = off_month + 1;
                            next_off_day = 1;
                        } else {
                            next_off_month = off_month;
                            next_off_day = off_d + 1;
                        }
                    }
                    break;
                default:
                    break;
			}
			// The caller must then read next_off_day and next_off_month, because the local off_d
			// and off_month still hold today's date.
			return 0;
		}
		return 1;
	}

	/**************************************************
	 * 判斷該下次開機的日期/月份 *
	 * 
	 * @param value
	 *            *
	 *            未使用 *
	 * @return *
	 *         1: 今天 *
	 *         0: 已算出下一天 (next_on_day / next_on_month) *
	 **************************************************/
	private int on_day_month_get(int value) {
		// Mirror of off_day_month_get for the power-on slot from GetOnTime. It fills next_on_day
		// and next_on_month when the on time is at or before the current minute, and ignores
		// value.
		byte on_d, on_month, on_h, on_m;
		int year, curTime, on_time;
		Calendar ca = Calendar.getInstance();
		year = ca.get(Calendar.YEAR);
		on_d = (byte) (ca.get(Calendar.DAY_OF_MONTH));
		on_month = (byte) ((ca.get(Calendar.MONTH)) + 1);
		curTime = (ca.get(Calendar.HOUR_OF_DAY) * 60) + (ca.get(Calendar.MINUTE));

		on_h = (byte) (Get_fd_OnHour(GetOnTime()));
		on_m = (byte) (Get_fd_OnMinute(GetOnTime()));
		on_time = on_h * 60 + on_m;

		if (on_time <= curTime) {
			switch (on_month) {
                // 有31天的月份
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    if (on_d == 31) {
                        if (on_month == 12) {
                            next_on_month = 1;
                        } else {
                            next_on_month = on_month + 1;
                        }
                        next_on_day = 1;
                    } else {
                        next_on_month = on_month;
                        next_on_day = on_d + 1;
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    if (on_d == 30) {
                        next_on_month = on_month + 1;
                        next_on_day = 1;
                    } else {
                        next_on_month = on_month;
                        next_on_day = on_d + 1;
                    }
                    break;
                case 2:
                    if ((year % 4) == 0) {
                        if (on_d == 29) {
                            next_on_month = on_month + 1;
                            next_on_day = 1;
                        } else {
                            next_on_month = on_month;
                            next_on_day = on_d + 1;
                        }
                    } else {
                        if (on_d == 28) {
                            next_on_month = on_month + 1;
                            next_on_day = 1;
                        } else {
                            next_on_month = on_month;
                            next_on_day = on_d + 1;
                        }
                    }
                    break;
                default:
                    break;
			}
			return 0;
		}
		return 1;
	}

	 /**
	  * Called after OK has saved the slot. It recomputes and broadcasts from all saved slots 1..3,
	  * not just the one that was edited.
	  */
	 public void WriteOnOffTime(){		
		 Log.i("xiao","WriteOnOffTime");
		// When no slot 1..3 is enabled, GetOffTime gives 0 and OnOffTime returns through its
		// default case without broadcasting.
		this.OnOffTime(GetOffTime());
	}
		 
	 /**
	  * Returns slot index's power-on time as seconds since midnight; for example, 07:30 gives
	  * 7*3600 + 30*60 = 27000. An index outside 1..9 gives 0.
	  */
	 public int getStarttime(int index){
		 int time= Get_fd_OnHour(index) * 3600+Get_fd_OnMinute(index)*60;
		 return time;
	 }

	 /**
	  * The power-off counterpart of getStarttime. For example, 23:15 gives 23*3600 + 15*60 =
	  * 83700, and an index outside 1..9 gives 0.
	  */
	 public int getEndtime(int index){
		 int time= Get_fd_OffHour(index) * 3600+Get_fd_OffMinute(index)*60;
		 return time;
	 }
}

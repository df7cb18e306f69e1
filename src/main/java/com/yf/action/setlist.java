package com.yf.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the play settings as a list. Each of the first five rows opens a single-choice dialog for
 * one key of "addata" that the player reads; the stored value is the position of the choice.
 */
public class setlist extends Activity {
	private ListView list1 = null;
	private TextView text1;
	// The value each key has while none is stored, the same default its reader takes.
	private static final String[] KEYS = { "AutoPlay_Mode", "jiange", "subtitlecolor", "TimeDisplay", "TimePos" };
	private static final String[] DEFAULTS = { "6", "0", "0", "2", "0" };
	private static final int[] TITLES = { R.string.player, R.string.jiange, R.string.Display,
			R.string.showdate, R.string.timepos, R.string.wangluo, R.string.obout, R.string.back };
	private static final int[][] CHOICES = {
			{ R.string.Video, R.string.Photo, R.string.DoubleWin1, R.string.DoubleWin2,
					R.string.DoubleWin3, R.string.DoubleWin4, R.string.photo_and_video },
			{ R.string.jiange1, R.string.jiange2, R.string.jiange3, R.string.jiange4 },
			{ R.string.Red, R.string.blue, R.string.Green, R.string.White },
			{ R.string.time1, R.string.time2, R.string.Off },
			{ R.string.left, R.string.right } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setlist);
		list1 = (ListView) findViewById(R.id.ListView01);
		text1 = (TextView) findViewById(R.id.text1);
		text1.setText(R.string.set_1);
		setTitles(list1, TITLES);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// As in setlist2, the row position plus 10 is the dialog id.
				setlist.this.showDialog(arg2 + 10);
			}
		});
	}

	/**
	 * Fills the list with a listitem row for each title, as setlist2 builds its rows; setlist1 and
	 * timelist use it too.
	 */
	static void setTitles(ListView list, int[] titles) {
		ArrayList<HashMap<String, Object>> listItem1 = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < titles.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", list.getResources().getString(titles[i]));
			listItem1.add(map);
		}
		list.setAdapter(new SimpleAdapter(list.getContext(), listItem1, R.layout.listitem,
				new String[] { "ItemTitle" }, new int[] { R.id.ItemTitle }));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null, so every click runs its case again.
		switch (id) {
		case 15:
			startActivity(new Intent(this, FTPMainActivity.class));
			break;
		case 16:
			startActivity(new Intent(this, about.class));
			break;
		case 17:
			finish();
			break;
		default:
			choose(id - 10);
			break;
		}
		return null;
	}

	private void choose(final int row) {
		String[] items = new String[CHOICES[row].length];
		for (int i = 0; i < items.length; i++) {
			items[i] = getResources().getString(CHOICES[row][i]);
		}
		new AlertDialog.Builder(this).setTitle(getResources().getString(TITLES[row]))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(items, Get_value(row), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Set_value(row, which);
						dialog.dismiss();
					}
				}).setNegativeButton(getResources().getString(R.string.bt_cancel), null).show();
	}

	private void Set_value(int row, int freq) {
		SharedPreferences save_par = getSharedPreferences("addata", MODE_MULTI_PROCESS);
		SharedPreferences.Editor save_editor = save_par.edit();
		save_editor.putString(KEYS[row], String.valueOf(freq));
		save_editor.commit();
	}

	private int Get_value(int row) {
		int value = 0;
		try {
			value = Integer.parseInt(getSharedPreferences("addata", MODE_MULTI_PROCESS).getString(KEYS[row], DEFAULTS[row]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}

package com.yf.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the nine entries that MyDialogActivity edits: the power on/off slots 1 to 3, then the
 * entries 4 to 9. Choosing a row sets td_item to its entry number and opens the dialog.
 */
public class timelist extends Activity {
	// 0 until a row is chosen; MyDialogActivity reads it to pick its keys.
	public static int td_item = 0;
	private ListView list1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timelist);
		list1 = (ListView) findViewById(R.id.ListViewT01);
		int[] titles = { R.string.td1, R.string.td2, R.string.td3, R.string.fd1, R.string.fd2,
				R.string.fd3, R.string.fd4, R.string.fd5, R.string.fd6 };
		ArrayList<HashMap<String, Object>> listItem1 = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < titles.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", getResources().getString(titles[i]));
			listItem1.add(map);
		}
		SimpleAdapter listItemAdapter1 = new SimpleAdapter(this, listItem1, R.layout.listitem,
				new String[] { "ItemTitle" }, new int[] { R.id.ItemTitle });
		list1.setAdapter(listItemAdapter1);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				td_item = arg2 + 1;
				new MyDialogActivity(timelist.this, 0).show();
			}
		});
	}
}

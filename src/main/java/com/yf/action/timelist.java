package com.yf.action;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
		setlist.setTitles(list1, titles);
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				td_item = arg2 + 1;
				new MyDialogActivity(timelist.this, 0).show();
			}
		});
	}
}

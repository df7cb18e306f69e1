/*
 * Shows the timer settings screen as two rows built by setlist.setTitles; a tap on row 0 starts
 * timelist, and a tap on any other row finishes this activity.
 */
package com.yf.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The timer settings: one row opens timelist, the other closes this screen.
 */
public class setlist1 extends Activity {
	private ListView list1 = null;
	private TextView text1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setlist1);
		list1 = (ListView) findViewById(R.id.ListView02);
		text1 = (TextView) findViewById(R.id.text1);
		text1.setText(R.string.settime);
		// The order of these rows matters, because the click listener below sends position 0 to
		// timelist and treats every other position as back.
		setlist.setTitles(list1, new int[] { R.string.autopower, R.string.back });
		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 == 0) {
					startActivity(new Intent(setlist1.this, timelist.class));
				} else {
					finish();
				}
			}
		});
	}
}

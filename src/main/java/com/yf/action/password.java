/*
 * Asks for a four-digit numeric password and, on a correct entry, continues to the step named by
 * the "extra" intent string. "autocopy" opens autocopy and forwards "extra1", "explore" opens an
 * external file browser, and "oldpassword" restarts this screen in "newpassword" mode. In that
 * mode the entry is saved to preferences and to a text file. The password lives under "password"
 * in the "addata" preferences and is seeded to "1111" on first use.
 */
package com.yf.action;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class password extends Activity {

	private EditText password_2;
	private Button bt;
	private TextView text2;
	private String type;
	/**
	 * Directory that receives password.txt; it names the same directory as myPath.Path_usb1.
	 */
	private String path3 = "/storage/usbhost1";
	private String usb_type;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password);
		password_2 = (EditText) findViewById(R.id.myEditText1);
		bt = (Button) findViewById(R.id.button1);
		text2 = (TextView) findViewById(R.id.textView1);
		// An absent or unparsable stored password reads as 0, which triggers seeding the default
		// 1111; a stored "0" is replaced the same way.
		if (Get_password() == 0) {
			Set_password("1111");
		}
		Intent intent = getIntent();
		type = intent.getStringExtra("extra");
		usb_type = intent.getStringExtra("extra1");
		// The caller must supply "extra": it selects both the prompt text here and the action
		// taken after a correct entry.
		if (type.equals("autocopy")||type.equals("explore")) {
			text2.setText(R.string.shuru);
		}else if (type.equals("oldpassword")) {
			text2.setText(R.string.oldpassword);
		}else if (type.equals("newpassword")) {
			text2.setText(R.string.newpassword);
		}
		Log.i("type", "type=" + type);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String sa = password_2.getText().toString();

				int value;
				try {
					value = Integer.parseInt(sa);
				} catch (NumberFormatException e) {
					text2.setText(R.string.cuowu);
					return;
				}
				// Both checks must pass: "12a4" fails parsing, and "123" parses but is rejected
				// for its length.
				if (sa.length() != 4) {
					text2.setText(R.string.cuowu);

				} else {
					
					// In "newpassword" mode, an entry equal to the current password lands in this
					// branch, where none of the three actions applies, so nothing changes on
					// screen.
					if (value == Get_password()) {
						if (type.equals("autocopy")) {

							// finish() runs before the next launch. The new activity is started
							// from the base context, hence FLAG_ACTIVITY_NEW_TASK.
							finish();
							Intent mIntent1 = new Intent(
									password.this.getBaseContext(),
									autocopy.class);
							mIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mIntent1.putExtra("extra", usb_type);
							getBaseContext().startActivity(mIntent1);
						} else if (type.equals("oldpassword")) {
							
							finish();
							Intent mIntent1 = new Intent(
									password.this.getBaseContext(),
									password.class);
							mIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mIntent1.putExtra("extra", "newpassword");
							getBaseContext().startActivity(mIntent1);
							
						} else if (type.equals("explore")) {

							finish();
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setComponent(
								new ComponentName("com.softwinner.explore",
										"com.softwinner.explore.Main"));
							startActivity(intent);

						}

					} else if (type.equals("newpassword")) {
						// The preference is saved first, so a failure writing the file leaves the
						// new password active, with only a logged stack trace.
						Set_password(sa);					
						try {
							CreatePasswordTxt(sa);
						} catch (IOException e) {
							e.printStackTrace();
						}
						text2.setText(R.string.xiugai);
					} else {

						text2.setText(R.string.cuowu);

					}

				}
			}

		});
	}

	/**
	 * Overwrites path3/password.txt with the UTF-8 bytes of ps, creating the file if needed; the
	 * stream is closed in finally even when the write fails. If the directory is absent,
	 * createNewFile or the stream throws IOException to the caller.
	 */
	private void CreatePasswordTxt(String ps) throws IOException {
		Log.i("xiao", "path3=" + path3);
		File file = new File(path3 + "/" + "password.txt");

		if (!file.exists()) {
			file.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(file, false);
		try {
			out.write(ps.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Parses the stored password as an int; an absent key gives 0, and any exception is logged and
	 * also gives 0.
	 */
	private int Get_password() {

		int value = 0;
		try {
			SharedPreferences addata = getSharedPreferences("addata", MODE_MULTI_PROCESS);
			value = Integer.parseInt(addata.getString("password", "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Stores the text as given; commit writes synchronously, so Get_password sees it at once.
	 */
	private void Set_password(String freq) {

		SharedPreferences save_par = getSharedPreferences("addata", MODE_MULTI_PROCESS);
		SharedPreferences.Editor save_editor = save_par.edit();
		save_editor.putString("password", freq);
		save_editor.commit();
	}
	@Override
	protected void onPause() {
		// Any pause of this screen ends the app's process through killProcess.
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onPause();
	}

}

/*
 * Shows a login form prefilled from the "ftpdata" preferences. On a login tap it saves the host,
 * user and password back there and starts FTPActivity. Each Save/Get pair writes or reads one key
 * in that file: ftpip, ftpname or ftppassword.
 */
package com.yf.action;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class FTPMainActivity extends Activity {
	private EditText txtHostName;
	private EditText txtUserName;
	private EditText txtPasswrod;
	private Button buttonLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.frpmain);
		initView();

	}

	private void initView() {
		txtHostName = (EditText) findViewById(R.id.txt_host_name);
		txtUserName = (EditText) findViewById(R.id.txt_user_name);
		txtPasswrod = (EditText) findViewById(R.id.txt_password);
		buttonLogin = (Button) findViewById(R.id.button_login);
		// On first launch each field shows "0", the getters' default for an unsaved key.
		txtHostName.setText(GetIP());
		txtUserName.setText(GetName());
		txtPasswrod.setText(GetPassword());
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // These are saved first because FTPActivity reads its credentials from these
				 // preferences, not from the extras below. commit is synchronous, so the values
				 // are stored before startActivity runs.
				 SaveIP(txtHostName.getText().toString());
				 SaveName(txtUserName.getText().toString());
				 SavePassword(txtPasswrod.getText().toString());
				Intent intent = new Intent(FTPMainActivity.this,FTPActivity.class);
				intent.putExtra("hostName", txtHostName.getText().toString());
				intent.putExtra("userName", txtUserName.getText().toString());
				intent.putExtra("password", txtPasswrod.getText().toString());
				startActivity(intent);
				
			}
		});
	}
	/**
	 * The file name "ftpdata" and each key have to match those FTPActivity.loginConfig reads.
	 * Changing either here leaves FTPActivity with its "0" defaults.
	 */
	private void SaveIP(String Ip) {
		SharedPreferences save_par = getSharedPreferences(
	            "ftpdata", MODE_ENABLE_WRITE_AHEAD_LOGGING);
		SharedPreferences.Editor save_editor = save_par.edit();
		save_editor.putString("ftpip", Ip);
		save_editor.commit();	
	}
	private String GetIP() {
		String Ip = null;
		try{
		SharedPreferences save_par = getSharedPreferences(
	            "ftpdata", MODE_ENABLE_WRITE_AHEAD_LOGGING);
		Ip = save_par.getString("ftpip","0");}
		catch (Exception e) {
			    e.printStackTrace();
		}
		return Ip;
	}
	private void SaveName(String UserName) {
		SharedPreferences save_par = getSharedPreferences(
	            "ftpdata", MODE_ENABLE_WRITE_AHEAD_LOGGING);
		SharedPreferences.Editor save_editor = save_par.edit();
		save_editor.putString("ftpname", UserName);
		save_editor.commit();	
	}
	private String GetName() {
		String UserName = null;
		try{
		SharedPreferences save_par = getSharedPreferences(
	            "ftpdata", MODE_ENABLE_WRITE_AHEAD_LOGGING);
		UserName = save_par.getString("ftpname","0");}
		catch (Exception e) {
			    e.printStackTrace();
		}
		return UserName;
	}
	private void SavePassword(String Password) {
		SharedPreferences save_par = getSharedPreferences(
	            "ftpdata", MODE_ENABLE_WRITE_AHEAD_LOGGING);
		SharedPreferences.Editor save_editor = save_par.edit();
		save_editor.putString("ftppassword", Password);
		save_editor.commit();	
	}
	private String GetPassword() {
		String Password = null;
		try{
		SharedPreferences save_par = getSharedPreferences(
	            "ftpdata", MODE_ENABLE_WRITE_AHEAD_LOGGING);
		Password = save_par.getString("ftppassword","0");}
		catch (Exception e) {
			    e.printStackTrace();
		}
		return Password;
	}
	
	@Override
	protected void onPause() {

		// Kills this app's process whenever this screen pauses, including when the login tap opens
		// FTPActivity.
		android.os.Process
        .killProcess(android.os.Process.myPid());
		
		super.onPause();
	}
}

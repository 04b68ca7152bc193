package com.lenovo.quickcontrol.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.utils.Constants;

public class SplashScreen extends Activity
{
	protected boolean _active = true;
	/** The wait of the screen on show; onPause clears it, so only it opens BluetoothScreen. */
	volatile Thread splashTread;
	public Context ctxSplashScreen;
	TextView txtVersion;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ctxSplashScreen = SplashScreen.this;
		getActionBar().hide();
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.WHITE));		
		setContentView(R.layout.splash);
		
		txtVersion = (TextView) findViewById(R.id.txtVersion);
	
		PackageInfo manager;
		String versionStr = "";
		try {
			manager = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);			
			versionStr = manager.versionName;
			
			char chars[] = new char[versionStr.length()];
			chars = versionStr.toCharArray();
			
			versionStr = "";
			
			// keep only the major and minor parts of the version
			int dot = 0;
			for(int i = 0; i < chars.length; i++)
			{
				if(chars[i] == '.')
				{
					dot++;
				}				
				if(dot < 2)
				{
					versionStr+= chars[i];					
				}				
			}
			txtVersion.setText(txtVersion.getText().toString() + versionStr);
			
		} 
		catch (PackageManager.NameNotFoundException e) 
		{		
			e.printStackTrace();
		}		
	}
	
	/**
	 * Read by SelectPcActivity to decide on the Wi-Fi warning and the scan controls. Nothing in
	 * this class sets them.
	 */
	public static boolean isNfcAvailable = false;
	public static boolean isCameraAvailable = false;
	@Override
	protected void onResume() {
		super.onResume();
	
		// Sleeps in 100 ms steps until Constants.SPLASHTIME has passed or _active turns false.
		// Time is counted only while _active is true. The finally block opens BluetoothScreen
		// and finishes this activity unless onPause has stopped this wait. Each onResume starts
		// the wait again.
		splashTread = new Thread() {
			@Override
			public void run() {
				int waited = 0;
				try {
					while (_active
							&& (waited < Constants.SPLASHTIME)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}

				} catch (InterruptedException e) {
					// do nothing
				} finally {
					if (splashTread == this) {
						Intent intent = new Intent(SplashScreen.this,BluetoothScreen.class);
						startActivity(intent);
						finish();
					}
				}
			}

			
		};
		splashTread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops the wait, so BluetoothScreen opens only from the screen on show.
		Thread wait = splashTread;
		splashTread = null;
		wait.interrupt();
	}
	
	
}

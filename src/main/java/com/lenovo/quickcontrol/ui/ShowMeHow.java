/*
 * Help screen whose one button opens the system Bluetooth settings; the click listener is attached
 * in onStart, after onCreate has set the layout, and again on every start.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lenovo.quickcontrol.R;

public class ShowMeHow extends Activity
{
	RelativeLayout mBtnBTUtitlity;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_me_how);		
	}
	@Override
	protected void onStart() {
		mBtnBTUtitlity = (RelativeLayout) findViewById(R.id.btnBTUtility);
		
		mBtnBTUtitlity.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
			}
		});		
		super.onStart();
	}
}

/*
 * Shows the popup help layout and does nothing more.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Activity;
import android.os.Bundle;

import com.lenovo.quickcontrol.R;

public class ShowMeHowPopup extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_me_how_popup);		
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
}

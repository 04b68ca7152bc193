/*
 * Text field that catches the Back key release before the input method handles it and restores
 * Trackpad's normal controls. It hides the four soft-input views and shows the media control
 * layout, plus the slide control layout when media control is off. It shows seekSlideControl only
 * if volume control was on, clearing that flag; otherwise it hides it.
 */
package com.lenovo.quickcontrol.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class MyEditText extends EditText {

	Context myContext;

	public MyEditText(Context context) {
		super(context);
		myContext = context;
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		myContext = context;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			Trackpad.softinputdata.setVisibility(View.GONE);
			Trackpad.virtualkbdatasend.setVisibility(View.GONE);
			Trackpad.virtualbackspace.setVisibility(View.GONE);
			Trackpad.virtualnewline.setVisibility(View.GONE);
			if(Trackpad.isMediaControlON)
			{
			Trackpad.mediaControlLayout.setVisibility(View.VISIBLE);
			}else{
				Trackpad.mediaControlLayout.setVisibility(View.VISIBLE);
				Trackpad.slideControlLayout.setVisibility(View.VISIBLE);

			}
			
			if (Trackpad.isVolumeControlON) {
				Trackpad.isVolumeControlON = false;
				Trackpad.seekSlideControl.setVisibility(View.VISIBLE);
			}else{
				Trackpad.seekSlideControl.setVisibility(View.GONE);

			}
			
		}
		// The superclass result is returned, so the default Back handling still runs after the
		// layouts change.
		return super.onKeyPreIme(keyCode, event);
	}

}

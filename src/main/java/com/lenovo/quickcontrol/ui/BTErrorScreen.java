/*
 * Plain dialog for a failed Bluetooth connection, with no title bar and content from the
 * bluetooth_error layout. It exposes its retry, cancel and show-me-how views as package fields, so
 * the caller attaches the listeners. Those fields stay null until onCreate runs on the first
 * show(). Only the (Context, int) constructor stores currentPosition.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;

public class BTErrorScreen extends Dialog {
	
	public BTErrorScreen(Context context) {
		super(context);
		this.context = context;
	}

	Button btnRetry;
	Button btnCancel;
	TextView txtShowMeHow;
	Context context;
	int currentPosition;
	
	public BTErrorScreen(Context context, int currentPosition) {
		super(context);
		this.context = context;
		this.currentPosition = currentPosition;
	}

	public BTErrorScreen(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_error);
		
		// These lookups happen only here, so callers must call show() before using the fields.
		btnRetry = (Button)findViewById(R.id.btnRetry);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		txtShowMeHow = (TextView)findViewById(R.id.lblShowMeHw);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}

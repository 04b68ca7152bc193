/*
 * Dialog for editing the port held in the static Constants.port. A text watcher checks every edit,
 * and Okay stays enabled only for a value from 1024 to 65535. Okay stores the text and calls
 * WifiDirectConfScreen.setEditedPort, Reset restores a fixed default, and Cancel discards the
 * edit.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.utils.Constants;

/**
 * The PortEditScreen Class.
 * 
 * In this class represents the functionality and showing the editbox to change the quickcontrol port number. 
 *
 */
public class PortEditScreen extends Dialog {

	// Variable Declaration
	Button btnOkay;
	Button btnCancel;
	Button btnReset;
	EditText edttxtPort;
	TextView txtPortValMsg;


	public PortEditScreen(Context context) {
		super(context);
	}

	public PortEditScreen(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public PortEditScreen(Context context, int theme) {
		super(context, theme);
	}

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.port_edit);
		btnOkay = (Button) findViewById(R.id.btnPortOkay);
		btnCancel = (Button) findViewById(R.id.btnPortEditCancel);
		btnReset = (Button) findViewById(R.id.btnPortEditReset);
		edttxtPort = (EditText) findViewById(R.id.txtPortEditVal);


		Rect bounds = new Rect();
		Paint textPaint = btnCancel.getPaint();
		textPaint.getTextBounds(btnCancel.getText().toString().toCharArray(), 0, btnCancel.getText().length(), bounds);
		// Label widths are measured in pixels with each button's own paint. If the Cancel or Reset
		// label is wider than 106, all three buttons drop to text size 14 so they stay uniform.
		int text_width = bounds.width();

		int width_of_btn = 106;

		Rect bounds_reset = new Rect();
		Paint textPaint_reset = btnReset.getPaint();
		textPaint_reset.getTextBounds(btnReset.getText().toString().toCharArray(), 0, btnReset.getText().length(), bounds_reset);
		int text_width_reset = bounds_reset.width();

		if(text_width > width_of_btn || text_width_reset > width_of_btn){
			btnOkay.setTextSize(14);
			btnCancel.setTextSize(14);
			btnReset.setTextSize(14);
		} 

		// The field starts from the current Constants.port, and the watcher is attached only
		// afterwards, so this first value is not validated.
		edttxtPort.setText(Constants.port);
		btnOkay.setOnClickListener(new PortOkayListener());
		btnCancel.setOnClickListener(new PortCancelListener());
		btnReset.setOnClickListener(new PortResetListener());
		txtPortValMsg = (TextView)findViewById(R.id.portValidateMsg);

		edttxtPort.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				int portEntered;
				// An empty field counts as 0, which is out of range, so clearing the box disables
				// Okay. For example, 80 shows the message and disables Okay, while 8080 hides it
				// and enables Okay.
				if(edttxtPort.getText().toString().equals(""))
				{
					portEntered = 0;
				}
				else
				{
					portEntered = Integer.valueOf(edttxtPort.getText().toString());
				}

				if(portEntered<1024 || portEntered>65535)
				{
					txtPortValMsg.setVisibility(View.VISIBLE);
					btnOkay.setEnabled(false);
				}
				else{
					txtPortValMsg.setVisibility(View.INVISIBLE);
					btnOkay.setEnabled(true);
				}
			}
		});

	}

	public class PortCancelListener implements android.view.View.OnClickListener  
	{
		public void onClick(View v) {
			dismiss();
		}
	}

	public class PortOkayListener implements android.view.View.OnClickListener 
	{
		public void onClick(View v) {

			Constants.port = edttxtPort.getText().toString();
			WifiDirectConfScreen.setEditedPort();
			dismiss();
		}
	}

	public class PortResetListener implements android.view.View.OnClickListener 
	{
		public void onClick(View v) {
			// The default goes into Constants.port at once, but setEditedPort is called only from
			// Okay. Setting the text fires the watcher, and because the default lies between 1024
			// and 65535, Okay is re-enabled.
			Constants.port = "5366";
			edttxtPort.setText(Constants.port);
			txtPortValMsg.setVisibility(View.INVISIBLE);
			edttxtPort.clearFocus();
		}

	}

}

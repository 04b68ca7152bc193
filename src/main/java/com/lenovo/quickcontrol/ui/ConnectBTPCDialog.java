/*
 * Title-less yes/no dialog that asks whether to connect to a named PC, with every "QC" in the
 * message replaced by that name. Yes and No set isYesSelected and dismiss. The owner reads the
 * flag in its dismiss listener. Dismissing by back or outside touch leaves the flag unchanged,
 * false unless Yes was chosen earlier. onCreate needs ctx and pcName, which only the (Context,
 * String) constructor sets.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;

public class ConnectBTPCDialog extends Dialog {

	String pcName;
	Context ctx;
	Button mBtnYes, mBtnNo;
	TextView mTxtConBTPCMsg;
	boolean isYesSelected;
	
	public ConnectBTPCDialog(Context context) {
		super(context);

	}

	public ConnectBTPCDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ConnectBTPCDialog(Context context, int theme) {
		super(context, theme);

	}

	public ConnectBTPCDialog(Context context, String pcName) {
		super(context);
		this.pcName = pcName;
		ctx = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connect_btpc);

		mBtnYes = (Button) findViewById(R.id.btn_yes);
		mBtnNo = (Button) findViewById(R.id.btn_no);

		mBtnYes.setOnClickListener(new YesListener());
		mBtnNo.setOnClickListener(new NoListener());
		
		mTxtConBTPCMsg = (TextView) findViewById(R.id.lbl_con_btpc_popup_msg);

		PCNameReplace();
		
		super.onCreate(savedInstanceState);
	}

	private void PCNameReplace() {
		// Replace the QC by Pc name
		String str = ctx.getResources().getString(R.string.strConBTPCPopupMsg);
		// String.replace substitutes every occurrence of "QC", not just the first.
		String replacedStr = str.replace("QC", pcName);
		mTxtConBTPCMsg.setText(replacedStr);
	}
	
	private class YesListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The flag is set before dismiss() so the owner's dismiss listener sees the choice.
			isYesSelected=true;
			dismiss();
		}
	}

	private class NoListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			isYesSelected=false;
			dismiss();
		}
	}
}

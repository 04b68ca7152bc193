/*
 * Dialog for renaming or removing the saved entry currently selected in SelectPcActivity, which it
 * reaches only through that activity's static fields. editPcName and winPcName feed the two text
 * views, selpcItem is the entry to change, and ctxSelectPcActivity opens the data source. Okay and
 * Remove each open the data source, apply one change, close it, dismiss the dialog and ask
 * SelectPcActivity to reload its list, so those statics must be set before the dialog is shown.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.db.PcListDataSource;
import com.lenovo.quickcontrol.utils.Constants;

/**
 * The PcNameEdit Class.
 * 
 * In this class represents the functionality and showing the editbox to change the quickcontrol pc name. 
 *
 */
public class PcNameEdit extends Dialog{
	
	// Variable Declaration
	Button btnPcEditOkay;
	Button btnPcNameEdtCancel;
	Button btnRemoveFromList;
	EditText edtTxtPcName;
	TextView txtWinCompName;
	

	public PcNameEdit(Context context) {
		super(context);
	}

	public PcNameEdit(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public PcNameEdit(Context context, int theme) {
		super(context, theme);
	}

	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the content view is set, which is why this
		// comes ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pc_edit);
		edtTxtPcName = (EditText)findViewById(R.id.edtTxtEditPcName);
		edtTxtPcName.setText(SelectPcActivity.editPcName);
		txtWinCompName = (TextView)findViewById(R.id.txtWinCompName);
		txtWinCompName.setText(SelectPcActivity.winPcName);
		btnPcNameEdtCancel = (Button)findViewById(R.id.btnCancel);
		btnPcNameEdtCancel.setOnClickListener(new CloseListener());
		btnRemoveFromList = (Button)findViewById(R.id.btnRemoveFromList);
		btnRemoveFromList.setOnClickListener(new RemovefromListListener());
		btnPcEditOkay = (Button)findViewById(R.id.btnOkay);
		btnPcEditOkay.setOnClickListener(new OkayListListener());
	}
	
	public class CloseListener implements android.view.View.OnClickListener  {
	    @Override
	    public void onClick(View v) {
	    	dismiss();
	    }
	}
	
	public class OkayListListener implements android.view.View.OnClickListener {
			
		public void onClick(View v) {	
			
			PcListDataSource datasource = new PcListDataSource(SelectPcActivity.ctxSelectPcActivity);
			datasource.open();
			Constants.selectedPcName = edtTxtPcName.getText().toString();
			SelectPcActivity.editPcName = edtTxtPcName.getText().toString();
			// The entry is passed while it still carries its old name; the new text is already in
			// SelectPcActivity.editPcName, and the item itself is renamed right after.
			datasource.editPcName(SelectPcActivity.selpcItem);
			SelectPcActivity.selpcItem.setPcaname(SelectPcActivity.editPcName);
			datasource.close(); 
			dismiss();
			SelectPcActivity.reloadListAfterDelete();
			
		}

	}
	public class RemovefromListListener implements android.view.View.OnClickListener {
		
		public void onClick(View v) {
			
			PcListDataSource datasource = new PcListDataSource(SelectPcActivity.ctxSelectPcActivity);
			datasource.open();
			datasource.deletePcistItem(SelectPcActivity.selpcItem);
			datasource.close(); 
			dismiss();
			SelectPcActivity.reloadListAfterDelete();
		}
	}
	
	/**
	 * onCreate runs only once per dialog instance, so the fields are refreshed from the statics
	 * each time the dialog is shown again.
	 */
	protected void onStart() {
		super.onStart();
		edtTxtPcName.setText(SelectPcActivity.editPcName);
		txtWinCompName.setText(SelectPcActivity.winPcName);
		
	}
}

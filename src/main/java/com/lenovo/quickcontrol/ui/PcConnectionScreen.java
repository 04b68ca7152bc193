/*
 * Collects a PC name and password for a new connection, checks them, and hands off to
 * WifiDirectConfScreen. The Next handler writes accepted input into the static
 * Constants.selectedPcName and Constants.password, which other screens read. It reads the static
 * flags SelectPcActivity.isFromList and isAfterConError to decide whether to prefill and whether
 * to check for duplicate names. When the name matches a saved entry, a dialog proposes a numbered
 * variant built from the static suffix counter; otherwise, with Wi-Fi connected or connecting, the
 * next screen starts.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.db.PcList;
import com.lenovo.quickcontrol.db.PcListDataSource;
import com.lenovo.quickcontrol.utils.Constants;

import java.util.List;

public class PcConnectionScreen extends Activity {
	
	// Variable Declaration
	Button btnNext;
	Button btnCancel;
	EditText edtPcname;
	EditText edtQCPwd;
	TextView txtPcCon;
	TextView txtMoreinfo;
	Context ctx;
	NetworkInfo wifiInfo;
	/**
	 * Shared by every instance of this screen and kept for the life of the process, so repeated
	 * clashes on a plain name keep counting up: 1, then 2, and so on.
	 */
	static int suffix = 0;

	protected void onCreate(Bundle savedInstanceState) {
		
		//To disable the NFC push ability. 
		if (Build.VERSION.SDK_INT >= 14  && getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
				{
					// Passing a null message turns off NDEF push for this activity; this runs
					// before super.onCreate and only on API 14 or later devices that report NFC.
					NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
					nfcAdapter.setNdefPushMessage(null, PcConnectionScreen.this);
				}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pc_connection);
		ctx = this;
		btnNext = (Button) findViewById(R.id.btnNext);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		edtPcname = (EditText) findViewById(R.id.txtPcName);
		edtQCPwd = (EditText) findViewById(R.id.txtQCPwd);
		txtPcCon = (TextView) findViewById(R.id.lblTxtPcCon);
		txtMoreinfo = (TextView) findViewById(R.id.lblMoreinfo);
		// Setting a movement method makes the TextView hold its text as spannable, which the cast
		// on the next line relies on, and lets the clickable span receive taps.
		txtMoreinfo.setMovementMethod(LinkMovementMethod.getInstance());
		Spannable spans = (Spannable) txtMoreinfo.getText();
		
		ClickableSpan clickSpan = new ClickableSpan() {
			public void onClick(View widget) {
				Intent intent = new Intent(ctx, MoreInfo.class);
				ctx.startActivity(intent);
			}
		};
		
		String strMoreInfo = getResources().getString(R.string.strMoreInfo).toString();
		// The span covers the tail of the label with the same length as strMoreInfo, so the label
		// must end with that string: for a 30-character label and a 9-character string it spans 21
		// to 30.
		spans.setSpan(clickSpan, spans.length() - strMoreInfo.length(),
				spans.length(), 33);
		
		if (SelectPcActivity.isFromList == true) {

			String pc_name = Constants.selectedPcName;
			edtPcname.setText(pc_name);
			String Passwd = Constants.password;
			edtQCPwd.setText(Passwd);
		}
		
		// Always show the soft keyboard when the activity starts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		btnNext.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) { 

				boolean isWifiOn = false;
				// The name is tested after trimming, so a name of only spaces is rejected, yet the
				// untrimmed text is stored; the password is tested without trimming.
				if(edtPcname.getText().toString().trim().compareTo("")!=0)
				{
					Constants.selectedPcName = edtPcname.getText().toString();
					if(edtQCPwd.getText().toString().compareTo("")!=0)
					{

						Constants.password = edtQCPwd.getText().toString();
						final ConnectivityManager connec =(ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
						wifiInfo= connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						// isWifiOn becomes true only on this path, so the next screen can start
						// only when both fields were filled and Wi-Fi is connected or connecting.
						if(wifiInfo.isConnectedOrConnecting()){
							isWifiOn = true;
						}
						else
						{
							isWifiOn = false;
							AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctx);
							// The dialog cannot be dismissed with Back; Yes opens the system Wi-Fi
							// settings and No just closes it, leaving the user on this screen.
							alt_bld.setMessage(getResources().getString(R.string.NO_WIFI_MSG)).setCancelable(
									false).setPositiveButton(getResources().getString(R.string.YES),
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											//Open Wi-Fi settings
											startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
										}
									}).setNegativeButton(getResources().getString(R.string.NO),
											new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
							AlertDialog alert = alt_bld.create();
							
							alert.setTitle(getResources().getString(R.string.WARNING));
							alert.setIcon(android.R.drawable.ic_dialog_alert);
							alert.show();
						}
					}
					else
					{
						Toast toast = Toast.makeText(ctx, getResources().getString(R.string.QC_PWD_MSG), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				else
				{
					Toast toast = Toast.makeText(ctx, getResources().getString(R.string.PC_NAME_MSG), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

				boolean isEntryExists = false;

				// After a connection error the saved list is not consulted, so isEntryExists stays
				// false and only the Wi-Fi result decides whether to advance.
				if(!SelectPcActivity.isAfterConError)
				{
					PcListDataSource datasource = new PcListDataSource(PcConnectionScreen.this);
					datasource.open();
					List<PcList> values = datasource.getAllPcListItems();
					datasource.close(); 

					for (int i = 0; i < values.size(); i++) {
						// The match is exact and case-sensitive against the field text as typed,
						// and the loop stops at the first match.
						if(values.get(i).getPcaname().equals(edtPcname.getText().toString()))
						{
							// For a saved name such as "Office_2" the number after the first
							// underscore plus one becomes the suffix, giving 3; without a
							// number there the static counter just increments.
							if(values.get(i).getPcaname().matches("[^_]*_[0-9]+(_.*)?"))
							{
								String[] temp = values.get(i).getPcaname().split("_");
								if(temp[1] != null)
								{	
									suffix = Integer.parseInt(temp[1]);
									++suffix;
								}
							}
							else
							{
								// Without a number the shared counter simply increments, so the
								// first clash on a plain name proposes _1.
								++suffix;
							}
							isEntryExists = true;
							break;
						}
						else
							isEntryExists = false;
					}
				}
				if (isEntryExists) {
					AlertDialog.Builder alt_bld = new AlertDialog.Builder(PcConnectionScreen.this);
					alt_bld.setMessage(getResources().getString(R.string.PCNAME_EXISTS_MSG)).setCancelable(
							false).setPositiveButton(getResources().getString(R.string.YES),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									
									// Appends to the current field text, e.g. "Office" with suffix
									// 1 becomes "Office_1"; a number already there is replaced,
									// so "Office_2" with suffix 3 becomes "Office_3".
									Constants.selectedPcName = edtPcname.getText().toString().replaceFirst("^([^_]*)_[0-9]+$", "$1")+"_"+suffix;
									// The renamed text only goes into the field and Constants; it
									// is checked again only when Next is pressed once more.
									edtPcname.setText(Constants.selectedPcName);										
								}
							}).setNegativeButton(getResources().getString(R.string.NO),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											edtPcname.requestFocus();
										}
									});
					AlertDialog alert = alt_bld.create();
					alert.setTitle("Warning");
					alert.setIcon(android.R.drawable.ic_dialog_alert);
					alert.show();
				}

				else if(isWifiOn)
				{
					Intent intent = new Intent(PcConnectionScreen.this, WifiDirectConfScreen.class);
					// CLEAR_TOP: if WifiDirectConfScreen is already in the task, the activities
					// above it are cleared instead of stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}});
		
		btnCancel.setOnClickListener(new OnClickListener() { 
			public void onClick(View v) { 
				finish();
			}});
	}
}

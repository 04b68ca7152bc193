/*
 * Lets the user type an IPv4 address and start a TCP connection to it. The port comes from shared
 * settings and is changed through a separate dialog. onCreate sets up the widgets, adds an input
 * filter that keeps the address field a valid partial address, and attaches three button handlers.
 * The connect handler copies the text into Constants.ipAddress, shows a progress dialog and runs a
 * TCPClient on a new thread with a Handler made on the UI thread. Public static fields and
 * Constants share the dialog, the cancel flag and the port with other code.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.socketclient.TCPClient;
import com.lenovo.quickcontrol.utils.Constants;

public class WifiDirectConfScreen extends Activity {

	
	TextView txtIpAddress;
	Button btnWifiDConnect;
	Button btnBack;
	Button btnEditPort;
	Thread mSocketThread;
	private Handler mHandler;
	/**
	 * Static so code outside this activity can reach and dismiss it; stays null until the first
	 * connect attempt with a non-empty address.
	 */
	public static ProgressDialog pd;
	public static boolean isFromWidi;
	/**
	 * Set true in onCreate and cleared by the connect button and by the dialog's Cancel button.
	 */
	public static boolean isConnectPressedFirst;
	PortEditScreen portEditDialog;
	/**
	 * Static so setEditedPort can update it without an instance; only valid once onCreate has
	 * assigned it.
	 */
	static TextView txtPortNo;
	public static Context ctx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		if (currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// Passing null to setNdefPushMessage turns off NDEF push from this activity, and only
			// on devices that report the NFC feature.
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)){
				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
				nfcAdapter.setNdefPushMessage(null, this);
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_direct_conf);
		
		
		WifiDirectConfScreen.ctx = this;
		mHandler = new Handler();
		
		WifiDirectConfScreen.isConnectPressedFirst = true;
		
		Constants.conType = this.getResources().getString(R.string.contTypeLocnet);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		txtPortNo = (TextView)findViewById(R.id.txtPortNo); 
		txtIpAddress = (TextView)findViewById(R.id.txtIpAdd);
		txtIpAddress.setInputType(InputType.TYPE_CLASS_PHONE);
		InputFilter[] filters = new InputFilter[1];
		// Only accept text that stays a (partial) dotted IPv4 address with octets up to 255
		filters[0] = new InputFilter() {
		    @Override
		    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		    {
		        // Deletions (end == start) always pass; only inserted or replaced text is checked,
		        // against the whole text it would produce.
		        if (end > start)
		        {
		            String destTxt = dest.toString();
		            String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);

		            if (!resultingTxt.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?"))
		            {
		                return "";
		            }
		            else
		            {
		                // Each octet is also checked as a number, e.g. typing "6" after "25" gives
		                // "256" and is rejected, while "192.168.1." splits into three in-range
		                // parts and is kept.
		                String[] splits = resultingTxt.split("\\.");
		                for (int i=0; i<splits.length; i++) 
		                {
		                    if (Integer.valueOf(splits[i]) > 255) 
		                    {
		                        return "";
		                    }
		                }
		            }
		        }
		        // Null keeps the edit as typed, while the empty string returned above drops it.
		        return null;
		    }
		};
		
		
		
		txtIpAddress.setFilters(filters);
		
		txtIpAddress.setText(Constants.ipAddress);
		
		
		txtPortNo.setText(Constants.port);
		
		btnWifiDConnect=(Button)findViewById(R.id.btnWifiDConnect);
		btnWifiDConnect.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				WifiDirectConfScreen.isFromWidi = true;
				 Constants.isDialogCancelled = false;
				 WifiDirectConfScreen.isConnectPressedFirst = false;
				 Constants.ipAddress = txtIpAddress.getText().toString();
				
				 
				 // An empty address only shows a centered toast; no dialog or thread is started.
				 if(Constants.ipAddress.compareTo("")==0){
					 Toast toast = Toast.makeText(WifiDirectConfScreen.ctx, WifiDirectConfScreen.this.getResources().getString(R.string.IP_ADD_MSG), Toast.LENGTH_SHORT);
					 toast.setGravity(Gravity.CENTER, 0, 0);
					 toast.show();
					 
				 }else{
					 
					 pd = new ProgressDialog(WifiDirectConfScreen.this);
					 pd.setMessage(WifiDirectConfScreen.this.getResources().getString(R.string.PLEASE_WAIT_MSG));
					 pd.setTitle(WifiDirectConfScreen.this.getResources().getString(R.string.PLEASE_WAIT_TITLE));
					 // Back and outside touches can't close the dialog, so only its Cancel button
					 // ends the wait, setting Constants.isDialogCancelled for other code to see.
					 pd.setCancelable(false);
					 pd.setButton(ProgressDialog.BUTTON_NEGATIVE, WifiDirectConfScreen.this.getResources().getString(R.string.strCancel),
							 new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 Constants.isDialogCancelled = true;
							 WifiDirectConfScreen.isConnectPressedFirst = false;

						 }
					 });
					 pd.show();
					 // The Handler was created on the UI thread in onCreate, so anything posted to
					 // it runs there.
					 mSocketThread = new Thread(new TCPClient(Constants.ipAddress, mHandler));
					 mSocketThread.start();				 

				 }

			}

		});
		
		
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				WifiDirectConfScreen.this.finish();
			}
		});	
		
		btnEditPort=(Button)findViewById(R.id.btnEdit);
		btnEditPort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				portEditDialog = new PortEditScreen(WifiDirectConfScreen.this);
				portEditDialog.setCancelable(true);
				portEditDialog.show();
			}
		});
		
	}

	/**
	 * Refreshes the port label from Constants.port, e.g. after PortEditScreen changes it; needs
	 * onCreate to have run first or txtPortNo is null.
	 */
	public static void setEditedPort() {
		
		txtPortNo.setText(Constants.port);
		
	}

	@Override
	 protected void onPause() {          
	           super.onPause();
	           // Dismisses any dialog from a connect attempt so it is not left showing while the
	           // activity leaves the foreground.
	           if(pd!=null)
	        	   pd.dismiss();          
	 }

	
}

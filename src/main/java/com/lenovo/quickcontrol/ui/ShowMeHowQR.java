/*
 * Help screen for connecting by QR code: the label opens MoreInfo, and onQrScannerClick starts the
 * scanner with request code 0. A successful scan is returned unchanged to the caller, which
 * SelectPcActivity handles like its own scan.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;

public class ShowMeHowQR extends Activity
{
	RelativeLayout mBtnBTUtitlity;
	TextView mTxtShowMeHow;
	public static Context ctxShowMeHowQR;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_me_how_qr);
		ctxShowMeHowQR = this;
		mTxtShowMeHow = (TextView)findViewById(R.id.lblShowMeHow);		
		
		mTxtShowMeHow.setOnClickListener(new View.OnClickListener() {					
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctxShowMeHowQR, MoreInfo.class);
				startActivity(intent);					
			}
		});
	}	
	
	/**
	 * Starts the scanner in QR mode; its result returns to onActivityResult below.
	 */
	public void onQrScannerClick(View view)
	{			
		Intent intent = new Intent("com.google.zxing.client.android.qcintent.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// A scanned code goes back to the screen that opened this help, which connects with it.
		if (resultCode == RESULT_OK)
		{
			setResult(resultCode, intent);
			finish();
		}
	}
}

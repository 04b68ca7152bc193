/*
 * Shows the about page: it inflates the about layout, turns the bracketed part of the Bluetooth
 * trademark string into an inline image, and makes links in the open-source text respond to taps.
 * On resume it records itself as tab 3 in the shared Constants, and on pause it can set the static
 * isAboutPaused flag for other code to read.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.utils.Constants;

public class About extends Fragment {

	// Variable declaration
	Context ctx;
	public boolean switchtrue = false;
	boolean isTimeoutChanged = false;
	public static boolean isAboutPaused = false;
	
	TextView txtOpenSourceReference, txtAdvancedSettings, txtBluetoothTrademark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// With setRetainInstance(true), the fragment object survives activity re-creation, and
		// onCreate is not called again in that case. ctx holds the application context, so it does
		// not keep a reference to the activity.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
		ctx = getActivity().getApplicationContext();
	}

	// This method creates the view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.about, container, false);
				
		txtOpenSourceReference = (TextView) v.findViewById(R.id.txtOpenSourceReference);
		txtBluetoothTrademark = (TextView) v.findViewById(R.id.txtBluetoothTrademark);
		
		String btTrademark = getResources().getString(R.string.strBluetoothTrademark);

		// The string resource must contain '[' before ']'. Otherwise setSpan gets a negative or
		// reversed range. Example: in "Foo [R] bar", '[' is at 4 and ']' is at 6, so the end is 7.
		// The span covers characters 4 to 6, which is "[R]".
		int openBracketPosition = btTrademark.indexOf("[");
		int closeBracketPosition = btTrademark.indexOf("]")+1;		
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(btTrademark);
		
		Bitmap btImage = BitmapFactory.decodeResource(getResources(), R.drawable.bt_r);
		
		// Replace the bracketed placeholder with the Bluetooth trademark image
		 ssb.setSpan(new ImageSpan(btImage), openBracketPosition, closeBracketPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		 
		 // SPANNABLE keeps the ImageSpan attached, so the image is drawn in place of the bracketed
		 // text.
		 txtBluetoothTrademark.setText(ssb, TextView.BufferType.SPANNABLE);
		
		// Without a link movement method, URL spans in this text would render but not react to
		// taps.
		txtOpenSourceReference.setMovementMethod(LinkMovementMethod.getInstance());

		try {
			Thread.sleep(60);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Nothing happens on pause unless isTimeoutChanged is true. Then it is cleared, and the
		// static isAboutPaused flag is raised for other code to see.
		if (isTimeoutChanged) {

			isTimeoutChanged = false;
			isAboutPaused = true;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets code that reads the shared Constants know which tab is in front.
		Constants.tabCurrentIndex = 3;
	}

}

/*
 * Application subclass that, on startup, stores the application context in a static field and
 * loads the port number into the static portnum. getAppContext returns null until onCreate has
 * run.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.lenovo.quickcontrol.utils.Constants;

/**
 * The QC Initializer Class.
 * 
 * The QC initial portnumber is defined, when user changes in settings the changed portnumber will be taken when connecting to  PC.
 * 
 */
public class QCInitializer extends Application {

	private static Context context;
	public static int portnum;

	public static int connectionMethod = 0;
	public int WIFI = 1;
	public String nextLine;
	public Handler mHandler;

	public void onCreate() {
		super.onCreate();
		QCInitializer.context = getApplicationContext();
		setPort();
	}

	public static Context getAppContext() {
		return QCInitializer.context;
	}


	public  void setConnectionMethod(int method) {
		connectionMethod = method;
	}

	public  static int getConnectionMethod() {
		return connectionMethod;
	}


	public void setHandler(Handler handler) {
		mHandler = handler;
	}


	public Handler getHandler() {
		return mHandler;
	}

	public void setNewLine(String line){
		nextLine = line;
	}

	public String getLine() {
		return nextLine;
	}

	public void setPort(){
		// The port is read as a string from the default shared preferences under "port_number",
		// falling back to Constants.port. It is then parsed with Integer.parseInt, which throws
		// NumberFormatException on non-numeric text.
		portnum = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(QCInitializer.getAppContext()).getString("port_number", Constants.port));
	}

	public static int getPort(){
		return portnum;
	}
}

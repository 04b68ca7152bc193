/*
 * Holds fixed values and mutable static settings shared across the app, such as the connection
 * address, port and dialog state.
 */
package com.lenovo.quickcontrol.utils;

public class Constants {
	public static final long INACTIVE_WARNING = 300000;// in millisec (5 min)
	public static final int CLICK_NO = 0;
	public static final int CLICK_LEFT = 1;
	public static final int CLICK_RIGHT = 2;
    public static final boolean DEBUG = false;
    public static int SPLASHTIME=2000;
    public static int KEEP_ALIVE_INTERVAL = 5000;
    public static int KEEP_TIMEOUT = 5000;
    public static String password = "abcd123";
    /**
     * Kept as a string because it is shown directly in the port label.
     */
    public static String port = "5366";
    /**
     * Seeds the address field on the connect screen and holds the last address a connect was tried
     * with.
     */
    public static String ipAddress = "";
    public static String selectedPcName="";
    public static String winPcName= "";
    /**
     * Reset to false on each connect press; the progress dialog's Cancel button sets it true.
     */
    public static boolean isDialogCancelled=false;
    public static int soTimeoutDelay = 5000;
    public static int tabCurrentIndex = 0;
    public static String conType="";
    public static int foregroundwindow=0;
    public static int volume_settings=1000;
    public static String virtualkbdata="";
    public static int cursorsize=0;
    public static String MachineType="";
}

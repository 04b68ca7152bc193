package com.lenovo.connect.BluetoothSDK;

/**
 * BluetoothSDK - Wrapper library for Bluetooth communication functionality
 * 
 *	BluetoothSDK.jar is a library function that allows Android devices to communicate with each other over Bluetooth.
 *	Each device stores a reference to the BluetoothController and a reference to the BluetoothConstants class. BluetoothController is initialized and the discoverable and enableBluetooth functions are called. These functions both take in a handler as an argument, which is where the results are returned. Upon successfully determining that Bluetooth is enabled and discoverable, device search is initialized. 
 * Each device then runs on a Handler and uses if statements to check for various message types being passed through. Once the client device calls Connect, the server device connection handler receives connection success. Then the server remote device calls SendData, and the client remote device receives a DATA_RECEIVED message in its handler. After all this is done, each Handler can call Disconnect if they want to end the communication.
 **/
public final class R
{
	public static final class drawable
	{
		public static final int ic_launcher=0x7f02003d;
	}
	public static final class id
	{
		public static final int menu_settings=0x7f0b00dd;
	}
	public static final class menu
	{
		public static final int activity_main=0x7f0c0000;
	}
	public static final class string
	{
		public static final int app_name=0x7f060000;
		public static final int hello_world=0x7f060001;
		public static final int menu_settings=0x7f060002;
	}
	public static final class style
	{
		public static final int AppBaseTheme=0x7f070000;
		public static final int AppTheme=0x7f070001;
	}
}

package com.lenovo.connect.BluetoothSDK;

/**
 * Holds the request codes, bundle keys, connection states and handler message ids that the
 * controller and its two helper activities share.
 */
public class BluetoothConstants
{
	// Enable / disable debugging
	public static final boolean DEBUG = false;
	
	// Constants for the activities called to perform various functions
	public static final int REQUEST_ENABLE_BLUETOOTH = 0x100;
	/**
	 * The request codes (0x100 to 0x102) and the connection events (0x103 to 0x107) do not
	 * overlap, so one handler can tell every message apart by its what field.
	 */
	public static final int REQUEST_DISCOVERABLE = 0x101;
	public static final int REQUEST_NEARBY_DEVICES = 0x102;
	
	// Constants to denote bundle entries in messages sent from the various activities
	public static final String EXTRA_ENABLE_BLUETOOTH = "enableBTResult";
	public static final String EXTRA_DISCOVERABLE_SECONDS = "discoverableSeconds";
	
	// Constants to denote different connection states
	public static final int STATUS_DISCONNECTED = 0;
	/**
	 * These four states are the only values the controller stores as its connection status.
	 */
	public static final int STATUS_CONNECTING = 1;
	public static final int STATUS_LISTENING = 2;
	public static final int STATUS_CONNECTED = 3;
	
	// Constants denoting connection events that call the handler provided by the caller
	public static final int CONNECTION_FAILED = 0x103;
	public static final int CONNECTION_MADE = 0x104;
	public static final int SERVER_FAILED = 0x105;
	public static final int DATA_RECEIVED = 0x106;
	public static final int CONNECTION_LOST = 0x107;
	
	// Constants to denote bundle entries in connection made, server failed and connection lost messages
	public static final String EXTRA_DEVICE_NAME = "deviceName";
	public static final String EXTRA_DEVICE_ADDRESS = "deviceAddress";
	public static final String EXTRA_SERVER_NAME = "serverName";
	public static final String EXTRA_SERVER_UUID = "serverUuid";
}

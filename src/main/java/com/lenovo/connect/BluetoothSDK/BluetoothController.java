package com.lenovo.connect.BluetoothSDK;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

/**
 * The controller is a singleton. Each constructor call replaces the instance, and both helper
 * activities find their handlers through GetInstance(), so a controller must exist before either
 * activity starts.
 */
public class BluetoothController
{
	// Object reference for singleton instance
	private static BluetoothController m_instance = null;
	
	// Object reference for Bluetooth adapter
	private BluetoothAdapter m_adapter = null;
	
	// Connection status variable
	private volatile int mi_status = BluetoothConstants.STATUS_DISCONNECTED;
	
	// Handler for Bluetooth enable and discoverable functions
	private Handler m_enableHandler = null;
	private Handler m_discoverableHandler = null;
	
	// Handlers and variables for nearby devices function 
	private Handler m_nearbyDevicesHandler = null;
	private Vector<BluetoothDevice> m_nearbyDevices = null;
	private BroadcastReceiver m_deviceSearchReceiver = null;
	
	private Handler m_connectionHandler = null;
	
	// Threads and variables for establishing a Bluetooth connection
	private ConnectToServerThread m_clientThread = null;
	private AcceptConnectionThread m_serverThread = null;
	private ActiveConnectionThread m_connectionThread = null;
	
	/**
	 * This is a static index into dataReceived. Connect, StartServer and SendData reset it to 0,
	 * and each stored received packet raises it by one.
	 */
	static int packetCount=0;
	/**
	 * Connect and StartServer allocate six fresh slots here, so it holds at most six packets
	 * received since the last send.
	 */
	private byte [][] dataReceived;
	
	public BluetoothController()
	{
		// Set the singleton instance
		m_instance = this;
		
		// Get the Bluetooth adapter
		m_adapter = BluetoothAdapter.getDefaultAdapter();
		
		// Initialize nearby devices list
		m_nearbyDevices = new Vector<BluetoothDevice>();
	}
	
	/**
	 * 
	 * @return Returns the singleton instance of the controller
	 */
	public static BluetoothController GetInstance()
	{
		// This is null until a controller has been constructed.
		return m_instance;
	}
	
	/**
	 * 
	 * @return Returns the Handler object passed to Bluetooth enable utility function 
	 */
	public Handler GetEnableHandler()
	{
		return m_enableHandler;
	}
	
	/**
	 * 
	 * @return Returns the Handler object passed to Bluetooth discoverable utility function
	 */
	public Handler GetDiscoverableHandler()
	{
		return m_discoverableHandler;
	}
	
	/**
	 * 
	 * @return Returns the device's current connection status
	 */
	public int GetStatus()
	{
		return mi_status;
	}
	
	/**
	 * Use to check whether the device supports Bluetooth or not
	 * @return Returns 'true' if the device supports Bluetooth, 'false' otherwise
	 */
	public boolean IsBluetoothSupported()
	{
		// getDefaultAdapter() returns null on hardware without Bluetooth, and every other check
		// relies on this test.
		boolean result = false;
		
		// Check if the Bluetooth adapter is valid
		if (m_adapter != null)
		{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Use to check whether Bluetooth is enabled or not
	 * @return Returns 'true' if Bluetooth is enabled, 'false' otherwise
	 */
	public boolean IsBluetoothEnabled()
	{
		boolean result = false;
		
		// Check if Bluetooth is supported and enabled
		if (IsBluetoothSupported() == true)
		{
			// Only STATE_ON counts, so an adapter that is still turning on reports false.
			if (m_adapter.getState() == BluetoothAdapter.STATE_ON)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Use to enable Bluetooth on the device
	 * @param m_context Calling context
	 * @param m_enableHandler Handler to receive the result of the enable Bluetooth operation. 
	 * 							Message id: REQUEST_ENABLE_BLUETOOTH. 
	 * 							Message bundle: EXTRA_ENABLE_BLUETOOTH - boolean representing whether the process was successful
	 */
	public void EnableBluetooth(Activity m_context, Handler m_enableHandler)
	{
		// When Bluetooth is already on or an argument is null, nothing starts and the handler
		// receives no message.
		if (IsBluetoothSupported() == true && IsBluetoothEnabled() == false && m_context != null && m_enableHandler != null)
		{
			// Set the handler for results
			this.m_enableHandler = m_enableHandler;
			
			// Start an activity to enable Bluetooth
			Intent i_enable = new Intent(m_context, EnableBluetoothActivity.class);
			// The handler is stored before the activity starts because the activity reads it
			// through GetEnableHandler() in onCreate.
			m_context.startActivity(i_enable);
		}
	}
	
	/**
	 * 
	 * @param m_context Calling context
	 * @param m_discoverableHandler Handler to receive discoverable results. 
	 * 							Message id: REQUEST_DISCOVERABLE. 
	 * 							Message bundle:
	 * 							EXTRA_DISCOVERABLE_SECONDS - int representing how long the device is discoverable.
	 * 														 0 means the request was denied.
	 */
	public void MakeDeviceDiscoverable(Activity m_context, Handler m_discoverableHandler)
	{
		// Unlike EnableBluetooth, this does not require Bluetooth to already be on.
		if (IsBluetoothSupported() == true && m_context != null && m_discoverableHandler != null)
		{
			// Set the handler for results
			this.m_discoverableHandler = m_discoverableHandler;
			
			// Start an activity to make the device discoverable
			Intent i_discover = new Intent(m_context, EnableDiscoveryActivity.class);
			m_context.startActivity(i_discover);
		}
	}
	
	/**
	 * Use to cancel any ongoing device discoveries
	 * @return Returns 'true' if the device discovery is successfully cancelled, 'false' otherwise
	 */
	public boolean CancelDeviceDiscovery()
	{
		boolean result = false;
		
		// Check if Bluetooth is supported
		if (IsBluetoothSupported() == true)
		{
			// Cancel the currently ongoing discovery
			result = m_adapter.cancelDiscovery();
		}
		
		return result;
	}
	
	/**
	 * Use to find all discoverable devices in the area.
	 * Do not close the calling activity till the search is over.
	 * @param m_context Calling context
	 * @param m_nearbyDevicesHandler Handler to receive the results of the device search. 
	 * 									Message id: REQUEST_NEARBY_DEVICES. 
	 * 									Message obj: Vector<BluetoothDevice> object with handles of all discoverable devices in the area
	 * @return Returns 'true' if the device discovery is successfully initiated, 'false' otherwise
	 */
	public boolean GetNearbyDevices(Context m_context, Handler m_nearbyDevicesHandler)
	{
		// The receiver built here unregisters itself when discovery finishes, so the context that
		// registers it has to stay alive until then.
		boolean result = false;
		
		// Check if Bluetooth is supported and enabled
		if (IsBluetoothSupported() == true && IsBluetoothEnabled() == true && m_context != null && m_nearbyDevicesHandler != null)
		{
			// Register the nearby devices handler
			this.m_nearbyDevicesHandler = m_nearbyDevicesHandler;
			
			// Initialize the receiver
			m_deviceSearchReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context m_context, Intent i_intent)
				{
					if (m_context != null && i_intent != null)
					{
						// Get the intent action
						String s_action = i_intent.getAction();
						
						// Switch based on action type
						if (s_action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED) == true)
						{
							// Clear the list of nearby devices.
							// There could have been an earlier discovery and the unregister method might not have got called in between
							m_nearbyDevices.clear();
						}
						else if (s_action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED) == true)
						{
							// Send the results
							Message m_discoveredDevices = BluetoothController.this.m_nearbyDevicesHandler.obtainMessage();
								// The message carries the controller's own vector, not a copy. The
								// next DISCOVERY_STARTED clears that same vector.
								m_discoveredDevices.what = BluetoothConstants.REQUEST_NEARBY_DEVICES;
								m_discoveredDevices.obj = m_nearbyDevices;
							BluetoothController.this.m_nearbyDevicesHandler.sendMessage(m_discoveredDevices);
					
							// Unregister this receiver; a later search may have replaced the field
							m_context.unregisterReceiver(this);
						}
						else if (s_action.equals(BluetoothDevice.ACTION_FOUND) == true)
						{
							// Get the device from the intent
							BluetoothDevice m_device = i_intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
							
							// A found broadcast without a device extra is ignored.
							if (m_device != null)
							{
								// Add the device to the list
								m_nearbyDevices.add(m_device);
							}
						}
					}
				}
			};
							
			// Register the receiver for notifications about discoverable devices
			IntentFilter i_filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			i_filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			i_filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			// The receiver is registered before discovery starts so the DISCOVERY_STARTED
			// broadcast is not missed.
			m_context.registerReceiver(m_deviceSearchReceiver, i_filter);
			
			// Start discovery of nearby devices
			result = m_adapter.startDiscovery();
			
			// Unregister the receiver if device search initialization failed
			if (result == false)
			{
				// No DISCOVERY_FINISHED will arrive after a failed start, so the receiver is
				// removed here instead.
				m_context.unregisterReceiver(m_deviceSearchReceiver);
			}
		}
		
		return result;
	}
	
	/**
	 * 
	 * @return Vector of all paired devices of class COMPUTER
	 */
	public Vector<BluetoothDevice> GetPairedDevices()
	{
		// Create the object for the paired devices vector
		Vector<BluetoothDevice> m_pairedDevices = null;
		
		// Check if Bluetooth is supported
		if (IsBluetoothSupported() == false)
		{
			// This returns null when there is no adapter, but an empty vector when no paired
			// computer is found.
			return m_pairedDevices;
		}
		
		// Get all the paired devices from the Bluetooth adapter
		Set<BluetoothDevice> m_devices = m_adapter.getBondedDevices();
		
		// Get the paired devices of class COMPUTER
		m_pairedDevices = new Vector<BluetoothDevice>();
		for (BluetoothDevice m_device : m_devices)
		{
			// A bonded device can report no Bluetooth class, so that case is skipped instead of
			// dereferenced.
			if (m_device.getBluetoothClass() != null && m_device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER)
			{
				m_pairedDevices.add(m_device);
			}
		}
		
		return m_pairedDevices;
	}
	
	/**
	 * 
	 * @param m_remoteDevice Handle of device to which the connection is to be made
	 * @param m_serverUuid UUID of server to which the connection is to be made
	 * @param m_connectionHandler Handler to receive connection messages.
	 * 									Connection success, message id: CONNECTION_MADE.
	 * 									Connection failure, message id: CONNECTION_FAILED.
	 * 									Connection lost, message id: CONNECTION_LOST.
	 * @return Returns 'true' if the connection is successfully initiated, 'false' otherwise
	 */
	public synchronized boolean Connect(BluetoothDevice m_remoteDevice, UUID m_serverUuid, Handler m_connectionHandler)
	{
		// Any active connection and listening server are cancelled first. Each cancel closes a
		// socket, which ends that thread's blocking call.
		boolean result = false;
		
		// Check if Bluetooth is supported and enabled
		if (IsBluetoothSupported() == true && IsBluetoothEnabled() == true && m_remoteDevice != null && m_serverUuid != null && m_connectionHandler != null)
		{
			// Exit any ongoing connection or attempt to establish another connection
			if (m_connectionThread != null)
			{
				m_connectionThread.Cancel();
				m_connectionThread = null;
			}
			
			// Exit any ongoing listening attempt to establish another connection
			if (m_serverThread != null)
			{
				m_serverThread.Cancel();
				m_serverThread = null;
			}
			
			// Set connection state indicator to 'connecting'
			mi_status = BluetoothConstants.STATUS_CONNECTING;
			
			// Close any earlier client connection attempts before creating a new one
			if (m_clientThread != null)
			{
				// Closing the old client socket makes its pending connect() throw. That thread
				// then reports CONNECTION_FAILED to whichever handler is current.
				m_clientThread.Cancel();
				m_clientThread = null;
			}
			
			// Set the handler for the result
			this.m_connectionHandler = m_connectionHandler;
			
			// Create the connection thread and start it
			m_clientThread = new ConnectToServerThread(m_remoteDevice, m_serverUuid);
			// connect() blocks, so the attempt runs on its own thread. A true result means the
			// attempt started, not that it succeeded.
			m_clientThread.start();
			
			result = true;
			// Each new connection attempt gets six empty packet slots.
			dataReceived = new byte[6][];
			packetCount = 0;
		}
		return result;
	}
	
	/**
	 * Use to exit any active connections, listening or connection attempts.
	 */
	public synchronized void Disconnect()
	{
		// Exit any ongoing connection
		if (m_connectionThread != null)
		{
			m_connectionThread.Cancel();
			m_connectionThread = null;
		}
		
		// Exit any ongoing listening attempt
		if (m_serverThread != null)
		{
			m_serverThread.Cancel();
			m_serverThread = null;
		}
		
		// Close any earlier client connection attempts
		if (m_clientThread != null)
		{
			m_clientThread.Cancel();
			m_clientThread = null;
		}
		
		// Set connection state indicator to 'disconnected'
		mi_status = BluetoothConstants.STATUS_DISCONNECTED;
	}
	
	/**
	 * 
	 * @param m_dataBuffer Data to be sent in byte format
	 * @return Returns 'true' if the data is successfully sent, 'false' otherwise
	 */
	public synchronized boolean SendData(byte [] m_dataBuffer)
	{
		// Replies after a send fill dataReceived again from slot 0. Slots past the new count keep
		// packets from earlier rounds.
		packetCount = 0;
		boolean result = false;
		
		if (m_connectionThread != null)
		{
			// Without an active connection this returns false and nothing is sent.
			result = m_connectionThread.Write(m_dataBuffer);
		}
		
		return result;
	}
	
	/**
	 * 
	 * @return Returns the packets received from the other end since the last send.
	 */
	public synchronized byte[][] readData() {
		// This returns the live array, not a copy. Slots that have not been filled are null.
		return dataReceived;
	}
	
	/**
	 * Use to start a server that will listen for connections requests from paired devices.
	 * Do not call the connect method if StartServer is being called, it will terminate the connect request.
	 * @param m_serverName Name of server
	 * @param m_serverUuid UUID of server
	 * @param m_connectionHandler Handler to receive connection messages.
	 * 							Incoming connection success, message id: CONNECTION_MADE.
	 * 							Exit listening, message id: SERVER_FAILED.
	 * 							Connection lost, message id: CONNECTION_LOST.
	 * @return Returns 'true' if the server is successfully created, 'false' otherwise
	 */
	public synchronized boolean StartServer(String m_serverName, UUID m_serverUuid, Handler m_connectionHandler)
	{
		// All three threads are cancelled, so starting a server also ends any client attempt that
		// is under way.
		boolean result = false;
		
		// Check if Bluetooth is supported and enabled
		if (IsBluetoothSupported() == true && IsBluetoothEnabled() == true && m_serverName != null && m_serverUuid != null && m_connectionHandler != null)
		{
			// Close any earlier connections, listening or client connection attempts
			if (m_connectionThread != null)
			{
				m_connectionThread.Cancel();
				m_connectionThread = null;
			}
			
			if (m_clientThread != null)
			{
				m_clientThread.Cancel();
				m_clientThread = null;
			}
			
			if (m_serverThread != null)
			{
				m_serverThread.Cancel();
				m_serverThread = null;
			}
			
			// Set connection state indicator to 'listening'
			mi_status = BluetoothConstants.STATUS_LISTENING;
			
			// Set the client connection handler
			this.m_connectionHandler = m_connectionHandler;

			// Create a connection thread and start listening on the connection from a client
			m_serverThread = new AcceptConnectionThread(m_serverName, m_serverUuid);
			// accept() blocks on this thread until a client connects, the socket is closed, or an
			// error occurs.
			m_serverThread.start();
			
			result = true;
			// A new server gets six empty packet slots, just as Connect does.
			dataReceived = new byte[6][];
			packetCount = 0;
		}
		
		return result;
	}
	
	/**
	 * Calls the handler for connection failed
	 */
	private void ConnectionFailed()
	{
		// Set connection state indicator to 'disconnected'
		mi_status = BluetoothConstants.STATUS_DISCONNECTED;
		
		// This is called from the client thread. It only sets the status and posts
		// CONNECTION_FAILED.
		if (m_connectionHandler != null)
		{
			// Send connection failed message to handler
			Message m_connFailed = m_connectionHandler.obtainMessage();
				m_connFailed.what = BluetoothConstants.CONNECTION_FAILED;
			m_connectionHandler.sendMessage(m_connFailed);
		}
	}
	
	/**
	 * Initializes the connection thread
	 * @param m_connectionSocket Socket of the established connection
	 * @param m_remoteDevice Device on the other end of the connection
	 */
	private synchronized void Connected(BluetoothSocket m_connectionSocket, BluetoothDevice m_remoteDevice)
	{
		// Exit any previous connection
		if (m_connectionThread != null)
		{
			// This runs from the client or server thread once a socket is connected. It replaces
			// any previous connection.
			m_connectionThread.Cancel();
			m_connectionThread = null;
		}
		
		// Create thread to handle the connection
		m_connectionThread = new ActiveConnectionThread(m_connectionSocket);
		// The status becomes CONNECTED only after the reading thread has started.
		m_connectionThread.start();
		
		// Set connection state indicator to 'connected'
		mi_status = BluetoothConstants.STATUS_CONNECTED;
		
		if (m_connectionHandler != null)
		{
			// Send connection made message to handler
			Message m_connMade = m_connectionHandler.obtainMessage();
				m_connMade.what = BluetoothConstants.CONNECTION_MADE;
				
				// The device name and address are added only when the remote device is known.
				// Otherwise CONNECTION_MADE carries no bundle.
				if (m_remoteDevice != null)
				{
					Bundle m_deviceInfo = new Bundle();
						m_deviceInfo.putString(BluetoothConstants.EXTRA_DEVICE_NAME, m_remoteDevice.getName());
						m_deviceInfo.putString(BluetoothConstants.EXTRA_DEVICE_ADDRESS, m_remoteDevice.getAddress());
					m_connMade.setData(m_deviceInfo);
				}
				
			m_connectionHandler.sendMessage(m_connMade);
		}
	}
	
	/**
	 * 
	 * @param m_serverName Name of server that failed to start
	 * @param m_serverUuid UUID of server that failed to start
	 */
	private void StartServerFailed(String m_serverName, UUID m_serverUuid)
	{
		// Set connection state indicator to 'disconnected'
		mi_status = BluetoothConstants.STATUS_DISCONNECTED;
		
		if (m_connectionHandler != null)
		{
			// Send server failed message to handler
			Message m_stopServer = m_connectionHandler.obtainMessage();
				m_stopServer.what = BluetoothConstants.SERVER_FAILED;
				
				// The name and UUID are bundled only when both are set. A server built from null
				// arguments reports SERVER_FAILED without them.
				if (m_serverName != null && m_serverUuid != null)
				{
					Bundle m_serverInfo = new Bundle();
						m_serverInfo.putString(BluetoothConstants.EXTRA_SERVER_NAME, m_serverName);
						m_serverInfo.putString(BluetoothConstants.EXTRA_SERVER_UUID, m_serverUuid.toString());
					m_stopServer.setData(m_serverInfo);
				}
				
			m_connectionHandler.sendMessage(m_stopServer);
		}
	}
	
	/**
	 * Cleans up the threads and sockets if the other side terminated an ongoing connection
	 */
	private synchronized void ConnectionLost()
	{
		// Close all connection and listening threads
		if (m_connectionThread != null)
		{
			// This is reached from the connection thread itself, so this Cancel closes a socket
			// that has already failed.
			m_connectionThread.Cancel();
			m_connectionThread = null;
		}
		
		if (m_clientThread != null)
		{
			m_clientThread.Cancel();
			m_clientThread = null;
		}
		
		if (m_serverThread != null)
		{
			m_serverThread.Cancel();
			m_serverThread = null;
		}
		
		// Set connection state indicator to 'disconnected'
		mi_status = BluetoothConstants.STATUS_DISCONNECTED;
		
		if (m_connectionHandler != null)
		{
			// Send connection lost message to handler
			Message m_connLost = m_connectionHandler.obtainMessage();
				m_connLost.what = BluetoothConstants.CONNECTION_LOST;
			m_connectionHandler.sendMessage(m_connLost);
		}
	}
	
	/*
	 * <---------------------- THREAD INITIATING A CONNECTION REQUEST TO A SERVER  ---------------------->
	 */
	private class ConnectToServerThread extends Thread
	{
		private BluetoothDevice m_device = null;
		private BluetoothSocket m_socket = null;
		
		/**
		 * Class constructor
		 * @param m_device BluetoothDevice to make a connection to
		 * @param m_serverUuid UUID to identify the server on the other end
		 */
		public ConnectToServerThread(BluetoothDevice m_device, UUID m_serverUuid)
		{
			// Set the device
			this.m_device = m_device;
			
			// Create socket with the other end if input parameters are valid
			if (m_device != null && m_serverUuid != null)
			{
				// Get a BluetoothSocket to connect with the BluetoothDevice
				BluetoothSocket m_tempSocket = null;
				// On IOException the socket stays null, and run() then reports CONNECTION_FAILED
				// without trying to connect.
				try
				{
					// Request to get an RFCOMM socket to the server
					m_tempSocket = m_device.createRfcommSocketToServiceRecord(m_serverUuid);
				}
				catch (IOException e)
				{
				}
				
				// Save the socket
				m_socket = m_tempSocket;
			}
		}
		
		/**
		 * Calls the connect method of the socket
		 */
		public void run()
		{
			// Check if socket is valid
			if (m_socket == null)
			{
				// Exit here since connection cannot be made
				ConnectionFailed();
				return;
			}
			
			// Cancel discovery since it slows down connection attempts
			CancelDeviceDiscovery();
			
			// Connect to the other end
			try
			{
				// This blocks until connected or until the socket is closed by Cancel(), and
				// either failure reports CONNECTION_FAILED.
				m_socket.connect();
			}
			catch (IOException e)
			{
				// Exit here since the connection could not be made. An attempt that a newer
				// Connect or Disconnect cancelled reports nothing, so the current one is not
				// marked failed.
				synchronized (BluetoothController.this)
				{
					if (m_clientThread == this)
					{
						ConnectionFailed();
					}
				}
				return;
			}
			
			// Start the connection thread to control the connection
			Connected(m_socket, m_device);
		}
		
		/**
		 * Cancels any client connection attempts
		 */
		public void Cancel()
		{
			if (m_socket != null)
			{
				try
				{
					m_socket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
	
	/*
	 * <---------------------- THREAD ACCEPTING INCOMING CONNECTION REQUESTS FROM A CLIENT  ---------------------->
	 */	
	private class AcceptConnectionThread extends Thread
	{
		private BluetoothServerSocket m_socket = null;
		private UUID m_serverUuid = null;
		/**
		 * This stays "" and the UUID stays null when the constructor arguments are null.
		 * StartServerFailed then omits the bundle.
		 */
		private String m_serverName = "";
		
		/**
		 * Constructor for initializing the connection thread
		 * @param m_serviceName Name of server
		 * @param m_serviceUuid UUID of server so that the client can find it
		 */
		public AcceptConnectionThread(String m_serviceName, UUID m_serviceUuid)
		{
			if (m_serviceName != null && m_serviceUuid != null)
			{
				// Save the server information
				m_serverName = m_serviceName;
				m_serverUuid = m_serviceUuid;
				
				// Create a temporary BluetoothServerSocket
				BluetoothServerSocket m_tempSocket = null;
				try
				{
					// If this throws, the server socket stays null and run() reports
					// SERVER_FAILED.
					m_tempSocket = m_adapter.listenUsingRfcommWithServiceRecord(m_serviceName, m_serviceUuid);
				}
				catch (IOException e)
				{
				}
				
				// Save the BluetoothServerSocket
				m_socket = m_tempSocket;
			}
		}
		
		public void run()
		{
			// Check if server socket is valid
			if (m_socket == null)
			{
				// Exit since connection establishment cannot happen
				StartServerFailed(m_serverName, m_serverUuid);
				return;
			}
			
			// Listen to the server socket till the connection is accepted
			BluetoothSocket m_socketObj = null;
			try
			{
				// Closing the server socket from Cancel() makes accept() throw, which is reported
				// as SERVER_FAILED.
				m_socketObj = m_socket.accept();
			}
			catch (IOException e)
			{
				StartServerFailed(m_serverName, m_serverUuid);
				return;
			}
			
			// Get the handle to the remote device
			BluetoothDevice m_remoteDevice = m_socketObj.getRemoteDevice();
			
			// Start the connection thread to manage the connection
			Connected(m_socketObj, m_remoteDevice);
		}
		
		/**
		 * Cancels any server connection attempts
		 */
		public void Cancel()
		{
			if (m_socket != null)
			{
				try
				{
					m_socket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
	
	/*
	 * <-------------------------------- THREAD MANAGING ACTIVE BLUETOOTH CONNECTION -------------------------------->
	 */
	private class ActiveConnectionThread extends Thread
	{
		// Variables to store the connections' information
		private BluetoothSocket m_socket = null;
		private InputStream m_inStream = null;
		private OutputStream m_outStream = null;
		
		/**
		 * Class constructor to set up the connection
		 * @param m_socket Socket to be used for communicating
		 */
		public ActiveConnectionThread(BluetoothSocket m_socket)
		{
			// Check if the socket is valid
			if (m_socket != null)
			{
				// Save the socket
				this.m_socket = m_socket;
				
				// Streams used for communication with the other end
				InputStream m_tempIn = null;
				OutputStream m_tempOut = null;
				
				try
				{
					// Get the streams from the socket
					m_tempIn = this.m_socket.getInputStream();
					m_tempOut = this.m_socket.getOutputStream();
				}
				catch (IOException e)
				{
					// If either stream is missing, run() treats the connection as lost.
					m_tempIn = null;
					m_tempOut = null;
				}
				
				// Set the streams
				this.m_inStream = m_tempIn;
				this.m_outStream = m_tempOut;
			}
		}
		
		/**
		 * Run method to set up input and output and manage them accordingly
		 */
		public void run()
		{
			// Verify the validity of the socket and streams before starting communication
			if (m_socket == null || m_inStream == null || m_outStream == null)
			{
				ConnectionLost();
				return;
			}
			
			// Listen for incoming data in the input stream and pass the data over for custom processing
			byte[] m_buffer;
			
			// The loop ends only when a read throws, for example when the socket is closed or the
			// peer drops.
			while (true)
			{
				// A new buffer is made for every read because each one is handed to the handler
				// and kept in dataReceived. Reusing a buffer would overwrite earlier packets.
				try
				{
					// Each packet is read into a fresh 480 byte buffer
					m_buffer = new byte[480];
					
					// Get the full packet and send it to processing
					int m_bytesRead = m_inStream.read(m_buffer, 0, 480);
					
					// The end of the stream means the other side has closed the connection
					if (m_bytesRead < 0)
					{
						throw new IOException("End of stream");
					}
					
					// Send the bytes read for processing
					HandleReceivedData(Arrays.copyOf(m_buffer, m_bytesRead));
				}
				catch (IOException e)
				{
					// Disconnect and cleanup since data can not be read anymore. A connection that
					// Connect, StartServer or Disconnect replaced or ended reports nothing, so the
					// current one is left alone.
					synchronized (BluetoothController.this)
					{
						if (m_connectionThread == this)
						{
							ConnectionLost();
						}
					}
					break;
				}
			}
		}
		
		/**
		 * Closes the active connection
		 */
		public void Cancel()
		{
			if (m_socket != null)
			{
				try
				{
					m_socket.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		
		/**
		 * Method to process the received bytes
		 * @param m_dataBuffer Data received on the stream
		 */
		private void HandleReceivedData(byte [] m_dataBuffer)
		{
			// A read gives at least one byte, so this length check always passes.
			if (m_dataBuffer != null && m_dataBuffer.length != 0)
			{
				if (m_connectionHandler != null)
				{
					// Create message and send it to the handler for processing
					Message m_processData = m_connectionHandler.obtainMessage();
					m_processData.what = BluetoothConstants.DATA_RECEIVED;
					m_processData.obj = m_dataBuffer;
					
					// Store the packet and notify only while there is room left
					if (packetCount < dataReceived.length) {
						// Once six packets are stored, later packets are dropped and no
						// DATA_RECEIVED message is sent until SendData resets the count.
						dataReceived[packetCount] = m_dataBuffer;
						packetCount++;
					m_connectionHandler.sendMessage(m_processData);
					}
				}
			}
		}
		
		/**
		 * 
		 * @param m_dataBuffer Data to be sent
		 * @return Returns 'true' if sending was successful, 'false' otherwise
		 */
		public boolean Write (byte [] m_dataBuffer)
		{
			boolean result = false;
			
			// Null or empty data is rejected and reported as not sent.
			if (m_socket != null && m_outStream != null && m_dataBuffer != null && m_dataBuffer.length != 0)
			{
				int dataLength = m_dataBuffer.length;
				// The outgoing packet is the payload plus a four-byte length prefix.
				byte[] dataBuffer = new byte[m_dataBuffer.length + 4];
				// The length is written big-endian. For example, 300 bytes gives the prefix 00 00
				// 01 2C, and the whole packet is 304 bytes.
				dataBuffer[0] = (byte) (dataLength >> 24);
				dataBuffer[1] = (byte) ((dataLength >> 16) & 0xFF);
				dataBuffer[2] = (byte) ((dataLength >> 8) & 0xFF);
				dataBuffer[3] = (byte) (dataLength & 0xFF);
				System.arraycopy(m_dataBuffer, 0, dataBuffer, 4, dataLength);
				
				try
				{
					// Send the packet with the data length in the first four bytes
					m_outStream.write(dataBuffer);
					// True means the bytes were written to the stream, not that the peer received
					// them.
					result = true;
				}
				
				catch (IOException e)
				{
					result = false;
				}
			}
			return result;
		}
	}
}

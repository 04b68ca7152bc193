/*
 * Lists network peers and opens a TCP connection to the one whose row the user taps. onCreate
 * binds a listening socket on the local Wi-Fi address through ConnectFactory and starts its accept
 * thread. It also binds the UPnP service for the peer finder and fills the rows from the finder's
 * peer list. Three fields change together: deviceList holds the peers, listArray is an array copy
 * of it, and list holds their names in the same order, so row i of the adapter is listArray[i].
 * The activity is an Observer, so the listener's notifications reach update, which rebuilds all
 * three on the UI thread.
 */
package com.example.androidlnvconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lenovo.connect.ConnectFactory;
import com.lenovo.connect.IConnect;
import com.lenovo.connect.IPSubnetConnect;
import com.lenovo.upnpsettings.DeviceListRegistryListener;
import com.lenovo.upnpsettings.LnvUpnpService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import lenovo.connect.LnvPeerConnectionRequestedEvent;
import lenovo.connect.LnvPeerConnectionRequestedEventArgs;
import lenovo.connect.LnvPeerFinder;
import lenovo.connect.LnvPeerInformation;
import lenovo.connect.LnvPeerType;
import lenovo.connect.LnvPortType;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.container.Container;

/**
 * Implements Observer so the ConnectFactory accept loop, which receives this activity as its
 * context, can register it on the connection event.
 */
public class MainActivity extends Activity implements Observer {
	
	//single service reference, used to unregister the device registry listener
	private AndroidUpnpService upnpService;
	private static final Logger LOG = Logger.getLogger(MainActivity.class.getName());
	/**
	 * Replaced by the finder's list in onCreate, in the search menu item and in update; the
	 * registry listener in onCreate is given the first, empty instance.
	 */
	private ArrayList<LnvPeerInformation> deviceList= new ArrayList<LnvPeerInformation>();
	private static boolean serverPrepared = false;
	private ListView deviceListView;
	/**
	 * Row names backing deviceListAdapter; cleared and refilled in place, never replaced, because
	 * the adapter keeps this same list instance.
	 */
	private ArrayList<String> list= new ArrayList<String>();
	private ArrayAdapter<String> deviceListAdapter = null;
	private DeviceListRegistryListener deviceListRegistryListener;
	private ServiceConnection serviceConnection;
	private LnvPeerFinder lnvPeerFinder;
	private final String TAG = "MainActivity";
	private Handler handler = new Handler();
	private boolean connected = false;
	/**
	 * Array copy of deviceList taken at the last refresh; the position of a tapped row indexes it
	 * directly.
	 */
	private LnvPeerInformation[] listArray;
	private LnvPeerInformation lnvPeerInformation = new LnvPeerInformation();
	private LnvPeerConnectionRequestedEvent connectionRequestedEvent;
	private ServerSocket serverSocket;
	private IPSubnetConnect ipSubnetConnect= new IPSubnetConnect();
	public static Socket socket;
	public static final int SERVERPORT = 13636;
	private ExecutorService service;
	private Future<Socket> task;
	public static String SERVERIP = "10.0.2.15";
	LnvPeerConnectionRequestedEventArgs args =  new LnvPeerConnectionRequestedEventArgs();
	ConnectFactory connectFactory;
	
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Sets the port type on this activity's own peer record; the listener below is bound to
		// the port of the same enum value.
		lnvPeerInformation.setPortType(LnvPortType.LnvDiscoveryApp_QuickCast);
		
		deviceListView = (ListView) findViewById(R.id.listView1);

		deviceListAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                list);
		
		deviceListRegistryListener = new DeviceListRegistryListener(this, deviceList);
		deviceListView.setAdapter(deviceListAdapter);
		deviceListView.setOnItemClickListener(deviceItemClickListener);
		
		connectionRequestedEvent = new LnvPeerConnectionRequestedEvent();
		
		// The finder discovers peers through the registry listener and holds the service
		// connection that bindService uses below.
		lnvPeerFinder = new LnvPeerFinder(deviceListRegistryListener);
		try {
			// If the address cannot be built, the stack trace is printed and setup goes on.
			lnvPeerFinder.setLocalIpAddress(getLocalIpAddress());
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		
		ConnectFactory c = new ConnectFactory(this);
		connectFactory = c;
		
		try {
			// Binds the listening socket to the Wi-Fi address and the port of this port type, with
			// a backlog of 25; InitLocalSocket only logs a bind failure.
			c.InitLocalSocket(getLocalIpAddress(), LnvPortType.LnvDiscoveryApp_QuickCast.getPortType());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		// Must follow InitLocalSocket: the accept loop reads the bound listener and ends at once
		// if it is null or unbound.
		c.StreamSocketListener_ConnectionReceived().start();
		
		// Bound through the application context, so onDestroy must unbind through that context
		// with the same connection object.
		getApplicationContext().bindService(
				new Intent(this, LnvUpnpService.class),
				lnvPeerFinder.serviceConnection,
				Context.BIND_AUTO_CREATE);
		
		lnvPeerFinder.FindLnvPeersAsync();
		
		if (list != null) {
			list.clear();
		}
		
		// Read right after the search is requested, so the rows show only what the finder holds at
		// this moment.
		deviceList = this.lnvPeerFinder.GetLnvPeersListAsync();
		
		
		// The array is sized to the list so toArray fills it in place; with zero peers both the
		// array and the rows are empty.
		listArray = new LnvPeerInformation[deviceList.size()];        	

		deviceList.toArray(listArray);
		
		
		for (int i = 0; i < deviceList.size(); i++)
        {
			Log.e("MainActivity " +String.valueOf(i),listArray[i].toString());
			list.add(listArray[i].getName());
        }
        // Without this the ListView keeps showing the old rows, because the list was changed
        // behind the adapter.
        deviceListAdapter.notifyDataSetChanged();
        // Registers args on this activity's own event object, not on the event that ConnectFactory
        // notifies.
        this.connectionRequestedEvent.addObserver(args);
	}

	  @Override
	    protected void onDestroy(){
	        super.onDestroy();
		    if (upnpService != null) {
	            upnpService.getRegistry().removeListener(deviceListRegistryListener);
	        }
		    // Matches the bindService call in onCreate: same application context, same connection.
		    this.getApplicationContext().unbindService(lnvPeerFinder.serviceConnection);
		    // Stops the listener: the port is free again and no peer notifies this activity.
		    connectFactory.UnInitLocalSocket();
	    }

	
	
	AdapterView.OnItemClickListener deviceItemClickListener = new AdapterView.OnItemClickListener()
	 {
		protected Container createRootContainer(Service service) {
	        Container root = new Container();
	        
	        root.setId("0");
	        root.setTitle("Content Directory on " + service.getDevice().getDisplayString());
	        
	        return root;
	    }

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int paramInt,
				long arg3) {
			// The row position is valid here only because list and listArray are always rebuilt
			// together in the same order.
			LnvPeerInformation p = listArray[paramInt];
			
			try {
				// The cast only tests for null; a device of another type throws
				// ClassCastException, which the catch below logs.
				if((RemoteDevice) p.getDevice() != null)
				{
					RemoteDevice remoteDevice = (RemoteDevice) p.getDevice();
					p.getIPAddress(remoteDevice);
					Log.e(TAG, "IP address : " + p.getIPAddress(remoteDevice));
					
					LnvPeerInformation lnvPeerInformation = new LnvPeerInformation(remoteDevice);
					Log.e(TAG, "LnvPeerInformation : " + lnvPeerInformation.toString());
					// The factory keeps one static IPSubnetConnect, so every tap gets the same
					// instance and its cancel flag.
					IConnect iConnect = connectFactory.CreateConnection(LnvPeerType.IPSubnet);
					// Connect returns the thread unstarted; the socket is opened only once it
					// runs.
					final Thread cThread =	iConnect.Connect(lnvPeerInformation);
					cThread.start();
					
					// The socket is logged once the connect thread has opened it, on a thread of
					// its own, so the tap returns at once.
					final LnvPeerInformation peer = lnvPeerInformation;
					new Thread() {
						public void run() {
							try {
								// Waits until the connect attempt has succeeded or failed, so the
								// socket handle read next is the one that attempt set.
								cThread.join();
							} catch (InterruptedException e) {
								return;
							}
							Log.e(TAG, "Socket Click= "+ peer.getSocketHandle());
							Log.e(TAG +" Client Socket", String.valueOf(peer.getSocketHandle()));
						}
					}.start();
				
				}
				else
				{
					Log.e(TAG, "NOT REMOTE DEVICE");
				}
			} catch (Exception e) {
				// Any failure before the threads start, such as a bad cast, is logged and the tap
				// has no other effect.
				Log.e(TAG, "Connection failed: " + e);
			}
			
		}

	
	};
	
	
	
	@Override
	protected void onStop(){
		super.onStop();
	
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 1 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.search_lan)
				.setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 1, 0, R.string.toggle_debug_logging)
		.setIcon(android.R.drawable.ic_menu_info_details);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ConnectFactory c ;
		switch (item.getItemId()) {
		case 0:
			
			Log.v(TAG, "Server event " + connectionRequestedEvent);
			
			// Search repeats the finder query and the row rebuild done in onCreate.
			this.lnvPeerFinder.FindLnvPeersAsync();
			if (list != null) {
				list.clear();
			}
			
			deviceList = this.lnvPeerFinder.GetLnvPeersListAsync();
			
			
			listArray = new LnvPeerInformation[deviceList.size()];        	

			deviceList.toArray(listArray);
			
			
			for (int i = 0; i < deviceList.size(); i++)
	        {
				Log.e("MainActivity " +String.valueOf(i),listArray[i].toString());
				list.add(listArray[i].getName());
	        }
	        deviceListAdapter.notifyDataSetChanged();
			Log.e(TAG, "Server port "  + socket);
			
			break;
			
		case 1:
			// Starts another listener in place of the running one, which is stopped first so
			// that the new one can bind the same address and port.
			connectFactory.UnInitLocalSocket();
			// The old factory's accept loop has ended before this one binds; only the new factory
			// is kept for taps and for onDestroy.
			c = new ConnectFactory(this);
			connectFactory = c;
			
			try {
				c.InitLocalSocket(getLocalIpAddress(), LnvPortType.LnvDiscoveryApp_QuickCast.getPortType());
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			
			c.StreamSocketListener_ConnectionReceived().start();
			
			break;
		default:
			break;
		}
		
		// Returning false lets Android go on with its normal handling of the item.
		return false;

	}
	
	
	/**
	 * Returns the IPv4 address of the current Wi-Fi connection.
	 * 
	 * @throws UnknownHostException
	 */
	public InetAddress getLocalIpAddress() throws UnknownHostException {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The int holds the first octet in its lowest byte, so the octets are read from low to
		// high: 0x6401A8C0 gives 0xC0, 0xA8, 0x01, 0x64, that is 192.168.1.100. With no Wi-Fi
		// address it is 0, which gives 0.0.0.0.
		int ipAddress = wifiInfo.getIpAddress();
		return InetAddress.getByName(String.format("%d.%d.%d.%d",
				(ipAddress & 0xff), (ipAddress >> 8 & 0xff),
				(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff)));

	}
	
	private void getIpAddress(String host) throws UnknownHostException{
		Log.e("DeviceListRegistryListener HOST NAME", host);
		InetAddress ia;		

		// A host name may need a DNS lookup here, unlike a numeric address; the result is only
		// logged.
		ia = InetAddress.getByName(host);
		
		Log.e("DeviceListRegistryListener IP ADDRESS", String.valueOf(ia));
		
	}

	@Override
	public void update(Observable arg0, Object data) {
		// The listener notifies on its accept thread; the rows change on the UI thread.
		runOnUiThread(new Runnable() { public void run() {
		Log.e(TAG,"update list");
		
        ArrayList<LnvPeerInformation> getDeviceList = null;
        
        // The registry listener's list is used unless the notification carries its own.
        getDeviceList = deviceListRegistryListener.getDeviceList();
        
        // Only a list passed with the notification replaces it; null or other data keeps the
        // registry listener's list.
        if(data instanceof ArrayList<?>)
		{
        getDeviceList = (ArrayList<LnvPeerInformation>) data;
        Log.v("SERVER client socket", String.valueOf(data));	
		}
		deviceList = getDeviceList;
		listArray = new LnvPeerInformation[deviceList.size()];        	

		deviceList.toArray(listArray);
		list.clear();
		
		for (int i = 0; i < deviceList.size(); i++)
        {
			Log.e("MainActivity " +String.valueOf(i),listArray[i].toString());
			list.add(listArray[i].getName());
        }
        deviceListAdapter.notifyDataSetChanged();
		}});
	}
	
}

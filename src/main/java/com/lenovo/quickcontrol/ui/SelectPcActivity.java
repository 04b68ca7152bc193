/*
 * Lists the PCs saved in the local database and connects over TCP to the one the user taps, first
 * looking up its current address among peers found by the discovery service. onStart runs
 * UpnpServiceStartTask, whose onPreExecute builds the peer finder and binds the discovery service;
 * onStop unbinds and stops that service. A tap refreshes listUpnp, shows a wait dialog and matches
 * the saved Windows name against it; connectToPcFromList then copies the row into Constants and
 * starts a TCPClient thread. A QR scan result fills the same Constants fields and starts the same
 * kind of thread. Many fields are static so the static reload method and dialogs can reach the
 * current list and selection.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.db.PcList;
import com.lenovo.quickcontrol.db.PcListDataSource;
import com.lenovo.quickcontrol.socketclient.KeepAliveService;
import com.lenovo.quickcontrol.socketclient.TCPClient;
import com.lenovo.quickcontrol.utils.Constants;
import com.lenovo.upnpsettings.DeviceListRegistryListener;
import com.lenovo.upnpsettings.LnvUpnpService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import lenovo.connect.LnvPeerConnectionRequestedEvent;
import lenovo.connect.LnvPeerFinder;
import lenovo.connect.LnvPeerInformation;
import lenovo.connect.LnvPortType;

public class SelectPcActivity extends Activity
{
	public static final int SERVERPORT = 13636;
	
	Button btnAddNewPc;
	static ListView list;
	static List<PcList> pcListItems;
	/**
	 * Static so reloadListAfterDelete, which has no instance, can replace it together with
	 * pcListItems.
	 */
	static PcListAdapter adapter;
	private PcListDataSource datasource;
	PcNameEdit pcNameEditDilg;
	/**
	 * Set true on a row tap and false when the add button is pressed.
	 */
	public static boolean isFromList=false;
	/**
	 * Set true when a scan result arrives in onActivityResult; cleared in onPause.
	 */
	public static boolean isFromNoNFCQRScan;

	private Handler mHandler;
	public static Context ctxSelectPcActivity;
	/**
	 * Filled by a long press for the PcNameEdit dialog, together with selectedPos and selpcItem; a
	 * normal tap also sets selpcItem.
	 */
	public static String editPcName = "";
	public static int selectedPos;
	public static PcList selpcItem;
	/**
	 * Wait dialog shown while connecting; onPause dismisses it if one was created.
	 */
	public static ProgressDialog pd;
	/**
	 * Windows name of the tapped or long-pressed row, compared upper-cased against the names in
	 * listUpnp.
	 */
	public static String winPcName = "";
	Thread mSocketThread;
	public static boolean isAfterConError;
	
	//Start - Location service 
	private LnvPeerInformation lnvPeerInformation;
    private ArrayList<LnvPeerInformation> deviceList;
    private DeviceListRegistryListener deviceListRegistryListener;
    private LnvPeerFinder lnvPeerFinder;
    private LnvPeerConnectionRequestedEvent connectionRequestedEvent;
    private LnvPeerInformation[] listArray;
    public static ArrayList<String> listUpnp;
    private ArrayList<String> winpcname_check;
    Intent upnpServiceIntent;

    //End - Location Service

    public String DiscoveredWinPc_IP;
    TextView txtConByScan,lblShowMeHow ;
    ImageView imgConByScan;
    Button buttonConByScan ;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Stays false unless the starting intent asks for the scan controls, so they are hidden by
		// default.
		boolean needQRScanButton= false;
		// The extra is read on every create, so a recreated screen keeps the scan controls its
		// caller asked for.
		Bundle extras = getIntent().getExtras();			

		if(extras !=null)
		{			
		 needQRScanButton = extras.getBoolean("needQRScanButton");			
	
		}
		
			
		// On API 14+ devices with NFC, setting a null NDEF push message means this screen offers
		// nothing to beam.
		if(Build.VERSION.SDK_INT >= 14 && getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC))
		{
			NfcAdapter mNfcAdapter=null;
			mNfcAdapter = NfcAdapter.getDefaultAdapter(this);	
			mNfcAdapter.setNdefPushMessage(null, this);
		}
		
		// Stored before the views are built because listeners and the static reload method create
		// dialogs and intents from it.
		ctxSelectPcActivity = this;
		TapPcActivity.isFromNFC = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pc);
		
		imgConByScan = (ImageView)findViewById(R.id.imgConByScan);
		buttonConByScan=(Button)findViewById(R.id.btnConByscan);
		txtConByScan=(TextView) findViewById(R.id.txtConByScan);
		lblShowMeHow = (TextView)findViewById(R.id.lblShowMeHow);
		
		// The scan controls need both the caller's request and the SplashScreen camera flag.
		if(needQRScanButton&&SplashScreen.isCameraAvailable)
		{
			imgConByScan.setVisibility(View.VISIBLE);
			buttonConByScan.setVisibility(View.VISIBLE);
			txtConByScan.setVisibility(View.VISIBLE);
			lblShowMeHow.setVisibility(View.VISIBLE);
			
			lblShowMeHow.setOnClickListener(new View.OnClickListener() {					
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctxSelectPcActivity, ShowMeHowQR.class);
					// Request code 0 is the same as the scanner's, so a scan passed back by
					// ShowMeHowQR reaches onActivityResult like a direct scan.
					startActivityForResult(intent, 0);					
				}
			});
			
		}
		else
		{
			// GONE rather than INVISIBLE, so the hidden controls take no layout space.
			imgConByScan.setVisibility(View.GONE);
			buttonConByScan.setVisibility(View.GONE);
			txtConByScan.setVisibility(View.GONE);
			lblShowMeHow.setVisibility(View.GONE);
		}
		
		// The database is opened only to load the list. The rows are kept in pcListItems, and
		// row positions index into it.
		datasource = new PcListDataSource(this);
		datasource.open();
		pcListItems = datasource.getAllPcListItems();

		 list = (ListView) findViewById(R.id.listPc);
		 list.setVerticalFadingEdgeEnabled(false);
		 
		 list.setClickable(true);
		 list.setSelector(android.R.color.holo_blue_bright);
		 list.setCacheColorHint(Color.rgb(255, 255, 255));
		 list.setSmoothScrollbarEnabled(true);
		 adapter = new PcListAdapter(this, pcListItems);
				 datasource.close();
		 datasource = null;
		
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, final View view, final int position, long idx) {
				 
				 // Rebuilds listUpnp from the peer finder before the lookup below, so the match
				 // uses the peers known at tap time.
				 DeviceDiscovery(); 
			
				 isFromList = true;
				 // Cleared before the wait dialog appears; the dialog's Cancel button is the only
				 // thing here that sets it true.
				 Constants.isDialogCancelled = false;
				 WifiDirectConfScreen.isFromWidi=false;
				 // dispatchMessage calls handleMessage directly on this thread, so the dialog is
				 // showing before the connection thread starts.
				 Handler h = new Handler()
				 {
					 public void handleMessage(final Message msg)
						{	
							pd = new ProgressDialog(ctxSelectPcActivity);
							pd.setMessage(getResources().getString(R.string.PLEASE_WAIT_MSG));
							pd.setTitle(getResources().getString(R.string.PLEASE_WAIT_TITLE));
							// Back does not close it; only the Cancel button does, and that button
							// only sets the flag.
							pd.setCancelable(false);
							pd.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() 
							{
						        @Override
						        public void onClick(DialogInterface dialog, int which)
						        {
						        	Constants.isDialogCancelled = true;
						        }
						    });
							pd.show();
							
						}
					 };
						
					Message msg = h.obtainMessage(1);
					h.dispatchMessage(msg);
					
					
					winPcName =pcListItems.get(position).getWinpcaname();
					
					//Start Network location
					winpcname_check = new ArrayList<String>();
					winpcname_check.add(winPcName);
					// Reset so an address found for an earlier tap is not reused for this row.
					DiscoveredWinPc_IP = null;
					
					if(listUpnp!=null){
					for(int tapPcactivitylistlength =  listUpnp.size(),i=0; i< tapPcactivitylistlength;i++){
					String DiscoveredWinPC=listUpnp.get(i);
					if(DiscoveredWinPC.equals(winPcName.toUpperCase())){
						
						//Discovered windows pc ip address
						if(i+1 < tapPcactivitylistlength){
							DiscoveredWinPc_IP =  listUpnp.get(i+1);
						}
						
					}
					}
					}
					
					
					//End Network location

					Constants.selectedPcName = pcListItems.get(position).getPcaname();					
					
					selpcItem = pcListItems.get(position);
					// Passes both the row id and the display name, which the database lookup uses
					// together to find address, password and port.
					connectToPcFromList(pcListItems.get(position).getId(),pcListItems.get(position).getPcaname());	
				
		 }
			});
		 
		
			 list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
			 {
				 @Override
				 public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				 {
		    	adapter.notifyDataSetChanged();
		    	adapter.notifyDataSetInvalidated();
		    	
		    	editPcName = pcListItems.get(position).getPcaname();
				winPcName = pcListItems.get(position).getWinpcaname();
				selectedPos = position;
				selpcItem = pcListItems.get(position);
				pcNameEditDilg = new PcNameEdit(SelectPcActivity.this);
				pcNameEditDilg.setCancelable(true);
				pcNameEditDilg.show();
				// Returning true consumes the long press, so the normal click listener does not
				// also run.
				return true;
			 	}
			 });

		 // Attached after both listeners are set, using the adapter built over pcListItems above.
		 list.setAdapter(adapter);

		 btnAddNewPc = (Button) findViewById(R.id.btnAddNewPc);
		 
		 btnAddNewPc.setOnClickListener(new View.OnClickListener()
		 {
			 public void onClick(View v)
			 {
				 // Both flags are cleared so PcConnectionScreen opens as a new entry rather than
				 // as a list connection.
				 isFromList = false;
				 isAfterConError = false;
				 Intent intent = new Intent(SelectPcActivity.this,PcConnectionScreen.class);
				 startActivity(intent);
			 }
		 });
	}
	
	//Start Network Location Service

	public InetAddress getLocalIpAddress() throws UnknownHostException {
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// getIpAddress packs IPv4 with the first octet in the low byte, so the format reads bytes
		// from low to high; e.g. 0x0500A8C0 gives 192.168.0.5.
		int ipAddress = wifiInfo.getIpAddress();
			// A dotted literal is parsed by getByName without a name lookup.
			return InetAddress.getByName(String.format("%d.%d.%d.%d",
				(ipAddress & 0xff), (ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff)));
	}
	
/**
 * Replaces listUpnp with the finder's current peers as name, address pairs; with no peers it is
 * left empty, so a tap finds no discovered address.
 */
public void DeviceDiscovery()
{	      
		  deviceList = lnvPeerFinder.GetLnvPeersListAsync();		  
		  // The array copy keeps deviceList's order, so index i refers to the same peer in both.
		  listArray = new LnvPeerInformation[deviceList.size()];
		  deviceList.toArray(listArray);
		  listUpnp= new ArrayList<String>();		 
		  
		  for(int i=0;i<deviceList.size();i++){
			  	  listUpnp.add(listArray[i].getName());
			  	
			  	listUpnp.add(listArray[i].IPAddress);
		  }
}

	
	//End Network Location Service
	
	@Override
    protected void onResume() 
	{
		super.onResume();
		KeepAliveService.isNotified = false;
		Constants.tabCurrentIndex = 0;
    }
	
	@Override
	protected void onStart()
	{
		super.onStart();  
		// AsyncTask runs onPreExecute on this thread before execute returns, so lnvPeerFinder and
		// upnpServiceIntent exist before any tap or onStop.
		new UpnpServiceStartTask().execute("");
		// Wi-Fi is checked only when SplashScreen marked NFC as unavailable; the dialog offers the
		// system Wi-Fi settings.
		if (SplashScreen.isNfcAvailable == false)
		{
			ConnectivityManager connectivity = (ConnectivityManager) ctxSelectPcActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null)
				wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
    	   // Connected or connecting counts as on; no Wi-Fi NetworkInfo at all counts as off.
    	   if ((wifiInfo == null) || (wifiInfo.isConnectedOrConnecting()!= true))
    	   {
    		   AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctxSelectPcActivity);
    		   alt_bld.setMessage(getResources().getString(R.string.NO_WIFI_MSG)).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.YES), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
								{
									startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
								}
						})
						.setNegativeButton(getResources().getString(R.string.NO), new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int id) 
										{
											dialog.cancel();
										}
									});
						AlertDialog alert = alt_bld.create();
						alert.setTitle(getResources().getString(R.string.WARNING));
						alert.setIcon(android.R.drawable.ic_dialog_alert);
						alert.show();
    	   }
		}
	}	
	NetworkInfo wifiInfo;
	@Override
	protected void onPause()
	{
		super.onPause();
		// Dismissed so the wait dialog does not stay attached to a screen that is no longer in
		// front.
		if(pd!=null)
		{
			pd.dismiss();
		}
		isFromNoNFCQRScan = false;
	}
	/**
	 * Reads the saved row for this id and name; cursor columns 1 to 4 hold name, password, address
	 * and port, which are copied into Constants before a TCPClient thread is started.
	 */
	public void connectToPcFromList(long id, String Pcname)
	{		
		datasource = new PcListDataSource(this);
		datasource.open();	
		Cursor cur = datasource.getSelectedPcItem(id, Pcname);				
		cur.moveToFirst();
		
		try {
			Constants.conType = getResources().getString(R.string.contTypeLocnet);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		// Created here on the UI thread and handed to TCPClient with the address.
		mHandler = new Handler();	
		// Stored names hold the word apostrophe in place of the character, so it is turned back
		// here; e.g. Labapostrophes PC becomes Lab's PC.
		String tempStr = (cur.getString(1)).replace("apostrophe", "'");	
        Constants.selectedPcName = tempStr;
	    Constants.password = cur.getString(2);
	    Constants.ipAddress = cur.getString(3);
		Constants.port = cur.getString(4);
			
		datasource.close();
		datasource = null;

		// A discovered address replaces the saved one for this connection only; the database row
		// keeps its stored address.
		if(DiscoveredWinPc_IP!=Constants.ipAddress && DiscoveredWinPc_IP!=null){
			Constants.ipAddress = DiscoveredWinPc_IP;
		}
		
		// The socket work runs on its own thread, so the UI thread is not blocked while
		// connecting.
		mSocketThread = new Thread(new TCPClient(Constants.ipAddress, mHandler));
		mSocketThread.start();
		
		cur.close();
	}

	/**
	 * Static so other screens can refresh the list after a delete. It replaces pcListItems
	 * together with the adapter so row positions still match the data.
	 */
	public static void reloadListAfterDelete()
	{		
		// Uses the stored activity context because this method is static.
		PcListDataSource  datasource = new PcListDataSource(ctxSelectPcActivity);		
		datasource.open();				
		List<PcList> values = datasource.getAllPcListItems();	
		pcListItems = values;
		adapter = new PcListAdapter(ctxSelectPcActivity, values);
		datasource.close();
		adapter.notifyDataSetChanged();
		// Setting the new adapter, not only notifying the old one, makes the list show the
		// reloaded rows.
		list.setAdapter(adapter);		
		
	}
	
	@Override
	protected void onStop() {		
		
		// Undoes the bind made in UpnpServiceStartTask and stops the service, so discovery runs
		// only while the screen is started.
		getApplicationContext().unbindService(lnvPeerFinder.serviceConnection);
		getApplicationContext().stopService(upnpServiceIntent);
		super.onStop();
	}
	
    @Override
    protected void onDestroy() {
    	String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        // Removes the KeepAliveService notification when this screen is destroyed.
        mNotificationManager.cancel(KeepAliveService.mId);
    	super.onDestroy();
    }
    
    public void onQrScannerClick(View v)
	{		
    	// Request code 0 routes the scan result into onActivityResult.
    	Intent intent = new Intent("com.google.zxing.client.android.qcintent.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		startActivityForResult(intent, 0);
	}
    

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{			
		// Only a successful result with request code 0, from the scanner or passed back by
		// ShowMeHowQR, is handled.
		if (requestCode == 0 && resultCode == RESULT_OK) 
		{
			SelectPcActivity.isFromNoNFCQRScan = true;
			IntentResult scanResult = parseActivityResult(requestCode, resultCode, intent);

			if (scanResult != null) 
			{
				String message = scanResult.getContents();
				
				if (message != null) 
				{					
					String[] contents;
					try
					{
						contents = message.split("&");							
						
						String portvalue = contents[0].split("=")[1];
						String ipvalue = contents[1].split("=")[1];
						String s = contents[2].split("=")[1];
						String passvalue = contents[3].split("=")[1];
						String pcnamevalue = contents[4].split("=")[1];
						// Constants are written only after every field has parsed, so a bad code
						// leaves the previous values in place.
						Constants.ipAddress = ipvalue;
						Constants.port = portvalue;
						Constants.selectedPcName = pcnamevalue;
						Constants.password = passvalue;
						Constants.conType = getResources().getString(R.string.contTypeLocnet);
						
					}catch (Exception e)
					{
						// Any parse error shows the invalid-code alert and returns before the wait
						// dialog or a connection starts.
						e.printStackTrace();
						AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctxSelectPcActivity);
	    				alt_bld.setMessage(getResources().getString(R.string.INVALID_QRCODE))
	    				.setCancelable(false).setNegativeButton(getResources().getString(R.string.strOkay), new DialogInterface.OnClickListener() 
	    				{
	    					public void onClick(DialogInterface dialog, int id) 
	    					{
	    						dialog.cancel();
	    					}
	    				});
	    				AlertDialog alert = alt_bld.create();
	    				// Title for AlertDialog
	    				alert.setTitle(getResources().getString(R.string.WARNING));
	    				// Icon for AlertDialog
	    				alert.setIcon(android.R.drawable.ic_dialog_alert);
	    				alert.show();
						return;
					}					
					
					Handler h = new Handler()
					{
						 public void handleMessage(final Message msg)
							{	
								pd = new ProgressDialog(ctxSelectPcActivity);
								pd.setMessage(getResources().getString(R.string.PLEASE_WAIT_MSG));
								pd.setTitle(getResources().getString(R.string.PLEASE_WAIT_TITLE));
								pd.setCancelable(false);
								pd.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() 
								{
							        @Override
							        public void onClick(DialogInterface dialog, int which)
							        {
							        	Constants.isDialogCancelled = true;
							        }
							    });
								pd.show();
								
							}
						 };
							
						// As for a list tap, dispatchMessage shows the wait dialog at once on this
						// thread.
						Message msg = h.obtainMessage();
						h.dispatchMessage(msg);
						
						// Starts the same kind of connection thread as a list tap, with the
						// scanned address.
						mSocketThread = new Thread(new TCPClient(Constants.ipAddress, mHandler));
						mSocketThread.start();
				}
			}
		}
	}
	
	/**
	 * Builds an IntentResult from the scanner's extras; a missing orientation extra comes back as
	 * Integer.MIN_VALUE and is turned into null.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		String contents = intent.getStringExtra("SCAN_RESULT");
	    String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
	    byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");
	    int intentOrientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
	    Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
	    String errorCorrectionLevel = intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
	    return new IntentResult(contents, formatName, rawBytes, orientation, errorCorrectionLevel);
	}
	
	// Start Network Location Service	
	private class UpnpServiceStartTask extends AsyncTask{

		/**
		 * All setup happens here on the UI thread; the background step does no work.
		 */
		@Override
		protected void onPreExecute() {
			
			lnvPeerInformation = new LnvPeerInformation();
			deviceList = new ArrayList<LnvPeerInformation>();
			lnvPeerInformation.setPortType(LnvPortType.LnvDiscoveryApp_QuickCast);
			deviceListRegistryListener = new DeviceListRegistryListener(ctxSelectPcActivity, deviceList);
			connectionRequestedEvent = new LnvPeerConnectionRequestedEvent();

			// The finder reports through the registry listener, which was given the same
			// deviceList built above.
			lnvPeerFinder = new LnvPeerFinder(deviceListRegistryListener);						
			try {
				// If the local address cannot be parsed, the error is only logged and the finder
				// gets no local address.
				lnvPeerFinder.setLocalIpAddress(getLocalIpAddress());
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			upnpServiceIntent = new Intent(ctxSelectPcActivity, LnvUpnpService.class);
			// Binds through the application context, so the binding is not tied to this activity's
			// window. onStop unbinds it; binding here, as the task starts in onStart, means the
			// binding is in place whenever onStop comes.
			getApplicationContext().bindService(
					upnpServiceIntent,
					lnvPeerFinder.serviceConnection,
					Context.BIND_AUTO_CREATE);
			
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Returning null at once ends the task.
			return null;
		}
		
		
	}
	//End Network Location Service
}

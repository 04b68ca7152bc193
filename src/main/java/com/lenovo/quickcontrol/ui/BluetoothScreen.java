/*
 * Lists the phone's paired Bluetooth devices and connects to the one the user picks. On success it
 * opens the tabbed control screen; on failure it shows an error dialog with retry. onCreate builds
 * one BluetoothController and socket client and asks to enable Bluetooth. onStart reloads paired
 * devices into the list. onResume picks one of three screen states and, when exactly one device is
 * paired, offers a quick-connect dialog. A tap, a retry or a confirmed quick-connect starts
 * SendBTConTask. Its worker connects, sends the connect packet and waits, then its UI-thread half
 * reads the reply and decides. The socket client, list and context are static, so other classes
 * and inner classes can reach them.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.connect.BluetoothSDK.BluetoothConstants;
import com.lenovo.connect.BluetoothSDK.BluetoothController;
import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.db.PcList;
import com.lenovo.quickcontrol.socketclient.BluetoothSocketClient;
import com.lenovo.quickcontrol.utils.Constants;

import java.util.List;
import java.util.Vector;

public class BluetoothScreen extends Activity {
	
	TextView mtxtBTUtilityDesc, mLblPlsConPC, mLblConDiffPC, mTxtRedLine;
	RelativeLayout mBtnBTUtitlity;
	TextView mTxtOtrConOptions, mTxtShowMeHow, mtxtMoreinfo;
	static ListView btPclist;
	private LayoutInflater mInflater;
	static List<PcList> mPcList;
	static ProgressDialog pd;
	Vector<BluetoothDevice> btPairedDevices;
	BluetoothController btController;
	/**
	 * Public and static so other screens can use the same connection. Each onCreate replaces it.
	 */
	public static BluetoothSocketClient btSocketClient;
	/**
	 * Written by SendBTConTask on its worker thread and read by onPostExecute on the UI thread.
	 */
	boolean isBTConSucccess;
	boolean isBTSendSucccess;
	Handler mHandler;
	CustomAdapter adapter;
	ConnectBTPCDialog connectBTPcDialog;
	BTErrorScreen btErrorScreen;
	/**
	 * Index of the last device the user tapped. Retry reconnects to this index.
	 */
	int currentPosition;
	/**
	 * Only onPause assigns it, and always to true. So the one-device prompt in onResume can appear
	 * only before this activity's first pause.
	 */
	boolean isPaused; //Status of application if it is Pause or not
	/**
	 * True when a connection starts from the paired list. False when the user chooses another
	 * connection option.
	 */
	public static boolean isFromBT = false;
	static Context ctxBluetoothScreen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetooth_utility);
		ctxBluetoothScreen = this;
		btPclist = (ListView)findViewById(R.id.listBTPc);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mtxtBTUtilityDesc = (TextView)findViewById(R.id.lblBTUtilityDesc);
		mtxtMoreinfo= (TextView)findViewById(R.id.lblMoreinfo);
		
		mtxtMoreinfo.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Setting the movement method above makes the TextView store its text as a Spannable,
		// which this cast relies on.
		Spannable spans = (Spannable) mtxtMoreinfo.getText();
		 ClickableSpan clickSpan = new ClickableSpan() {
			  @Override
			   public void onClick(View widget) {
				  Intent intent = new Intent(ctxBluetoothScreen, MoreInfo.class);
					ctxBluetoothScreen.startActivity(intent);
			  }
			  }; 

		String strMoreInfo = this.getResources().getString(R.string.strMoreInfo).toString();
		// The clickable span covers only the trailing strMoreInfo text. Example: the label has 40
		// characters and strMoreInfo has 9, so the span runs from 31 to 40. The label must end
		// with that string for the right words to become the link.
		spans.setSpan(clickSpan, spans.length() - strMoreInfo.length(), spans.length(),
		  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		mLblPlsConPC = (TextView)findViewById(R.id.lblPlsConPC);
		mLblConDiffPC = (TextView)findViewById(R.id.lblContDiffPC);
		mTxtRedLine = (TextView)findViewById(R.id.txtRedLine2);
		mBtnBTUtitlity = (RelativeLayout)findViewById(R.id.btnBTUtility);
		
		mBtnBTUtitlity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent btIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(btIntent);
			}
		});
		
		mTxtShowMeHow = (TextView)findViewById(R.id.lblShowMeHw);
		
		mTxtShowMeHow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BluetoothScreen.ctxBluetoothScreen, ShowMeHow.class);
				startActivity(intent);
			}
		});
		
		mTxtOtrConOptions = (TextView)findViewById(R.id.txtOtrConOpt);
		
		// Picks the next screen for other connection options from the camera and NFC hardware
		// present.
		mTxtOtrConOptions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isFromBT = false;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
			        // Records the camera's presence in a static flag on SplashScreen for later
			        // screens.
			        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			        	SplashScreen.isCameraAvailable = true;
			        }
			        // NFC hardware with its adapter off: the user is asked to turn it on in
			        // wireless settings. Declining goes to PC selection with a QR-scan button. If
			        // the adapter is on or null, the tap-to-connect screen opens.
			        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
			        	NfcManager manager = (NfcManager) BluetoothScreen.ctxBluetoothScreen.getSystemService(Context.NFC_SERVICE);
			        	NfcAdapter adapter = manager.getDefaultAdapter();
			        	if(adapter != null && !adapter.isEnabled()){
							AlertDialog.Builder alt_bld = new AlertDialog.Builder(BluetoothScreen.ctxBluetoothScreen);
							alt_bld.setMessage(getResources().getString(R.string.NO_NFC_MSG)).setCancelable(
									false).setPositiveButton(getResources().getString(R.string.YES),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									Intent btIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(btIntent);
								}
							}).setNegativeButton(getResources().getString(R.string.NO),
									new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
				
									dialog.cancel();
									
									Intent intent = new Intent(ctxBluetoothScreen, SelectPcActivity.class);										
									intent.putExtra("needQRScanButton", true);
									startActivity(intent);
								}
							});
							AlertDialog alert = alt_bld.create();
							alert.setTitle(getResources().getString(R.string.WARNING));
							alert.setIcon(android.R.drawable.ic_dialog_alert);
							alert.show();
			        	}else{
			        		SplashScreen.isNfcAvailable = true;
			        		Intent intent = new Intent(BluetoothScreen.ctxBluetoothScreen, TapPcActivity.class);
							startActivity(intent);
			        	}
			            
			        }else{
			        	SplashScreen.isNfcAvailable = false;
			        	Intent intent = new Intent(BluetoothScreen.ctxBluetoothScreen, SelectPcActivity.class);											
			        	intent.putExtra("needQRScanButton", true);
						startActivity(intent);
			        }
			        } //run()
				});
			}
		});
		
		// The same controller is passed to the socket client and polled by SendBTConTask for
		// connection status.
		btController = new BluetoothController();
		mHandler = new Handler();
		btSocketClient = new BluetoothSocketClient(this, btController, mHandler);
		btSocketClient.enableBluetooth();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Reloaded on every start, so pairings made in system Bluetooth settings appear after
		// returning here.
		btPairedDevices = btSocketClient.getPairedDevices();
		
		btPclist.setVerticalFadingEdgeEnabled(false);
		btPclist.setClickable(true);
		btPclist.setSelector(android.R.color.holo_blue_bright);
		btPclist.setCacheColorHint(Color.rgb(255, 255, 255));
		btPclist.setSmoothScrollbarEnabled(true);
		
		adapter = new CustomAdapter(this, R.layout.pc_row, R.id.pcName, btPairedDevices); 
		
			// The adapter is attached only when the device list exists. onResume checks the same
			// condition before using the adapter.
			if(btPairedDevices != null) {
				btPclist.setAdapter(adapter);
		    }
		
		btPclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> btDevices, View view, int position, long index) {
                //user tap a pc
 
            	isFromBT = true;
            	currentPosition = position;
                SendBTConTask sendBtConTask = new SendBTConTask();
                // The position goes in as a String because the task's parameter type is String.
                // doInBackground parses it back to an index.
                sendBtConTask.execute(String.valueOf(position));
            }
        });		
	}

	@Override
	protected void onResume() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		// With Bluetooth off, the list is hidden and the user is asked to turn it on. A null
		// adapter, meaning no Bluetooth hardware, falls through to the else branch.
		if(mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()){
			btPclist.setVisibility(View.GONE);
			mLblPlsConPC.setText(getResources().getString(R.string.strTurnOnBT));
			mLblConDiffPC.setVisibility(View.GONE);
			mTxtRedLine.setVisibility(View.GONE);
		}else {
			if(btPairedDevices != null){
				if(adapter.getCount() > 0) {
					btPclist.setVisibility(View.VISIBLE);
					mBtnBTUtitlity.setVisibility(View.VISIBLE);
					mLblConDiffPC.setVisibility(View.VISIBLE);
					mLblPlsConPC.setText(getResources().getString(R.string.strYourPhoneConDesc));
					mLblConDiffPC.setText(getResources().getString(R.string.strContDiffPC));
					mTxtRedLine.setVisibility(View.VISIBLE);
				}
				if(adapter.getCount() == 1)
				{				
					// measure(0, 0) measures one row with an unspecified size, so the list can be
					// set exactly one row tall.
					View item = adapter.getView(0, null, btPclist);
					item.measure(0, 0);
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, item.getMeasuredHeight());
					btPclist.setLayoutParams(params);
				} else if(adapter.getCount() < 1){
					btPclist.setVisibility(View.GONE);
					mLblPlsConPC.setText(getResources().getString(R.string.strPhoneNotPairedToPC));
					mLblConDiffPC.setVisibility(View.VISIBLE);
					mLblConDiffPC.setText(getResources().getString(R.string.strPlsPairComp));
					mTxtRedLine.setVisibility(View.GONE);
					
				}else {
					
					View item = adapter.getView(0, null, btPclist);
					item.measure(0, 0);
					
					// Two or more devices make the list 2.2 rows tall. Example: a 100 px row gives
					// 220 px, showing two full rows and part of a third, with the rest reachable
					// by scrolling.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(2.2* item.getMeasuredHeight()));
					btPclist.setLayoutParams(params);
				}
				
				// With a single paired device, the user is asked whether to connect straight away.
				// The dismiss listener acts on the answer.
				if ((adapter.getCount()) == 1 && isPaused == false) {
					connectBTPcDialog = new ConnectBTPCDialog(this,
							btPairedDevices.get(0).getName());
					connectBTPcDialog.setCancelable(true);
					connectBTPcDialog.show();

					// Attaching the listener after show() still works, because dismissal only
					// happens later through a button, back or cancel.
					connectBTPcDialog
							.setOnDismissListener(new ConnectPCDialogDismissListener());
				}
			}

		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		
		isPaused = true;
		
		super.onPause();
	}

	/**
	 * Shows each paired device's name and an icon chosen from its Bluetooth device class.
	 */
	private class CustomAdapter extends ArrayAdapter<BluetoothDevice> {

        public CustomAdapter(final Context context, final int resource,
                final int textViewResId, final List<BluetoothDevice> objects) {
            super(context, resource, textViewResId, objects);
        }

        @Override
        public View getView(final int position, final View convertView,
                final ViewGroup parent) {

            final BluetoothDevice btDevice = getItem(position);
            ViewHolder holder;
            View row = convertView;

            // A null convertView means there is no recycled row, so a new one is inflated and
            // given a ViewHolder. A recycled row reuses its cached views.
            if (row == null) {

                row = mInflater.inflate(R.layout.pc_row, null);
                holder = new ViewHolder(row);
                row.setTag(holder);
            }

            holder = (ViewHolder) row.getTag();
            
            final TextView pcName = holder.getPcName();
            pcName.setText(btDevice.getName());
            int imageId;
            
            // Desktop and server classes get the desktop icon. Palm-size and handheld classes get
            // the tablet icon. Laptop, uncategorized and any other class get the laptop icon.
            switch(btDevice.getBluetoothClass().getDeviceClass())
            {
            case BluetoothClass.Device.COMPUTER_DESKTOP:
                imageId = R.drawable.list_img_desktop;
                break;
            case BluetoothClass.Device.COMPUTER_LAPTOP:
            	imageId = R.drawable.list_img_laptop;
                break;
            case BluetoothClass.Device.COMPUTER_PALM_SIZE_PC_PDA:
            	imageId = R.drawable.list_img_tablet;
                break;
            case BluetoothClass.Device.COMPUTER_UNCATEGORIZED:
            	imageId = R.drawable.list_img_laptop;
                break;
            case BluetoothClass.Device.COMPUTER_SERVER:
            	imageId = R.drawable.list_img_desktop;
                break;
            case BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA:
            	imageId = R.drawable.list_img_tablet;
            	break;
            default:
            	imageId = R.drawable.list_img_laptop;    
            }
            
            final ImageView pcImage = holder.getPcImage();
            pcImage.setImageResource(imageId);
            return row;
        }
    }

	/**
	 * Connects to the paired device whose index is passed as the first parameter. It shows a
	 * blocking progress dialog until onPostExecute has decided between the tab screen and the
	 * error dialog.
	 */
	public class SendBTConTask extends AsyncTask<String, Void, String> {

		/**
		 * This per-task dialog hides the static pd field. It is created when the task is
		 * constructed on the UI thread.
		 */
		private ProgressDialog pd = new ProgressDialog(ctxBluetoothScreen);

		public SendBTConTask() {
			pd.setMessage(getResources().getString(R.string.PLEASE_WAIT_MSG));
			pd.setTitle(getResources().getString(R.string.PLEASE_WAIT_TITLE));
			pd.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// connect's return value only decides whether onPostExecute reads a reply. Connection
			// status itself is then polled from btController.
			isBTConSucccess = btSocketClient.connect(btPairedDevices.get(Integer.parseInt(params[0])));

			// The PC name, connection type and starting tab are stored in shared Constants for the
			// tab screen. They are set before the outcome is known.
			Constants.selectedPcName = btPairedDevices.get(Integer.parseInt(params[0])).getName();
			Constants.conType = getResources().getString(R.string.contTypeBluetooth);
			Constants.tabCurrentIndex = 0;

			// Spins on this worker thread while connecting and leaves once the status changes.
			while (btController.GetStatus() == BluetoothConstants.STATUS_CONNECTING) {

				// Wait till connect/disconnect
			}

			// The connect packet is sent only if the controller reports a connection. Otherwise
			// isBTSendSucccess keeps its previous value.
			if (btController.GetStatus() == BluetoothConstants.STATUS_CONNECTED) {
				// Bluetooth is connected
				byte[] sendConnectData;
				sendConnectData = btSocketClient.BTConnectStructure();

				isBTSendSucccess = btSocketClient.sendData(sendConnectData);
			}
			// The PC's reply is waited for here, off the UI thread; onPostExecute reads it.
			if (isBTConSucccess) {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The result string is not used. Outcomes reach onPostExecute through the
			// isBTConSucccess and isBTSendSucccess fields.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			if (isBTConSucccess) {
				
				// Only the first buffer returned by readData is examined.
				byte[] readData = btSocketClient.readData()[0];

				int retval = 0;

				// retval stays 0 unless the send succeeded and the reply has at least two bytes.
				// Example: a reply {x, 9} gives 9 and proceeds; a one-byte reply gives 0 and shows
				// the error.
				if (readData != null && readData.length > 1 && isBTSendSucccess) {
					retval = readData[1];
				}

				if (retval == 9) {

					// Send the Foreground window data to the PC
					BluetoothSocketClient.ForegroundWindow();
					// Send the Cursor dimensions to Android from PC, once the foreground reply
					// (read 200 ms after its query) is in, as both replies land in readData()[0]

					try {
						Thread.sleep(400);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					BluetoothSocketClient.BT_QueryGetCursorSize();

					Intent intent = new Intent(BluetoothScreen.ctxBluetoothScreen, TabActivity.class);
					// CLEAR_TOP closes any activities above an existing TabActivity in the task,
					// so it comes to the front instead of being stacked again.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ctxBluetoothScreen.startActivity(intent);

				} else {

					// The link is closed before the error dialog, so Retry starts a fresh
					// connection.
					btSocketClient.disconnect();
					displayErrorDialog();

				}
			} else {
				btSocketClient.disconnect();
				displayErrorDialog();
			}

			
			// The dialog is closed only here, after the outcome is handled, so the user cannot tap
			// again while a connection is pending.
			if (pd.isShowing()) {
				pd.dismiss();
				super.onPostExecute(result);
			}

		}
	}

	/**
	 * show() must come before the listener calls. BTErrorScreen finds its buttons in onCreate,
	 * which runs during the first show(), so setting listeners earlier would hit null fields.
	 */
	private void displayErrorDialog() {

		btErrorScreen = new BTErrorScreen(this, currentPosition);
		btErrorScreen.setCancelable(true);
		btErrorScreen.show();
		btErrorScreen.btnRetry.setOnClickListener(new RetryListner());
		btErrorScreen.btnCancel.setOnClickListener(new CancelListener());
		btErrorScreen.txtShowMeHow.setOnClickListener(new ShowMeHowListener());

	}

	/**
	 * Closes the error dialog and runs a new connection task for the same device index.
	 */
	public class RetryListner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			btErrorScreen.dismiss();
			SendBTConTask sendBtConTask = new SendBTConTask();
			sendBtConTask.execute(String.valueOf(currentPosition));
		}
	}

	public class CancelListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			btErrorScreen.dismiss();
		}
	}

	/**
	 * Closes the error dialog and opens the pairing help screen.
	 */
	public class ShowMeHowListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			btErrorScreen.dismiss();
			Intent intent = new Intent(ctxBluetoothScreen, ShowMeHowPopup.class);
			ctxBluetoothScreen.startActivity(intent);
		}
	}

	/**
	 * If the user chose Yes, a tap on row 0 is simulated. That runs the list's item-click
	 * listener, and so SendBTConTask, for the single paired device.
	 */
	private class ConnectPCDialogDismissListener implements
			DialogInterface.OnDismissListener {

		public void onDismiss(DialogInterface dialog) {

			if (connectBTPcDialog.isYesSelected) {

				btPclist.performItemClick(btPclist.getChildAt(0), 0, 0);
			}

		}
	}
	
	/**
	 * Looks up a row's name and icon views on first use and caches them, so recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder {

		private View mRow;
		private TextView pcName = null;
		private ImageView pcImage = null;

		public ViewHolder(final View row) {

			mRow = row;
		}

		public TextView getPcName() {

			if (pcName == null) {

				pcName = (TextView) mRow.findViewById(R.id.pcName);
			}

			return pcName;
		}
		
		public ImageView getPcImage() {

			if (pcImage == null) {

				pcImage = (ImageView) mRow.findViewById(R.id.pcImage);
			}

			return pcImage;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

/*
 * Pairs this phone with a PC either by NFC or by scanning a QR code, then starts a TCPClient
 * thread toward the PC's address. On start it builds one NDEF record describing this phone (IP,
 * wlan0 MAC and model) and offers it for Android Beam push; when a push completes, a timer waits
 * for a reply intent and warns if none arrives. Incoming tags reach onNewIntent through foreground
 * dispatch, which onResume enables and onPause disables, and are decoded with the same binary
 * layout the phone sends. Both paths write the PC's name, address, port and password into shared
 * Constants fields, show a progress dialog, then launch the socket thread.
 */
package com.lenovo.quickcontrol.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.socketclient.TCPClient;
import com.lenovo.quickcontrol.utils.Constants;
import com.lenovo.quickcontrol.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the push-complete callback so that a finished Beam push starts the reply timer in
 * onNdefPushComplete.
 */
public class TapPcActivity extends Activity implements NfcAdapter.OnNdefPushCompleteCallback {
	protected NfcAdapter nfcAdapter;
	protected PendingIntent nfcPendingIntent;
	private static final String TAG = "NFC";
	private static final int MESSAGE_SENT = 1;
	/**
	 * Set to this instance in onCreate and used as the context for dialogs and system services,
	 * including from handlers and the timer's UI runnable.
	 */
	public static Context ctxTapPcActivity;
	TextView mTxtShowMeHow, txtTapPc, txtOr;
	Button btnSelectList;
	/**
	 * Becomes true only after a tag with at least one NDEF message arrives in onNewIntent; nothing
	 * in this class clears it.
	 */
	public static boolean isFromNFC = false;
	/**
	 * Set on a successful scan result and cleared in every onPause.
	 */
	public static boolean isFromQRScan = false;
	Thread mSocketThread;
	/**
	 * Created by either connection path and dismissed in onPause; it is static, so it holds
	 * whichever dialog was shown last.
	 */
	public static ProgressDialog pd;
	NetworkInfo wifiInfo;
	/**
	 * Set by every onNewIntent and read and reset by the timer started in onNdefPushComplete,
	 * which treats any delivered intent as the PC's reply.
	 */
	boolean isResponded = false;
	/**
	 * Static tick counter for that timer; it is reset to 0 each time the timer cancels itself.
	 */
	static int timerCount = 0;
	Button imgHeadLineGraf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctxTapPcActivity = this;

		// The NFC-only layout is used only when there is no camera and NFC exists; otherwise the
		// QR layout adds the show-me-how link. Both layouts must contain the views looked up
		// below, since onWindowFocusChanged dereferences them.
		if (!SplashScreen.isCameraAvailable && SplashScreen.isNfcAvailable) {
			setContentView(R.layout.tap_pc);
		} else {
			setContentView(R.layout.tap_pc_qr);
			mTxtShowMeHow = (TextView) findViewById(R.id.lblShowMeHow);
			mTxtShowMeHow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(ctxTapPcActivity,
							ShowMeHowQR.class);
					startActivityForResult(intent, 0);
				}
			});
		}

		btnSelectList = (Button) findViewById(R.id.btnSelectList);
		btnSelectList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TapPcActivity.this,
						SelectPcActivity.class);
				// Passes false under needQRScanButton for SelectPcActivity to read.
				intent.putExtra("needQRScanButton", false);
				startActivity(intent);
			}
		});

		txtTapPc = (TextView) findViewById(R.id.txtTapPc);
		txtOr = (TextView) findViewById(R.id.txtSelectFromList);
		imgHeadLineGraf = (Button) findViewById(R.id.imgStartupQR);

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// SINGLE_TOP makes a dispatched tag reach this running instance through onNewIntent
		// instead of starting a new one; FLAG_CANCEL_CURRENT replaces any earlier pending intent.
		nfcPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
				PendingIntent.FLAG_CANCEL_CURRENT);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// setTextSize(int) is in sp; a measured height over 205 px shrinks the headline to 35, and
		// the density branches below may override that size.
		if (txtTapPc.getHeight() > 205) {
			txtTapPc.setTextSize(35);
		}
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int density = metrics.densityDpi;
		// Medium density (160 dpi) always forces 25 sp and removes the header padding; high
		// density (240 dpi) sets 30 sp only while the text is still taller than 205 px.
		if (density == DisplayMetrics.DENSITY_MEDIUM) {
			imgHeadLineGraf.setPadding(0, 0, 0, 0);
			txtTapPc.setTextSize(25);
			txtOr.setPadding(25, 0, 0, 0);
		} else if (density == DisplayMetrics.DENSITY_HIGH
				&& txtTapPc.getHeight() > 205) {
			txtTapPc.setTextSize(30);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Built once per onStart, so the IP and MAC it carries are those current at that moment;
		// the callback returns this same object for every push.
		final NdefMessage ndefMessage = createNdefMessage();

		if (nfcAdapter != null) {
			nfcAdapter.setNdefPushMessageCallback(
					new NfcAdapter.CreateNdefMessageCallback() {
						@Override
						public NdefMessage createNdefMessage(NfcEvent event) {

							return ndefMessage;
						}
					}, this);
			// Routes push completion to onNdefPushComplete.
			nfcAdapter.setOnNdefPushCompleteCallback(this, this);
		}
		ConnectivityManager connManager = (ConnectivityManager) ctxTapPcActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager != null) {
			wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}
		// Shown when there is no Wi-Fi network info or it is neither connected nor connecting; Yes
		// opens Wi-Fi settings, No only closes the dialog, and the activity keeps running either
		// way.
		if (wifiInfo == null || !wifiInfo.isConnectedOrConnecting()) {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(
					ctxTapPcActivity);
			alt_bld.setMessage(getResources().getString(R.string.NO_WIFI_MSG))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.YES),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									startActivity(new Intent(
											Settings.ACTION_WIFI_SETTINGS));
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.NO),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = alt_bld.create();
			alert.setTitle(getResources().getString(R.string.WARNING));
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.show();
		}
	}

	@SuppressLint("NewApi")
	public void enableForegroundMode() {
		// Only plain tag-discovered intents are dispatched here; the null tech list applies no
		// technology filter.
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter[] writeTagFilters = new IntentFilter[] { ndef };
		if (nfcAdapter != null) {
			nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent,
					writeTagFilters, null);
		}

	}

	@SuppressLint("NewApi")
	public void disableForegroundMode() {
		if (nfcAdapter != null) {
			// Android requires this while still resumed, which is why onPause calls it.
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {

		// Set before any check, so even an intent that fails parsing counts as a reply for the
		// timer.
		isResponded = true;
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			// Only the first NDEF message is used; the msg array is sized to all messages but only
			// slot 0 is filled.
			if (rawMsgs != null && rawMsgs.length > 0
					&& rawMsgs[0] instanceof NdefMessage) {
				isFromNFC = true;
				// These shared values are written before the record checks, so the early returns
				// below leave them changed.
				Constants.tabCurrentIndex = 0;
				Constants.conType = getResources().getString(
						R.string.contTypeLocnet);
				NdefMessage[] msg = new NdefMessage[rawMsgs.length];
				msg[0] = (NdefMessage) rawMsgs[0];
				NdefRecord[] record = msg[0].getRecords();
				if (record == null || record.length == 0) {
					return;
				}
				byte[] typeRcvd = record[0].getType();
				String typerec = "";
				try {
					typerec = new String(typeRcvd, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// The record type must match this MIME string exactly, byte for byte after UTF-8
				// decoding.
				if (typerec.equals("application/vnd.lenovo.quickcontrol")) {

					// Payload: port(4) ipLen(4) ip(16) macLen(4) mac(18)
					// passLen(4) pass devLen(4) dev
					byte[] bytesRcvd = record[0].getPayload();
					// The fixed fields fill bytes 0 to 45, and the password length needs 4 more,
					// so anything under 50 bytes is rejected.
					if (bytesRcvd == null || bytesRcvd.length < 46 + 4) {
						return;
					}

					// Offsets: port 0-3, IP length 4-7, IP 8-23, MAC length 24-27, MAC 28-45,
					// password length 46-49, then password, device length and device name.
					byte[] rcvdPort = new byte[4];
					System.arraycopy(bytesRcvd, 0, rcvdPort, 0, rcvdPort.length);

					byte[] rcvdIplen = new byte[4];
					System.arraycopy(bytesRcvd, 4, rcvdIplen, 0,
							rcvdIplen.length);

					byte[] rcvdIp = new byte[16];
					System.arraycopy(bytesRcvd, 8, rcvdIp, 0, rcvdIp.length);

					byte[] rcvdMacLen = new byte[4];
					System.arraycopy(bytesRcvd, 24, rcvdMacLen, 0,
							rcvdMacLen.length);

					byte[] rcvdMac = new byte[18];
					System.arraycopy(bytesRcvd, 28, rcvdMac, 0, rcvdMac.length);

					byte[] rcvdPassLen = new byte[4];
					System.arraycopy(bytesRcvd, 46, rcvdPassLen, 0,
							rcvdPassLen.length);

					// Only the first byte of the 4-byte little-endian length is read, so lengths
					// range from 0 to 127 and a negative byte is rejected. For example, passLen 3
					// with devLen 5 needs 50 + 3 + 4 + 5 = 62 bytes.
					int passLen = rcvdPassLen[0];
					if (passLen < 0 || bytesRcvd.length < 46 + 4 + passLen + 4) {
						return;
					}
					byte[] rcvdPass = new byte[passLen];
					System.arraycopy(bytesRcvd, 46 + 4, rcvdPass, 0,
							rcvdPass.length);

					byte[] rcvdDevLen = new byte[4];
					System.arraycopy(bytesRcvd, 46 + 4 + rcvdPass.length,
							rcvdDevLen, 0, rcvdDevLen.length);

					// Same single-byte rule as the password length; the check also covers the
					// 4-byte device-length field itself.
					int devLen = rcvdDevLen[0];
					if (devLen < 0
							|| bytesRcvd.length < 46 + 4 + rcvdPass.length + 4
									+ devLen) {
						return;
					}
					byte[] rcvdDev = new byte[devLen];
					System.arraycopy(bytesRcvd, 46 + 4 + rcvdPass.length + 4,
							rcvdDev, 0, rcvdDev.length);

					int portNo = 0;

					// Little-endian port, bytes treated as unsigned
					for (int i = 0; i < rcvdPort.length; i++) {

						int n;
						if (rcvdPort[i] < 0)
							n = (rcvdPort[i] + 0x100) << (i * 8);
						else
							n = rcvdPort[i] << (i * 8);
						portNo = portNo + n;
					}

					String ipAddress = null;
					String password = null;
					String pcName = null;

					try {
						// The IP comes from a fixed 16-byte slot, so unused zero bytes decode as
						// NUL characters; the password and name are taken at their exact lengths.
						ipAddress = new String(rcvdIp, "UTF-8");
						password = new String(rcvdPass, "UTF-8");
						pcName = new String(rcvdDev, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}

					Constants.selectedPcName = pcName;
					Constants.winPcName = pcName;
					Constants.password = password;
					Constants.ipAddress = ipAddress.trim();
					Constants.port = String.valueOf(portNo);
					SelectPcActivity.isFromList = false;

					@SuppressLint("HandlerLeak")
					Handler connectionHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							pd = new ProgressDialog(ctxTapPcActivity);
							pd.setMessage(getResources().getString(
									R.string.PLEASE_WAIT_MSG));
							pd.setTitle(getResources().getString(
									R.string.PLEASE_WAIT_TITLE));
							pd.setCancelable(false);
							pd.setButton(DialogInterface.BUTTON_NEGATIVE,
									getResources().getString(R.string.strCancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The Cancel button only raises this shared flag;
											// createNdefMessage clears it again.
											Constants.isDialogCancelled = true;
										}
									});
							pd.show();
						}
					};
					Message msgObj = connectionHandler.obtainMessage();
					// dispatchMessage runs handleMessage synchronously on this UI thread, so the
					// dialog is showing before the socket thread starts.
					connectionHandler.dispatchMessage(msgObj);

					// The client gets the trimmed address and reports back through mHandler.
					mSocketThread = new Thread(new TCPClient(
							Constants.ipAddress, mHandler));
					mSocketThread.start();

				}
			}
		}
	}

	/**
	 * Receives messages from the client thread and from onNdefPushComplete; only code 0 has a case
	 * and it does nothing, so MESSAGE_SENT has no effect.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int state = msg.what;
			switch (state) {
			case 0:

				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with disableForegroundMode in onPause, so tags are captured only while this screen
		// is in front.
		enableForegroundMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed on leaving so the dialog does not outlive the visible activity.
		if (pd != null) {
			pd.dismiss();
		}
		isFromQRScan = false;
		disableForegroundMode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public NdefMessage createNdefMessage() {
		// Clears any cancel left from an earlier connection attempt each time a message is built,
		// which happens in every onStart.
		Constants.isDialogCancelled = false;

		int portNo = 0;
		String ipAddress = Utils.getIPAddress(true);
		int ipLength = ipAddress.length();

		String macAddress = Utils.getMACAddress("wlan0");
		int macLength = macAddress.length();

		// The phone always sends port 0 and an empty password, so passLength is 0.
		String password = "";
		int passLength = password.length();

		String deviceName = android.os.Build.MODEL;
		int devicenameLength = deviceName.length();

		ByteBuffer bbport = ByteBuffer.allocate(4);
		bbport.order(ByteOrder.LITTLE_ENDIAN);
		bbport.putInt(portNo);

		ByteBuffer bbipLength = ByteBuffer.allocate(4);
		bbipLength.order(ByteOrder.LITTLE_ENDIAN);
		bbipLength.putInt(ipLength);

		// The IP and MAC slots are fixed at 16 and 18 bytes; allocate zero-fills them, so shorter
		// strings are right-padded with zeros. The byte order affects only putInt, not
		// put(byte[]).
		ByteBuffer bbipAddress = ByteBuffer.allocate(16);
		bbipAddress.order(ByteOrder.LITTLE_ENDIAN);

		ByteBuffer bbmacLength = ByteBuffer.allocate(4);
		bbmacLength.order(ByteOrder.LITTLE_ENDIAN);
		bbmacLength.putInt(macLength);

		ByteBuffer bbmacAddress = ByteBuffer.allocate(18);
		bbmacAddress.order(ByteOrder.LITTLE_ENDIAN);
		try {
			bbmacAddress.put(macAddress.getBytes("UTF-8"));
			bbipAddress.put(ipAddress.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		ByteBuffer bbpasswordLength = ByteBuffer.allocate(4);
		bbpasswordLength.order(ByteOrder.LITTLE_ENDIAN);
		bbpasswordLength.putInt(passLength);

		ByteBuffer bbdevnameLength = ByteBuffer.allocate(4);
		bbdevnameLength.order(ByteOrder.LITTLE_ENDIAN);
		bbdevnameLength.putInt(devicenameLength);

		byte[] portbyte = bbport.array();
		byte[] iplenbyte = bbipLength.array();
		byte[] ipbyte = bbipAddress.array();
		byte[] maclenbyte = bbmacLength.array();
		byte[] macbyte = bbmacAddress.array();
		byte[] passlenbyte = bbpasswordLength.array();
		byte[] devlenbyte = bbdevnameLength.array();

		byte[] type = null;
		byte[] passbyte = null;
		byte[] devbyte = null;
		try {
			type = "application/vnd.lenovo.quickcontrol".getBytes("UTF-8");
			passbyte = password.getBytes("UTF-8");
			devbyte = deviceName.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Size is 50 fixed bytes plus password, 4-byte name length and name; with an empty
		// password and a 7-byte model, that is 50 + 0 + 4 + 7 = 61.
		byte[] resultToSend = new byte[portbyte.length + iplenbyte.length
				+ ipbyte.length + maclenbyte.length + macbyte.length
				+ passlenbyte.length + passbyte.length + devlenbyte.length
				+ devbyte.length];

		// Each copy starts where the previous field ended, the same layout onNewIntent parses.
		System.arraycopy(portbyte, 0, resultToSend, 0, portbyte.length);
		System.arraycopy(iplenbyte, 0, resultToSend, portbyte.length,
				iplenbyte.length);
		System.arraycopy(ipbyte, 0, resultToSend, portbyte.length
				+ iplenbyte.length, ipbyte.length);
		System.arraycopy(maclenbyte, 0, resultToSend, portbyte.length
				+ iplenbyte.length + ipbyte.length, maclenbyte.length);
		System.arraycopy(macbyte, 0, resultToSend, portbyte.length
				+ iplenbyte.length + ipbyte.length + maclenbyte.length,
				macbyte.length);
		System.arraycopy(passlenbyte, 0, resultToSend, portbyte.length
				+ iplenbyte.length + ipbyte.length + maclenbyte.length
				+ macbyte.length, passlenbyte.length);

		System.arraycopy(passbyte, 0, resultToSend, portbyte.length
				+ iplenbyte.length + ipbyte.length + maclenbyte.length
				+ macbyte.length + passlenbyte.length, passbyte.length);
		System.arraycopy(devlenbyte, 0, resultToSend, portbyte.length
				+ iplenbyte.length + ipbyte.length + maclenbyte.length
				+ macbyte.length + passlenbyte.length + passbyte.length,
				devlenbyte.length);
		System.arraycopy(devbyte, 0, resultToSend, portbyte.length
				+ iplenbyte.length + ipbyte.length + maclenbyte.length
				+ macbyte.length + passlenbyte.length + passbyte.length
				+ devlenbyte.length, devbyte.length);

		NdefRecord[] ndefRec = new NdefRecord[1];
		// The record gets a one-byte ID of zero.
		byte[] id = new byte[1];
		ndefRec[0] = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, type, id,
				resultToSend);

		return new NdefMessage(ndefRec);

	}

	@Override
	public void onNdefPushComplete(NfcEvent event) {

		// Posted to mHandler on the UI thread.
		mHandler.obtainMessage(MESSAGE_SENT).sendToTarget();
		final Timer t = new Timer();
		// The first tick runs at once (count 1) and the second after 3000 ms (count 2) decides.
		// With no intent received, it shows a warning via runOnUiThread, because this runs on the
		// timer's thread; otherwise it clears isResponded for the next push.
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				timerCount++;
				if (!isResponded && timerCount > 1) {
					// ends the Timer's thread as well as this task
					t.cancel();
					timerCount = 0;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder alt_bld = new AlertDialog.Builder(
									ctxTapPcActivity);
							alt_bld.setMessage(
									getResources().getString(
											R.string.strNFCNoResponse))
									.setCancelable(false)
									.setPositiveButton(
											getResources().getString(
													R.string.strOkay),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											});
							AlertDialog alert = alt_bld.create();
							alert.setTitle(getResources().getString(
									R.string.WARNING));
							alert.setIcon(android.R.drawable.ic_dialog_alert);
							alert.show();
						}
					});
				} else if (timerCount > 1) {
					t.cancel();
					timerCount = 0;
					isResponded = false;
				}
			}
		}, 0, 3000);
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) this
				.getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(500);
	}

	public void onQrScannerClick(View view) {
		// Asks an external barcode scanner app for a QR scan; the result returns with request code
		// 0.
		Intent intent = new Intent("com.google.zxing.client.android.qcintent.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				isFromQRScan = true;
				IntentResult scanResult = parseActivityResult(requestCode,
						resultCode, intent);
				if (scanResult != null) {
					String message = scanResult.getContents();
					if (message != null) {
						try {
							// Expected form is five ampersand-separated key=value parts in fixed
							// order: port, IP, MAC, password, PC name. Keys are ignored, and a
							// missing part or an empty value throws an index exception, which
							// leads to the invalid-code dialog.
							String[] contents = message.split("&");

							String portvalue = contents[0].split("=")[1];
							String ipvalue = contents[1].split("=")[1];
							String macvalue = contents[2].split("=")[1];
							String passvalue = contents[3].split("=")[1];
							String pcnamevalue = contents[4].split("=")[1];

							Constants.ipAddress = ipvalue;
							Constants.port = portvalue;
							Constants.selectedPcName = pcnamevalue;
							Constants.password = passvalue;
							Constants.conType = getResources().getString(
									R.string.contTypeLocnet);
						} catch (Exception e) {
							e.printStackTrace();
							AlertDialog.Builder alt_bld = new AlertDialog.Builder(
									ctxTapPcActivity);
							alt_bld.setMessage(
									getResources().getString(
											R.string.INVALID_QRCODE))
									.setCancelable(false)
									.setNegativeButton(
											getResources().getString(
													R.string.strOkay),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
							AlertDialog alert = alt_bld.create();
							alert.setTitle(getResources().getString(
									R.string.WARNING));
							alert.setIcon(android.R.drawable.ic_dialog_alert);
							alert.show();
							return;
						}

						@SuppressLint("HandlerLeak")
						Handler connectionHandler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// Same progress dialog as the NFC path, dispatched synchronously
								// before the socket thread starts.
								pd = new ProgressDialog(ctxTapPcActivity);
								pd.setMessage(getResources().getString(
										R.string.PLEASE_WAIT_MSG));
								pd.setTitle(getResources().getString(
										R.string.PLEASE_WAIT_TITLE));
								pd.setCancelable(false);
								pd.setButton(
										DialogInterface.BUTTON_NEGATIVE,
										getResources()
												.getString(R.string.strCancel),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Constants.isDialogCancelled = true;
											}
										});
								pd.show();
							}
						};
						Message msgObj = connectionHandler.obtainMessage();
						connectionHandler.dispatchMessage(msgObj);

						mSocketThread = new Thread(new TCPClient(
								Constants.ipAddress, mHandler));
						mSocketThread.start();
					}
				}
			}
		}
	}

	public static IntentResult parseActivityResult(int requestCode,
			int resultCode, Intent intent) {
		// Reads the scanner's result extras; a missing orientation comes back as the
		// Integer.MIN_VALUE default and is turned into null below.
		String contents = intent.getStringExtra("SCAN_RESULT");
		String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");

		byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");

		int intentOrientation = intent.getIntExtra(
				"SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
		Integer orientation = intentOrientation == Integer.MIN_VALUE ? null
				: intentOrientation;
		String errorCorrectionLevel = intent
				.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
		return new IntentResult(contents, formatName, rawBytes, orientation,
				errorCorrectionLevel);
	}

}

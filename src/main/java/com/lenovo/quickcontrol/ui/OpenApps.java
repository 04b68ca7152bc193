/*
 * Lists the windows reported by a peer over TCP or Bluetooth, chosen by BluetoothScreen.isFromBT,
 * and sends a tapped row's handle back in a request. A request is built into the static
 * FinalResult and written. Read or BTStreamRead then gathers the reply's packets into
 * TotalDataBuffer, using position and MultipacketReadFlag across calls, and RetreiveListData
 * parses that buffer into the parallel AppList and handleid lists. AppListTask runs this cycle for
 * list requests off the UI thread, then turns the lists into rows and into the MaximiseApp handle
 * array that taps index into. FinalResult must be built before each write, and position must be 0
 * before each reply. A touch button sends the string "Windowskey" over UDP or Bluetooth, and
 * Refresh repeats the list fetch.
 */
package com.lenovo.quickcontrol.ui;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.socketclient.BluetoothSocketClient;
import com.lenovo.quickcontrol.socketclient.TCPClient;
import com.lenovo.quickcontrol.socketclient.UDPClient;
import com.lenovo.quickcontrol.utils.Constants;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpenApps extends ListFragment {
	TextView windowsbutton;
	Button BtnRefresh;
	/**
	 * Names of listed windows, filled by RetreiveListData; index i pairs with index i of handleid,
	 * and both are replaced with new lists before each list fetch.
	 */
	List<String> AppList;
	List<Integer> handleid;
	/**
	 * True while the pending reply answers a maximise request, so RetreiveListData skips it and
	 * BTOpenAppsWriteRead skips its wait; onPause and each list fetch set it back to false.
	 */
	boolean RetreiveListOnItemClick = false;
	int Lastdatalistlength = 0;
	int Lastdatareadlength = 0;
	/**
	 * Selects the request that OpenAppTcpPacketStructure builds: 1 gives a maximise request
	 * carrying MaximiseAppId, and any other value gives a list request.
	 */
	static int Flag = 0;
	int multiplepacketlength = 0;
	/**
	 * Request bytes written by write or BTStreamWrite; whichever builder ran last decides what is
	 * sent, so it must be built just before the write.
	 */
	public static byte[] FinalResult;
	/**
	 * Reassembled reply payload; each packet is copied in at position, and the array grows as
	 * needed.
	 */
	byte[] TotalDataBuffer;
	/**
	 * Set by a read when a full 457-byte packet leaves part of the reply unread; it makes the
	 * caller's loop read again and makes the next read keep TotalDataBuffer instead of starting
	 * empty.
	 */
	public static boolean MultipacketReadFlag;
	int Count = 1;
	static String ip;
	Context ctx;
	static int dialogDelay = 700;

	/**
	 * Guards the refresh thread so a second press does nothing until onPostExecute, or a tap on a
	 * list with no handles, clears it.
	 */
	public boolean refreshpressed;
	static ProgressDialog pdrefresh;
	static int MaximiseAppId;
	/**
	 * Offset in TotalDataBuffer where the next packet's payload goes; it advances by 457 per full
	 * packet and is reset to 0 after each reply is read.
	 */
	int position = 0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this.getActivity();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.lnv_open_apps, container, false);
		// The list request is built before AppListTask starts, because the task writes whatever
		// FinalResult holds; Flag is 0 here unless a tap is being handled.
		if (BluetoothScreen.isFromBT) {
			OpenApps.FinalResult = BluetoothScreen.btSocketClient
					.OpenAppBTPacketStructure(Flag, OpenApps.MaximiseAppId);
		} else {
			OpenAppTcpPacketStructure(Flag, OpenApps.MaximiseAppId);

		}
		AppList = new ArrayList<String>();
		handleid = new ArrayList<Integer>();
		RetreiveListOnItemClick = false;
		Constants.foregroundwindow = 0;
		AppListTask loadlist = new AppListTask();
		loadlist.execute();

		windowsbutton = (TextView) v.findViewById(R.id.imageView1);
		BtnRefresh = (Button) v.findViewById(R.id.btnrefresh);
		OpenApps.ip = Constants.ipAddress;

		windowsbutton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(getResources().getColor(
							android.R.color.holo_blue_light));
					break;

				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(getResources().getColor(
							R.color.light_gray));
					Sendwindowsmessage("Windowskey");
					break;
				}
				// Returning true consumes the whole gesture, so ACTION_UP also reaches this
				// listener; the message is sent only on release, after the highlight is cleared.
				return true;

			}

		});

		BtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {

						pdrefresh = ProgressDialog.show(ctx, getResources()
								.getString(R.string.PLEASE_WAIT_TITLE),
								getResources().getString(
										R.string.PLEASE_WAIT_REFRESH));

					}
				};

				// dispatchMessage calls handleMessage directly on this thread, so the dialog is
				// shown before the refresh thread starts.
				final Message msg = handler.obtainMessage(1);
				handler.dispatchMessage(msg);

				final Handler dismissHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						pdrefresh.dismiss();
					}
				};

				Thread refreshThread = new Thread(new Runnable() {
					@Override
					public void run() {
						// A refresh already in progress is not repeated, but the dialog is still
						// dismissed after dialogDelay (700 ms).
						if (refreshpressed == false) {
							refreshpressed = true;
							if (BluetoothScreen.isFromBT) {
								FinalResult = BluetoothScreen.btSocketClient
										.OpenAppBTPacketStructure(Flag,
												MaximiseAppId);
							} else {
								OpenAppTcpPacketStructure(Flag, MaximiseAppId);
							}
							RetreiveListOnItemClick = false;
							AppList = new ArrayList<String>();
							handleid = new ArrayList<Integer>();
							AppListTask loadlist = new AppListTask();
							loadlist.execute();

						}

						dismissHandler.sendMessageDelayed(msg, dialogDelay);

					}

				});

				refreshThread.start();
			}

		});
		return v;
	}

	
	@Override
	public void onStart() {

		super.onStart();
		/**
		 * The handle of the clicked list entry is sent so that the
		 * corresponding application is brought to the foreground
		 */
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// MaximiseApp is empty when the last fetch found no windows; the tap then only
				// clears refreshpressed.
				if (MaximiseApp.length != 0) {
					// Flag stays 1 only while the maximise request is built, so later
					// requests fetch the list again.
					Flag = 1;
					RetreiveListOnItemClick = true;
					String hanid = MaximiseApp[position].toString();
					// The row position indexes MaximiseApp, which onPostExecute filled in the same
					// order as the names, so the tapped row's own handle is sent.
					MaximiseAppId = Integer.parseInt(hanid);
					if (BluetoothScreen.isFromBT) {
						OpenApps.FinalResult = BluetoothScreen.btSocketClient
								.OpenAppBTPacketStructure(Flag,
										OpenApps.MaximiseAppId);
						// the write and the read of the reply run off the UI thread, as over TCP
						new Thread() {
							public void run() {
								BTOpenAppsWriteRead();
							}
						}.start();
					} else {
						OpenAppTcpPacketStructure(Flag, MaximiseAppId);
						// The thread returned by TcpWriteRead is not joined here; the UI thread
						// returns at once while the reply is read under the socket lock.
						TcpWriteRead();

					}
					Flag = 0;
				} else {
					 refreshpressed=false;
				}

				
			}

			

		});

	};

	String ApplicationList[];
	String MaximiseApp[];

	/**
	 * Runs the list request's write and read in the background, then shows the names as rows on
	 * the UI thread in onPostExecute.
	 */
	private class AppListTask extends AsyncTask<Void, Void, List<String>> {

		@Override
		protected List<String> doInBackground(Void... arg0) {

			// Both fill AppList before it is returned: the TCP reader thread is waited for.
			try {
				if (BluetoothScreen.isFromBT) {
					BTOpenAppsWriteRead();
				} else {
					TcpWriteRead().join();
				}
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early; whatever AppList holds by then is still
				// returned.
				e.printStackTrace();
			}
			if (BluetoothScreen.isFromBT) {
				BluetoothSocketClient.ForegroundWindow();
			} else {
				TCPClient.ForegroundWindow();
			}

			return AppList;
		}

		protected void onPostExecute(List<String> Result) {
			// Example: names [A, B] with handles [101, 205] give ApplicationList {A, B} and
			// MaximiseApp {"101", "205"}, so tapping row 1 sends 205.
			ApplicationList = new String[Result.size()];
			// MaximiseApp is sized from handleid, which holds the handle of each listed name.
			MaximiseApp = new String[handleid.size()];
			// With no names no adapter is set, so rows from an earlier fetch stay on screen while
			// MaximiseApp is empty.
			if (Result.size() > 0) {
				for (int i = 0; i < Result.size(); i++) {
					ApplicationList[i] = Result.get(i).toString();
					MaximiseApp[i] = handleid.get(i).toString();
					ArrayAdapter<String> Listadapter = new ArrayAdapter<String>(
							OpenApps.this.getActivity(),
							R.layout.simple_applist_item_1, ApplicationList);
					setListAdapter(Listadapter);

				}
			}
			// Cleared even on an empty result, so Refresh works again.
			refreshpressed = false;
		}

	}

	public void onResume() {
		super.onResume();
		Constants.tabCurrentIndex = 2;
	}

	public void onPause() {
		super.onPause();
		// Cleared so that maximise state from a tap does not carry over to a later reply.
		RetreiveListOnItemClick = false;
	}

	protected void Sendwindowsmessage(String paramString) {

		if (BluetoothScreen.isFromBT) {
			BluetoothScreen.btSocketClient.sendBtWindowsMessage(paramString);
		} else {
			// Outside Bluetooth a new UDPClient is made for each message, aimed at the address
			// that onCreateView copied from Constants.ipAddress.
			UDPClient client = new UDPClient(ip);
			client.Sendwindowsmessage(paramString);
		}
		return;
	}

	public static void write() {

		try {

			// A new DataOutputStream wraps the socket's stream on every call and is kept in
			// TCPClient.outToServer; an I/O error or a null socket is only printed, so the caller
			// still goes on to read.
			TCPClient.outToServer = new DataOutputStream(
					TCPClient.clientSocket.getOutputStream());
			TCPClient.outToServer.write(FinalResult);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException eNullPtr) {
			eNullPtr.printStackTrace();
		}
	}

	/**
	 * Reads one reply packet of up to 480 bytes with a single read call and appends its payload to
	 * TotalDataBuffer at position; callers repeat it while MultipacketReadFlag is set.
	 */
	public void Read() {

		multiplepacketlength = 0;
		int bufflength = 0;
		try {
			InputStream inFromServer;

			inFromServer = TCPClient.clientSocket.getInputStream();

			int dataRcvd = 0;
			byte byteRcvd[] = new byte[480];

			dataRcvd = inFromServer.read(byteRcvd);

			if (dataRcvd == -1) {
				Log.d("IOException:", "I/O error occured");

			}

			// Bytes 6..9: total payload length (little endian)
			byte multiplepacket[] = new byte[4];
			System.arraycopy(byteRcvd, 6, multiplepacket, 0,
					multiplepacket.length);
			int m = 0;
			// Each byte is made unsigned before shifting, so bytes 0x10 0x27 0 0 give 16 + 39*256
			// = 10000; a last byte of 128 or more makes the sum negative, which is rejected below.
			for (int i = 0; i < multiplepacket.length; i++) {
				m = 0;
				int x = (multiplepacket[i] < 0) ? multiplepacket[i] + 256
						: multiplepacket[i];
				m = x << (i * 8);
				multiplepacketlength = multiplepacketlength + m;

			}

			// Only the first packet of a reply starts an empty buffer; later packets keep what
			// earlier ones gathered.
			if (!MultipacketReadFlag) {
				TotalDataBuffer = new byte[0];
			}
			// Cleared here so that a single-packet reply, or a failed check, ends the caller's
			// loop.
			MultipacketReadFlag = false;
			// Bytes 19..22: payload length of this packet (little endian)
			byte Totalbufflen[] = new byte[4];
			System.arraycopy(byteRcvd, 19, Totalbufflen, 0, Totalbufflen.length);
			int k = 0;
			int databufflength = 0;
			for (int i = 0; i < Totalbufflen.length; i++) {
				k = 0;
				int x = (Totalbufflen[i] < 0) ? Totalbufflen[i] + 256
						: Totalbufflen[i];
				k = x << (i * 8);
				databufflength = databufflength + k;
				bufflength = databufflength;
			}
			// A 480-byte read holds a 23-byte header plus at most 457 payload bytes, so a full
			// 457-byte packet that leaves part of the total unread means another packet follows.
			// A 1000-byte total arrives as 457, 457 and 86; a 914-byte one as 457 and 457.
			if (bufflength == 457 && multiplepacketlength > position + bufflength) {
				MultipacketReadFlag = true;
			}

			if (bufflength > 0) {
				// The claimed payload must fit in the bytes actually received after the 23-byte
				// header and in what the total still leaves unread; otherwise nothing is copied
				// and the loop stops.
				if (multiplepacketlength < 0
						|| bufflength > dataRcvd - 23
						|| bufflength > multiplepacketlength - position) {
					MultipacketReadFlag = false;
					return;
				}
				ByteBuffer databuffer = ByteBuffer.allocate(bufflength);
				databuffer.order(ByteOrder.LITTLE_ENDIAN);
				databuffer.putInt(bufflength);
				byte DataBuffer[] = databuffer.array();

				// The buffer grows to exactly position + length, so after packets of 457, 457 and
				// 86 bytes of a 1000-byte reply it is 1000 bytes long.
				if (TotalDataBuffer.length < position + DataBuffer.length) {
					TotalDataBuffer = Arrays.copyOf(TotalDataBuffer, position
							+ DataBuffer.length);
				}
				System.arraycopy(byteRcvd, 23, TotalDataBuffer, position,
						DataBuffer.length);

				// Only a full packet advances position; a shorter one is the last of its reply,
				// and the caller resets position.
				if (bufflength >= 457) {
					position = position + bufflength;
				} else {
					return;
				}
			}

		}

		catch (IOException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Static and synchronized on the class, so two calls never write FinalResult to the Bluetooth
	 * client at the same time.
	 */
	public synchronized static void BTStreamWrite() {

		BluetoothScreen.btSocketClient.sendData(FinalResult);

	}

	/**
	 * Parses headers and checks them as Read does, but takes the packet from the array that
	 * readData returns, so bufferRead.length stands in for the received byte count.
	 */
	public synchronized void BTStreamRead() {

		multiplepacketlength = 0;
		int bufflength = 0;
		try {
			byte byteArray[][] = BluetoothScreen.btSocketClient.readData();
			byte bufferRead[];
			// readData holds the packets of a reply in turn: packet n, read after n full packets
			// (position / 457), is at index n.
			if (MultipacketReadFlag) {
				bufferRead = byteArray[position / 457];
			} else {
				bufferRead = byteArray[0];
			}
			if (bufferRead.length == -1) {
				Log.d("IOException:", "I/O error occured");

			}

			byte multiplepacket[] = new byte[4];
			System.arraycopy(bufferRead, 6, multiplepacket, 0,
					multiplepacket.length);
			int m = 0;
			for (int i = 0; i < multiplepacket.length; i++) {
				m = 0;
				int x = (multiplepacket[i] < 0) ? multiplepacket[i] + 256
						: multiplepacket[i];
				m = x << (i * 8);
				multiplepacketlength = multiplepacketlength + m;

			}

			if (!MultipacketReadFlag) {
				TotalDataBuffer = new byte[0];
			}
			MultipacketReadFlag = false;
			byte Totalbufflen[] = new byte[4];
			System.arraycopy(bufferRead, 19, Totalbufflen, 0,
					Totalbufflen.length);
			int k = 0;
			int databufflength = 0;
			for (int i = 0; i < Totalbufflen.length; i++) {
				k = 0;
				int x = (Totalbufflen[i] < 0) ? Totalbufflen[i] + 256
						: Totalbufflen[i];
				k = x << (i * 8);
				databufflength = databufflength + k;
				bufflength = databufflength;
			}
			if (bufflength == 457 && multiplepacketlength > position + bufflength) {
				MultipacketReadFlag = true;
			}

			if (bufflength > 0) {
				if (multiplepacketlength < 0
						|| bufflength > bufferRead.length - 23
						|| bufflength > multiplepacketlength - position) {
					MultipacketReadFlag = false;
					return;
				}
				ByteBuffer databuffer = ByteBuffer.allocate(bufflength);
				databuffer.order(ByteOrder.LITTLE_ENDIAN);
				databuffer.putInt(bufflength);
				byte DataBuffer[] = databuffer.array();

				if (TotalDataBuffer.length < position + DataBuffer.length) {
					TotalDataBuffer = Arrays.copyOf(TotalDataBuffer, position
							+ DataBuffer.length);
				}
				System.arraycopy(bufferRead, 23, TotalDataBuffer, position,
						DataBuffer.length);

				if (bufflength >= 457) {
					position = position + bufflength;
				} else {
					return;
				}
			}

		}

		catch (Exception ex) {
			// Any exception, such as an index past the returned packets, is printed and the method
			// returns.
			ex.printStackTrace();
		}

	}

	// Each entry: 4-byte handle, 4-byte name length, then the UTF-8 name
	public void RetreiveListData() {
		int handlevaluestarts = 0;
		int handlelenstarts = handlevaluestarts + 4;
		int singlelistlen = 0;
		int handlevalue = 0;
		int l = 0;
		// A reply to a maximise request is not a list and is skipped, leaving AppList and handleid
		// unchanged.
		if (!RetreiveListOnItemClick) {

			l = l + 8;

			// Example: names of 5 and 7 bytes put the first handle at 0, its length at 4 and its
			// name at 8..12; the next handle is at 13, its length at 17 and its name at 21..27,
			// and i goes 0, 13, 28.
			for (int i = 0; i < TotalDataBuffer.length;) {
				StringBuilder sb;
				sb = new StringBuilder();
				byte handleval[] = new byte[4];
				System.arraycopy(TotalDataBuffer, handlevaluestarts,
						handleval, 0, handleval.length);
				int m = 0;
				int handle = 0;
				for (int j = 0; j < handleval.length; j++) {
					m = 0;
					int x = (handleval[j] < 0) ? handleval[j] + 256
							: handleval[j];
					m = x << (j * 8);
					handle = handle + m;
					handlevalue = handle;
				}
				byte listlength[] = new byte[4];
				System.arraycopy(TotalDataBuffer, handlelenstarts,
						listlength, 0, listlength.length);
				int k = 0;
				int handlelen = 0;
				for (int x = 0; x < listlength.length; x++) {
					k = 0;
					int y = (listlength[x] < 0) ? listlength[x] + 256
							: listlength[x];
					k = y << (x * 8);
					handlelen = handlelen + k;
					singlelistlen = handlelen;
				}

				// A zero or negative length, or one running past the buffer, ends parsing and
				// keeps the entries read so far.
				if (singlelistlen <= 0
						|| singlelistlen > TotalDataBuffer.length - l)
					return;
				byte datalistitem[] = new byte[singlelistlen];
				System.arraycopy(TotalDataBuffer, l, datalistitem, 0,
						datalistitem.length);

				try {
					String str = new String(datalistitem, "UTF-8");
					sb.append(str);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				handlevaluestarts = l + singlelistlen;
				handlelenstarts = handlevaluestarts + 4;
				l = handlelenstarts + 4;
				i = i + singlelistlen + 8;

				// A window with a zero handle or no name is not listed; names and handles are
				// recorded together, so a row's handle is at its position.
				if ((sb.toString().length() > 0) && handlevalue != 0) {
					AppList.add(sb.toString());
					handleid.add(handlevalue);
				}
			}

		}

		return;
	}

	/**
	 * Starts the write and read on a new thread and returns it so a caller can join; the parse
	 * runs on that thread after the lock is released.
	 */
	public Thread TcpWriteRead() {
		Thread thread = new Thread() {
			public void run() {

				try {
					// the whole reply is read before another query may use the socket
					synchronized (TCPClient.queryLock) {
						write();
						// Nulling the buffer lets the first Read start a fresh one, since
						// MultipacketReadFlag is false once the previous reply has ended.
						TotalDataBuffer = null;
						Read();
						while (MultipacketReadFlag) {
							Read();
						}
					}
					// position must be 0 before the next reply's first packet is copied.
					position = 0;
					RetreiveListData();

				} catch (NullPointerException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}
		};
		thread.start();
		return thread;
	}

	/**
	 * Runs the Bluetooth write, the read loop and the parse on the calling thread; AppListTask
	 * calls it in the background, and a tap starts a thread for it.
	 */
	public void BTOpenAppsWriteRead() {
		try {

			BTStreamWrite();
			TotalDataBuffer = null;
			// Only list requests wait 200 ms before reading the reply; a tapped row's read, on its
			// own thread after Flag is back to 0, is told by RetreiveListOnItemClick.
			if (!RetreiveListOnItemClick) {
				Thread.sleep(200);
			}
			BTStreamRead();
			while (MultipacketReadFlag) {
				BTStreamRead();
			}
			position = 0;
			RetreiveListData();

		} catch (NullPointerException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a 10-byte request into FinalResult: byte 0 is 28, byte 1 the control code, bytes 2..5
	 * the value 4 little endian, and bytes 6..9 the handle or 0. For Flag 1 and handle 0x00010203,
	 * bytes 6..9 are 03 02 01 00. The parameters shadow the static fields of the same names.
	 */
	public static void OpenAppTcpPacketStructure(int Flag, int MaximiseAppId) {
		try {

			byte header[] = { 28 };
			byte controlcode[] = new byte[1];
			if (Flag == 1) {
				controlcode[0] = 11;
			} else {
				controlcode[0] = 10;
			}

			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();

			ByteBuffer databuff = ByteBuffer.allocate(4);
			databuff.order(ByteOrder.LITTLE_ENDIAN);
			if (Flag == 1) {
				databuff.putInt(MaximiseAppId);
			} else {
				databuff.putInt(0);
			}
			byte[] data = databuff.array();

			FinalResult = new byte[header.length + controlcode.length
					+ datalen.length + data.length];
			System.arraycopy(header, 0, FinalResult, 0, header.length);
			System.arraycopy(controlcode, 0, FinalResult, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, FinalResult, header.length
					+ controlcode.length, datalen.length);
			System.arraycopy(data, 0, FinalResult, header.length
					+ controlcode.length + datalen.length, data.length);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds an 8-byte packet into FinalResult: byte 28, control code 6, length 2 little endian,
	 * then 0x00A1 as two bytes, low byte first (A1, 00); it overwrites any request waiting there.
	 */
	private void WindowsKeyPacketStructure() {

		try {

			byte header[] = { 28 };
			byte controlcode[] = { 6 };

			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(2);
			byte[] datalen = datalength.array();

			byte[] data = new byte[2];
			int pc = Integer.valueOf("00A1", 16);
			data[0] = (byte) (pc >> 0);
			data[1] = (byte) (pc >> 8);

			FinalResult = new byte[header.length + controlcode.length
					+ datalen.length + data.length];
			System.arraycopy(header, 0, FinalResult, 0, header.length);
			System.arraycopy(controlcode, 0, FinalResult, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, FinalResult, header.length
					+ controlcode.length, datalen.length);
			System.arraycopy(data, 0, FinalResult, header.length
					+ controlcode.length + datalen.length, data.length);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

/*
 * Connects the phone to a PC over TCP, performs a handshake, and then exchanges small request and
 * reply frames on that one socket. run calls startSocketClient, which opens the socket, sends the
 * handshake built by TcpPacketStructure and reads the answer with Read to set
 * Trackpad.isConnected. On success it queries the foreground window, cursor size and machine type,
 * saves or updates the PC in the local list and opens TabActivity; on failure it posts alert
 * dialogs through mHandlerToast. Every frame starts with the byte 28, a control code and a 4-byte
 * little-endian length, and every reply is taken from one read of up to 480 bytes. Builders fill
 * the static Result (or ForegroundResult) and the matching sender writes it over the shared static
 * clientSocket, so a build must come right before its send.
 */
package com.lenovo.quickcontrol.socketclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.db.PcList;
import com.lenovo.quickcontrol.db.PcListDataSource;
import com.lenovo.quickcontrol.ui.PcConnectionScreen;
import com.lenovo.quickcontrol.ui.SelectPcActivity;
import com.lenovo.quickcontrol.ui.TabActivity;
import com.lenovo.quickcontrol.ui.TapPcActivity;
import com.lenovo.quickcontrol.ui.Trackpad;
import com.lenovo.quickcontrol.ui.WifiDirectConfScreen;
import com.lenovo.quickcontrol.utils.Constants;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * This is the implementation of TCPClient which transmits data to Windows PC
 * after successful network connectivity
 * 
 */
public class TCPClient implements Runnable {
	/**
	 * Static, so each new TCPClient replaces the handler held for earlier instances; here it only
	 * supplies a Message for the not-connected dialog.
	 */
	public static Handler mHandler;
	/**
	 * Created with the TCPClient, so it posts to the Looper of the constructing thread, which must
	 * have one or Handler's no-argument constructor throws; every failure-dialog runnable is
	 * posted here.
	 */
	final Handler mHandlerToast = new Handler();
	/**
	 * The one socket used by the handshake and every later query; after StopTCPClient sets it to
	 * null, sends and reads throw and the exception is printed.
	 */
	public static Socket clientSocket = null;
	/**
	 * Holds the last frame built by TcpPacketStructure or one of the TCPStructure methods; each
	 * build replaces the whole array.
	 */
	public static byte[] Result;
	/**
	 * The query threads share one socket: each writes its frame and reads its answer holding this
	 * lock, so it reads its own answer and not another query's. Each writes the frame built for it,
	 * taken when the thread is made, as the next query's frame replaces Result.
	 */
	public static final Object queryLock = new Object();
	/**
	 * Rebuilt around clientSocket's output stream before every write, so a replaced socket is
	 * picked up.
	 */
	public static DataOutputStream outToServer;
	public static BufferedReader inFromServer;
	String sentence;
	/**
	 * Set when the user presses Cancel on the connect-error dialog; once true, this instance no
	 * longer shows that dialog.
	 */
	boolean isCancel = false;
	String ipAdress;

	/**
	 * The address is combined with Constants.port in startSocketClient; the handler goes into the
	 * static mHandler shared by all instances.
	 */
	public TCPClient(String ipAddress, Handler handler) {
		ipAdress = ipAddress;
		mHandler = handler;
	}

	/**
	 * One byte picked by TcpPacketStructure from the origin flags and placed in the handshake
	 * right after the device name.
	 */
	byte[] connectionType;

	/**
	 * Sends whatever Result holds at the moment of the call, so TcpPacketStructure has to run
	 * first, as startSocketClient does. A null socket gives a NullPointerException and a stream
	 * failure an IOException; both are printed and the method returns, so the caller cannot tell
	 * that nothing was sent.
	 */
	public static void write(String wrtString) {
		try {
			outToServer = new DataOutputStream(clientSocket.getOutputStream());
			outToServer.write(Result);
		} catch (IOException e) {

			e.printStackTrace();

		} catch (NullPointerException eNullPtr) {

			eNullPtr.printStackTrace();
		}

	}

	/**
	 * Reads the handshake reply in one read of at most 480 bytes. Only a byte 9 at index 1 sets
	 * Trackpad.isConnected to true; an empty or closed stream leaves retval at 0, which counts as
	 * not connected. On success the PC name is taken from the same buffer into
	 * Constants.winPcName.
	 */
	public void Read() {
		int retval = 0;
		try {
			InputStream stream = clientSocket.getInputStream();
			byte byteRcvd[] = new byte[480];
			int bytesread = stream.read(byteRcvd);
			if (bytesread > 0) {
				retval = byteRcvd[1];
			}
			if (retval == 9) {
				Trackpad.isConnected = true;
				System.out.println("connected");
			} else {
				Trackpad.isConnected = false;
				System.out.println("Not connected");
			}

			if (Trackpad.isConnected) {
				byte[] winPcNameLenByte = new byte[4];
				// Indexes 2 to 5 hold the name length, but only the first of them sizes the array
				// below. Example: bytes 5,0,0,0 give a 5-byte name copied from indexes 6 to 10.
				System.arraycopy(byteRcvd, 2, winPcNameLenByte, 0, 4);
				byte[] winPcNameByte = new byte[winPcNameLenByte[0]];
				System.arraycopy(byteRcvd, 6, winPcNameByte, 0,
						winPcNameByte.length);
				// Decoded as UTF-8; trim then drops leading and trailing characters up to and
				// including the space.
				String tempWinPcStr = new String(winPcNameByte, "UTF-8");
				Constants.winPcName = tempWinPcStr.trim();
			}

		} catch (IOException e) {

			e.printStackTrace();

		}
	}

	/**
	 * Thread entry point; an interrupt during one of startSocketClient's 200 ms pauses closes the
	 * socket.
	 */
	public void run() {
		try {
			startSocketClient();
		} catch (InterruptedException e) {
			StopTCPClient();
			e.printStackTrace();
		}
	}

	/**
	 * Runs the whole connect sequence on the calling thread, blocking in connect, in the reads and
	 * in up to three 200 ms pauses. Origin flags from TapPcActivity, SelectPcActivity and
	 * WifiDirectConfScreen choose the handshake type, the dialogs and the database action.
	 * wificonnectivity.wificheck equal to 1 marks a reconnect, which skips the failure dialogs,
	 * the default-path database insert and, outside NFC and QR, opening TabActivity. Network
	 * failures reset wificheck to 0.
	 */
	public void startSocketClient() throws InterruptedException {
		try {
			try {
				// Waits at most Constants.soTimeoutDelay milliseconds; if Constants.port does not
				// parse as an integer, the NumberFormatException lands in the catch below just
				// like a connect failure.
				clientSocket = new Socket();
				clientSocket.connect(
						new InetSocketAddress(ipAdress, Integer
								.parseInt(Constants.port)), Constants.soTimeoutDelay);
			} catch (Exception e) {
				// On a first connect the failure is reported to the user. Execution then
				// continues, and getOutputStream on the unconnected socket throws an IOException
				// caught by the outer handler, so no handshake is sent and the origin flags are
				// not reset.
				if (wificonnectivity.wificheck != 1) {
					WifiDirectConfScreen.isConnectPressedFirst = true;
					// Runs on mHandlerToast's Looper thread. Its three checks are independent, so
					// an NFC or QR attempt without isFromWidi both queues the tap dialog and
					// dismisses the progress dialogs in the second check.
					Runnable mUpdateResults = new Runnable() {
						public void run() {
							if (TapPcActivity.isFromNFC
									|| TapPcActivity.isFromQRScan) {
								// A Handler made inside the runnable belongs to the same Looper,
								// so sendEmptyMessage only queues the dialog to run after this
								// runnable returns.
								Handler handler = new Handler() {
									public void handleMessage(Message msg) {
										AlertDialog.Builder alt_bld = new AlertDialog.Builder(
												TapPcActivity.ctxTapPcActivity);
										alt_bld.setMessage(
												TapPcActivity.ctxTapPcActivity
														.getResources()
														.getString(
																R.string.strUnableToConnect))
												.setCancelable(false)
												.setPositiveButton(
														TapPcActivity.ctxTapPcActivity
																.getResources()
																.getString(
																		R.string.strOkay),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
															}
														});
										AlertDialog alert = alt_bld.create();

										alert.setTitle(TapPcActivity.ctxTapPcActivity
												.getResources().getString(
														R.string.NOT_CON_MSG));
										alert.setIcon(android.R.drawable.ic_dialog_alert);
										alert.show();
									}
								};
								handler.sendEmptyMessage(0);
							}

							if ((WifiDirectConfScreen.isFromWidi)) {
								Handler handler = new Handler() {
									public void handleMessage(Message msg) {
										AlertDialog.Builder alt_bld = new AlertDialog.Builder(
												WifiDirectConfScreen.ctx);
										alt_bld.setMessage(
												SelectPcActivity.ctxSelectPcActivity
														.getResources()
														.getString(
																R.string.CON_ERR_PROMPT))
												.setCancelable(false)
												.setPositiveButton(
														SelectPcActivity.ctxSelectPcActivity
																.getResources()
																.getString(
																		R.string.strOkay),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
															}
														});
										AlertDialog alert = alt_bld.create();

										alert.setTitle(SelectPcActivity.ctxSelectPcActivity
												.getResources().getString(
														R.string.NOT_CON_MSG));
										alert.setIcon(android.R.drawable.ic_dialog_alert);
										alert.show();
									}
								};

								handler.sendEmptyMessage(0);
							} else {
								// Reached when isFromWidi is false; the progress dialogs of all
								// three screens are closed if present, whichever screen started
								// the attempt.
								if (TapPcActivity.pd != null)
									TapPcActivity.pd.dismiss();
								if (WifiDirectConfScreen.pd != null)
									WifiDirectConfScreen.pd.dismiss();
								if (SelectPcActivity.pd != null)
									SelectPcActivity.pd.dismiss();
							}
							// Only attempts from the list or the default path get the dialog
							// offering Settings; NFC, QR and isFromWidi attempts just have their
							// progress dialogs dismissed.
							if (!TapPcActivity.isFromNFC
									&& !TapPcActivity.isFromQRScan
									&& !WifiDirectConfScreen.isFromWidi) {
								Handler handlerErrorMsg = new Handler() {
									public void handleMessage(Message msg) {
										AlertDialog.Builder alt_bld = new AlertDialog.Builder(
												SelectPcActivity.ctxSelectPcActivity);
										alt_bld.setMessage(
												SelectPcActivity.ctxSelectPcActivity
														.getResources()
														.getString(
																R.string.strUnableToConnect))
												.setCancelable(false)
												.setPositiveButton(
														SelectPcActivity.ctxSelectPcActivity
																.getResources()
																.getString(
																		R.string.strSettings),
														new DialogInterface.OnClickListener() {
															// Settings sets isAfterConError so that a later
															// successful connect from the list writes the
															// selected entry back, then opens
															// PcConnectionScreen.
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																SelectPcActivity.isAfterConError = true;
																Intent intent = new Intent(
																		SelectPcActivity.ctxSelectPcActivity,
																		PcConnectionScreen.class);
																SelectPcActivity.ctxSelectPcActivity
																		.startActivity(intent);
															}
														})
												.setNegativeButton(
														SelectPcActivity.ctxSelectPcActivity
																.getResources()
																.getString(
																		R.string.strCancel),
														new DialogInterface.OnClickListener() {
															// Cancel sets the instance flag so this TCPClient
															// does not show the dialog again, then closes the
															// list screen's progress dialog.
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																isCancel = true;
																dialog.cancel();
																if (SelectPcActivity.pd != null)
																	SelectPcActivity.pd
																			.dismiss();
															}
														});
										AlertDialog alert = alt_bld.create();

										alert.setTitle(SelectPcActivity.ctxSelectPcActivity
												.getResources().getString(
														R.string.NOT_CON_MSG));
										alert.setIcon(android.R.drawable.ic_dialog_alert);
										alert.show();
									}
								};

								// Checked when the runnable runs, so a Cancel pressed in an
								// earlier attempt by the same instance suppresses the dialog.
								if (!isCancel) {
									handlerErrorMsg.sendEmptyMessage(0);
								}
							} else {
								if (TapPcActivity.pd != null)
									TapPcActivity.pd.dismiss();
								if (WifiDirectConfScreen.pd != null)
									WifiDirectConfScreen.pd.dismiss();
								if (SelectPcActivity.pd != null)
									SelectPcActivity.pd.dismiss();
							}

						}
					};

					// The extra thread only posts the runnable; the dialog work itself still runs
					// on mHandlerToast's Looper.
					Thread thrd = new Thread() {
						@Override
						public void run() {
							mHandlerToast.post(mUpdateResults);
						}
					};
					thrd.start();
				}
				e.printStackTrace();
			}

			// These calls throw if connect failed, which ends the attempt in the outer catch
			// before any frame is sent.
			outToServer = new DataOutputStream(clientSocket.getOutputStream());
			inFromServer = new BufferedReader(new InputStreamReader(
					clientSocket.getInputStream(), "UTF-8"));
			sentence = "LNVServerStart";
			// Fills Result with the handshake frame that write sends and Read answers; these three
			// calls must stay in this order.
			TcpPacketStructure();
			write(sentence);
			Read();
			// Any reply, connected or not, marks a reconnect cycle as done for wificonnectivity.
			if (wificonnectivity.wificheck == 1) {
				wificonnectivity.flagReconnect = true;
				Log.d("WIFI:", "" + wificonnectivity.flagReconnect);
			}

			// A cancelled progress dialog wins over the reply: the flag is cleared for the next
			// attempt and the socket is closed, leaving the origin flags and wificheck unchanged.
			if (Constants.isDialogCancelled) {
				Constants.isDialogCancelled = false;
				StopTCPClient();
			} else {
				if (Trackpad.isConnected) {
					// Each query starts its own thread and returns at once; the pauses spread the
					// queries out, and queryLock keeps their write-and-read pairs from
					// interleaving.
					ForegroundWindow();
					Thread.sleep(200);
					TCP_QueryGetCursorSize();
					Thread.sleep(200);
					// The machine type is asked only for a PC not opened from the saved list,
					// since only those paths may create a row that stores Constants.MachineType.
					if (SelectPcActivity.isFromList == false) {

						TCPMachineType();
						// Nothing waits for the machine-type thread; this pause gives it time to
						// store Constants.MachineType before createPcItem reads it. An exception
						// here is printed and the save still runs.
						try {
							Thread.sleep(200);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						// After an NFC, QR or isFromNoNFCQRScan connect the saved list is checked
						// before writing, while on other first connects a row is added without a
						// check.
						if (TapPcActivity.isFromNFC || TapPcActivity.isFromQRScan
								|| SelectPcActivity.isFromNoNFCQRScan) {
							PcListDataSource datasource;
							Context ctx;
							// The database context follows the screen that started the attempt.
							if (SelectPcActivity.isFromNoNFCQRScan)
								ctx = SelectPcActivity.ctxSelectPcActivity;
							else
								ctx = TapPcActivity.ctxTapPcActivity;

							datasource = new PcListDataSource(ctx);
							datasource.open();
							List<PcList> values = datasource.getAllPcListItems();

							boolean noNeedDbEntry = false;
							boolean updateEntry = false;
							// The scan stops at the first row equal in name, IP address, password
							// and port. A row matching only in name or IP sets updateEntry and the
							// scan goes on. An exact match anywhere wins, since noNeedDbEntry is
							// tested first below. Example: rows A@ip1 and B@ip2; connecting as
							// A@ip2 matches both rows partially and calls updatePcItem, while
							// A@ip1 with the same password and port stops at row A and writes
							// nothing.
							for (int i = 0; i < values.size(); i++) {
								values.get(i).getPcaname();
								if ((values.get(i).getPcaname()
										.equals(Constants.selectedPcName))
										&& (values.get(i).getIpaddress()
												.equals(Constants.ipAddress))
										&& (values.get(i).getPassword()
												.equals(Constants.password))
										&& (values.get(i).getPort()
												.equals(Constants.port))) {
									noNeedDbEntry = true;
									break;

								} else if (((values.get(i).getPcaname()
										.equals(Constants.selectedPcName)))
										|| (values.get(i).getIpaddress()
												.equals(Constants.ipAddress))) {
									updateEntry = true;

								} else {
									noNeedDbEntry = false;
								}
							}
							if (!noNeedDbEntry) {
								// Receives selectedPcName in its first two arguments and winPcName
								// from the handshake reply; MachineType is not passed here.
								if (updateEntry) {
									datasource
											.updatePcItem(
													Constants.selectedPcName,
													Constants.selectedPcName,
													Constants.winPcName,
													Constants.password,
													Constants.ipAddress,
													Constants.port);

								} else {

									// Stores whatever Constants.MachineType holds now: the new
									// reply if the query thread has read it, or the previous value
									// if not.
									datasource.createPcItem(
											Constants.selectedPcName,
											Constants.winPcName,
											Constants.password,
											Constants.ipAddress, Constants.port,
											Constants.MachineType);

								}
							}
							datasource.close();

						} else if (wificonnectivity.wificheck != 1) {

							// Reached on a first connect from the default path, with no origin
							// flag set and not from the list; a row is added every time.
							PcListDataSource datasource = new PcListDataSource(
									SelectPcActivity.ctxSelectPcActivity);
							datasource.open();
							datasource.createPcItem(Constants.selectedPcName,
									Constants.winPcName, Constants.password,
									Constants.ipAddress, Constants.port,
									Constants.MachineType);

							datasource.close();

						}
					} else if (SelectPcActivity.selpcItem.getPcaname().equals(
							Constants.selectedPcName)
							&& SelectPcActivity.isAfterConError) {
						// For a list entry reopened through the Settings button of the error
						// dialog, the flag is cleared and SelectPcActivity.selpcItem is written
						// back with editPcistItem.
						SelectPcActivity.isAfterConError = false;
						PcListDataSource datasource = new PcListDataSource(
								SelectPcActivity.ctxSelectPcActivity);
						datasource.open();
						datasource.editPcistItem(SelectPcActivity.selpcItem);
						datasource.close();
					}
					// NFC and QR starts always open TabActivity, while other starts open it only
					// on a first connect, so a reconnect keeps the current screen. CLEAR_TOP
					// closes any activities above an existing TabActivity in the task.
					if (TapPcActivity.isFromNFC || TapPcActivity.isFromQRScan) {
						Intent intent = new Intent(TapPcActivity.ctxTapPcActivity,
								TabActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						TapPcActivity.ctxTapPcActivity.startActivity(intent);
					} else {
						if (wificonnectivity.wificheck != 1) {
							Intent intent = new Intent(
									SelectPcActivity.ctxSelectPcActivity,
									TabActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							SelectPcActivity.ctxSelectPcActivity
									.startActivity(intent);
						}

					}

				} else if (wificonnectivity.wificheck != 1) {
					// Reached when the reply did not report a connection on a first connect; the
					// dialog runs later on mHandlerToast's Looper, after resetAllFlags below has
					// run.
					WifiDirectConfScreen.isConnectPressedFirst = true;
					// read now: resetAllFlags below clears them before the dialog is shown
					final boolean wasFromList = SelectPcActivity.isFromList;
					final boolean wasFromTap = TapPcActivity.isFromNFC
							|| TapPcActivity.isFromQRScan;
					Runnable mUpdateResults = new Runnable() {
						public void run() {
							if (SelectPcActivity.pd != null)
								SelectPcActivity.pd.dismiss();
							if (TapPcActivity.pd != null)
								TapPcActivity.pd.dismiss();
							if (WifiDirectConfScreen.pd != null)
								WifiDirectConfScreen.pd.dismiss();
							// Attempts not from NFC or QR get either the isFromWidi dialog or the
							// Settings/Cancel dialog, chosen from the live isFromWidi flag, which
							// resetAllFlags does not clear.
							if (!wasFromTap) {
								Handler handler = new Handler() {
									public void handleMessage(Message msg) {
										if ((WifiDirectConfScreen.isFromWidi)) {
											AlertDialog.Builder alt_bld = new AlertDialog.Builder(
													WifiDirectConfScreen.ctx);
											alt_bld.setMessage(
													WifiDirectConfScreen.ctx
															.getResources()
															.getString(
																	R.string.CON_ERR_PROMPT))
													.setCancelable(false)
													.setPositiveButton(
															WifiDirectConfScreen.ctx
																	.getResources()
																	.getString(
																			R.string.strOkay),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																}
															});
											AlertDialog alert = alt_bld
													.create();

											alert.setTitle(WifiDirectConfScreen.ctx
													.getResources().getString(
															R.string.NOT_CON_MSG));
											alert.setIcon(android.R.drawable.ic_dialog_alert);
											alert.show();
										} else {
											AlertDialog.Builder alt_bld = new AlertDialog.Builder(
													SelectPcActivity.ctxSelectPcActivity);
											alt_bld.setMessage(
													SelectPcActivity.ctxSelectPcActivity
															.getResources()
															.getString(
																	R.string.CON_ERR_PROMPT))
													.setCancelable(false)
													.setPositiveButton(
															SelectPcActivity.ctxSelectPcActivity
																	.getResources()
																	.getString(
																			R.string.strSettings),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	SelectPcActivity.isAfterConError = true;
																	// Restores the list flag that resetAllFlags cleared,
																	// so the next connect after Settings can take the
																	// isAfterConError path for a list entry.
																	SelectPcActivity.isFromList = wasFromList;
																	Intent intent = new Intent(
																			SelectPcActivity.ctxSelectPcActivity,
																			PcConnectionScreen.class);
																	SelectPcActivity.ctxSelectPcActivity
																			.startActivity(intent);
																}
															})
													.setNegativeButton(
															SelectPcActivity.ctxSelectPcActivity
																	.getResources()
																	.getString(
																			R.string.strCancel),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	isCancel = true;
																	dialog.cancel();
																	if (SelectPcActivity.pd != null)
																		SelectPcActivity.pd
																				.dismiss();
																}
															});
											AlertDialog alert = alt_bld
													.create();

											alert.setTitle(SelectPcActivity.ctxSelectPcActivity
													.getResources()
													.getString(
															R.string.NOT_CON_MSG));
											alert.setIcon(android.R.drawable.ic_dialog_alert);
											alert.show();
										}
									}
								};
								Message msg = handler.obtainMessage();
								// dispatchMessage calls handleMessage at once on this thread
								// instead of queuing, so the dialog is built while this runnable
								// is still running.
								handler.dispatchMessage(msg);
							} else {
								Handler handler = new Handler() {
									public void handleMessage(Message msg) {
										AlertDialog.Builder alt_bld = new AlertDialog.Builder(
												TapPcActivity.ctxTapPcActivity);
										alt_bld.setMessage(
												TapPcActivity.ctxTapPcActivity
														.getResources()
														.getString(
																R.string.CON_ERR_PROMPT))
												.setCancelable(false)
												.setPositiveButton(
														TapPcActivity.ctxTapPcActivity
																.getResources()
																.getString(
																		R.string.strOkay),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int id) {
															}
														});
										AlertDialog alert = alt_bld.create();

										alert.setTitle(TapPcActivity.ctxTapPcActivity
												.getResources().getString(
														R.string.NOT_CON_MSG));
										alert.setIcon(android.R.drawable.ic_dialog_alert);
										alert.show();
									}
								};
								// The message only has to reach handleMessage, which does not read
								// it.
								Message msg = mHandler.obtainMessage();
								handler.dispatchMessage(msg);
							}
						}
					};

					Thread thrd = new Thread() {
						@Override
						public void run() {
							mHandlerToast.post(mUpdateResults);
						}
					};

					thrd.start();

				}
				// Both outcomes of a finished handshake end the reconnect cycle and clear the
				// origin flags, so the next handshake uses connection type 1 unless a screen sets
				// a flag again.
				wificonnectivity.wificheck = 0;
				wificonnectivity.wifitoggle_count = 0;
				resetAllFlags();
			}

		} catch (UnknownHostException e) {
			// A socket failure, including the IOException from an unconnected socket, clears
			// wificheck so the next attempt counts as a first connect.
			wificonnectivity.wificheck = 0;
			e.printStackTrace();
		} catch (IOException e) {
			wificonnectivity.wificheck = 0;
			e.printStackTrace();
		} catch (NullPointerException e) {
			// A NullPointerException, such as one from a null context or list item, ends the
			// attempt in the same way.
			wificonnectivity.wificheck = 0;
			e.printStackTrace();
		}
	}

	/**
	 * Closes the shared socket and clears it for every caller; a second call finds null and the
	 * NullPointerException is printed. If close throws, the field keeps the closed socket.
	 */
	public void StopTCPClient() {
		try {
			clientSocket.close();
			clientSocket = null;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the handshake into Result in this order: 28, 9, a 4-byte length, password length,
	 * device name length, password, Build.MODEL, connection type, an OS code of 1, OS version
	 * length and Build.VERSION.RELEASE. Every length is a little-endian int. Example: password
	 * "abc", model "Pixel" and version "9" give totaldatalength 5+3+1+4+1 = 14, a length field of
	 * 14+9 = 23 and a 29-byte frame, that is 6 header bytes plus 23.
	 */
	public void TcpPacketStructure() {
		byte[] Password = null;
		byte[] device = null;
		String devicename = Build.MODEL;
		String Passwd = Constants.password;

		try {
			device = devicename.getBytes("UTF-8");
			Password = Passwd.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ByteBuffer passwordlength = ByteBuffer.allocate(4);
		passwordlength.order(ByteOrder.LITTLE_ENDIAN);
		passwordlength.putInt(Password.length);
		byte[] passwdlen = passwordlength.array();

		ByteBuffer Devicenamelength = ByteBuffer.allocate(4);
		Devicenamelength.order(ByteOrder.LITTLE_ENDIAN);
		Devicenamelength.putInt(device.length);
		byte[] devicenamelen = Devicenamelength.array();

		// The checks run in this order, so NFC wins over the list flag and the list flag over QR
		// or isFromNoNFCQRScan; with no flag set the type is 1.
		if (TapPcActivity.isFromNFC) {
			byte conType[] = new byte[1];
			// connection type code to handshake and connect from NFC device
			// connection on windows side
			conType[0] = 2;

			connectionType = conType;
		} else if (SelectPcActivity.isFromList) {
			byte conType[] = new byte[1];
			conType[0] = 0;

			connectionType = conType;
		} else if (TapPcActivity.isFromQRScan
				|| SelectPcActivity.isFromNoNFCQRScan) {
			byte conType[] = new byte[1];
			conType[0] = 3;

			connectionType = conType;
		} else {
			byte conType[] = new byte[1];
			// default connection type code
			conType[0] = 1;

			connectionType = conType;
		}

		// Constants for OS and OS version code
		byte[] deviceOSCode = new byte[1];
		deviceOSCode[0] = 1;
		String deviceOSVersion = android.os.Build.VERSION.RELEASE;
		byte[] deviceOSVersionBytes = null;
		try {
			deviceOSVersionBytes = deviceOSVersion.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		ByteBuffer byteBufferDeviceOSVersionLength = ByteBuffer.allocate(4);
		byteBufferDeviceOSVersionLength.order(ByteOrder.LITTLE_ENDIAN);
		byteBufferDeviceOSVersionLength.putInt(deviceOSVersionBytes.length);
		byte[] deviceOSVersionLength = byteBufferDeviceOSVersionLength.array();

		int totaldatalength = device.length + Password.length
				+ deviceOSCode.length + deviceOSVersionLength.length
				+ deviceOSVersionBytes.length;

		byte[] header = new byte[1];
		header[0] = 28;
		byte[] controlcode = new byte[1];
		controlcode[0] = 9;
		ByteBuffer datalength = ByteBuffer.allocate(4);
		datalength.order(ByteOrder.LITTLE_ENDIAN);
		// The extra 4+4+1 counts the two name-length fields and the connection-type byte, which
		// totaldatalength leaves out, so the field equals the count of every byte after the first
		// six.
		datalength.putInt(totaldatalength + 4 + 4 + 1);
		byte[] datalen = datalength.array();

		Result = new byte[header.length + controlcode.length + datalen.length
				+ passwdlen.length + devicenamelen.length + device.length
				+ Password.length + connectionType.length + deviceOSCode.length
				+ deviceOSVersionLength.length + deviceOSVersionBytes.length];
		// Each copy's offset is the sum of the lengths before it; a new field must also be added
		// to the size above and to the length field.
		System.arraycopy(header, 0, Result, 0, header.length);
		System.arraycopy(controlcode, 0, Result, header.length,
				controlcode.length);
		System.arraycopy(datalen, 0, Result, header.length + controlcode.length,
				datalen.length);
		System.arraycopy(passwdlen, 0, Result, header.length
				+ controlcode.length + datalen.length,
				passwdlen.length);
		System.arraycopy(devicenamelen, 0, Result, header.length
				+ controlcode.length + datalen.length + passwdlen.length,
				devicenamelen.length);
		System.arraycopy(Password, 0, Result, header.length
				+ controlcode.length + datalen.length + passwdlen.length
				+ devicenamelen.length, Password.length);
		System.arraycopy(
				device,
				0,
				Result,
				header.length + controlcode.length + datalen.length
						+ passwdlen.length + devicenamelen.length
						+ Password.length, device.length);
		System.arraycopy(
				connectionType,
				0,
				Result,
				header.length + controlcode.length + datalen.length
						+ passwdlen.length + devicenamelen.length
						+ Password.length + device.length,
				connectionType.length);
		System.arraycopy(deviceOSCode, 0, Result, header.length
				+ controlcode.length + datalen.length + passwdlen.length
				+ devicenamelen.length + Password.length + device.length
				+ connectionType.length, deviceOSCode.length);
		System.arraycopy(deviceOSVersionLength, 0, Result, header.length
				+ controlcode.length + datalen.length + passwdlen.length
				+ devicenamelen.length + Password.length + device.length
				+ connectionType.length + deviceOSCode.length,
				deviceOSVersionLength.length);
		System.arraycopy(deviceOSVersionBytes, 0, Result, header.length
				+ controlcode.length + datalen.length + passwdlen.length
				+ devicenamelen.length + Password.length + device.length
				+ connectionType.length + deviceOSCode.length
				+ deviceOSVersionLength.length, deviceOSVersionBytes.length);

	}

	// adobe role handling
	public static byte[] ForegroundResult;
	/**
	 * Set from the foreground-window reply: true for a reply value of 2, false for 1, and left as
	 * it was for any other value.
	 */
	public static boolean IsAdobe;

	/**
	 * Builds ForegroundResult and starts the thread that sends it; the reply updates
	 * Constants.foregroundwindow and IsAdobe, then Trackpad's control layout.
	 */
	public static void ForegroundWindow() {
		TCPpacket_foregroundquery();
		TcpforegroundWriteRead();
	}

	/**
	 * Builds into ForegroundResult instead of Result, so a frame being prepared for another query
	 * is left alone; the frame is 10 bytes: 28, control code 15 and the length 4, then the data
	 * bytes.
	 */
	public static void TCPpacket_foregroundquery() {
		try {
			byte[] header = new byte[1];
			header[0] = 28;
			byte[] controlcode = new byte[1];
			controlcode[0] = 15;
			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();
			// The length field counts 4 data bytes, which stay 0, as in the other queries.
			ForegroundResult = new byte[header.length + controlcode.length
					+ datalen.length + 4];
			System.arraycopy(header, 0, ForegroundResult, 0, header.length);
			System.arraycopy(controlcode, 0, ForegroundResult, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, ForegroundResult, header.length
					+ controlcode.length, datalen.length);

		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	/**
	 * The thread reads ForegroundResult when it runs, not when it is started, and holds queryLock
	 * for the write and the read.
	 */
	public static void TcpforegroundWriteRead() {
		Thread background_query = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (queryLock) {
						foregroundwindowwrite();
						foregroundwindowRead();
					}

				} catch (NullPointerException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();

				}

			}

			// Reads the reply byte at index 6, the first after the 6-byte header. A value of 1 or
			// 2 sets Constants.foregroundwindow to 1, and anything else, an empty read included,
			// sets it to 0. Trackpad.controlLayoutUpdate runs after every read, failed ones
			// included.
			public void foregroundwindowRead() {
				int retval = 0;
				try {
					InputStream stream = clientSocket.getInputStream();
					byte byteRcvd[] = new byte[480];
					int bytesread = stream.read(byteRcvd);
					if (bytesread > 0) {
						retval = byteRcvd[6];
					}

					if (retval == 1 || retval == 2) {
						Constants.foregroundwindow = 1;
						if (retval == 2)
							IsAdobe = true;
						else
							IsAdobe = false;
					} else {
						Constants.foregroundwindow = 0;
					}
				} catch (IOException e) {

					e.printStackTrace();
				}
				Trackpad.controlLayoutUpdate();

			}

			public void foregroundwindowwrite() {
				try {
					outToServer = new DataOutputStream(clientSocket
							.getOutputStream());
					outToServer.write(ForegroundResult);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException eNullPtr) {
					eNullPtr.printStackTrace();
				}

			}

		};
		background_query.start();

	}

	// query volume
	public static void QuerySetVolume() {
		TCPStructureVolume();
		TcpVolumeWriteRead();
	}

	/**
	 * Uses control code 16 when Trackpad.volumecheck is 1 and 17 otherwise. The payload is
	 * Constants.volume_settings divided by 1000 with integer division. Example: 45678 sends 45, as
	 * the bytes 45, 0, 0, 0.
	 */
	private static void TCPStructureVolume() {
		try {
			byte[] header = new byte[1];
			header[0] = 28;
			byte[] controlcode = new byte[1];
			if (Trackpad.volumecheck == 1) {
				controlcode[0] = 16;
			} else {
				controlcode[0] = 17;
			}
			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();

			ByteBuffer data = ByteBuffer.allocate(4);
			data.order(ByteOrder.LITTLE_ENDIAN);
			data.putInt(Constants.volume_settings / 1000);
			byte[] setvolume = data.array();

			Result = new byte[header.length + controlcode.length
					+ datalen.length + setvolume.length];
			System.arraycopy(header, 0, Result, 0, header.length);
			System.arraycopy(controlcode, 0, Result, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, Result, header.length
					+ controlcode.length, datalen.length);
			System.arraycopy(setvolume, 0, Result, header.length
					+ controlcode.length + datalen.length, setvolume.length);
		} catch (Exception ex) {

			ex.printStackTrace();
		}

	}

	public static void TcpVolumeWriteRead() {
		final byte[] packet = Result;
		Thread Volumeset = new Thread() {
			public void run() {
				try {
					synchronized (queryLock) {
						Volumewrite();
						VolumesetRead();
					}

				} catch (NullPointerException ex) {
					ex.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();

				}

			}

			// Stores the reply byte at index 6 times 1000, so a reply of 45 sets volume_settings
			// to 45000. The byte is signed, so the stored value ranges from -128000 to 127000. An
			// empty read leaves the value unchanged.
			public void VolumesetRead() {
				try {
					InputStream stream = clientSocket.getInputStream();
					byte byteRcvd[] = new byte[480];
					int bytesread = stream.read(byteRcvd);
					if (bytesread > 0) {
						Constants.volume_settings = byteRcvd[6] * 1000;
					}
				} catch (IOException e) {

					e.printStackTrace();
				}

			}

			public void Volumewrite() {
				try {
					outToServer = new DataOutputStream(clientSocket
							.getOutputStream());
					outToServer.write(packet);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException eNullPtr) {
					eNullPtr.printStackTrace();
				}

			}

		};
		Volumeset.start();

	}

	/**
	 * Clears the four origin flags read by TcpPacketStructure and startSocketClient; isFromWidi
	 * and isAfterConError keep their values.
	 */
	public static void resetAllFlags() {
		SelectPcActivity.isFromList = false;
		TapPcActivity.isFromNFC = false;
		TapPcActivity.isFromQRScan = false;
		SelectPcActivity.isFromNoNFCQRScan = false;
	}

	// Keyboard

	public static void TCP_keyboard() {
		TCPStructure_KeyBoard();
		TCPKeyboardWriteRead();
	}

	/**
	 * Frame: 28, control code 20, the text's byte count and the text in UTF-8. Example: "hé" is 3
	 * bytes, giving a length of 3 and a 9-byte frame. Constants.virtualkbdata must not be null.
	 */
	public static void TCPStructure_KeyBoard() {
		String keyboardTextdata = Constants.virtualkbdata;
		byte[] keyboarddata = null;
		byte[] header = new byte[1];
		header[0] = 28;
		byte[] controlcode = new byte[1];
		controlcode[0] = 20;
		ByteBuffer datalength = ByteBuffer.allocate(4);
		datalength.order(ByteOrder.LITTLE_ENDIAN);
		// The length uses getBytes() in the default charset while the payload uses UTF-8; the two
		// agree where the default is UTF-8, as on Android.
		datalength.putInt((keyboardTextdata.getBytes()).length);
		byte[] datalen = datalength.array();
		try {
			keyboarddata = (keyboardTextdata.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Result = new byte[header.length + controlcode.length + datalen.length
				+ keyboarddata.length];
		System.arraycopy(header, 0, Result, 0, header.length);
		System.arraycopy(controlcode, 0, Result, header.length,
				controlcode.length);
		System.arraycopy(datalen, 0, Result,
				header.length + controlcode.length, datalen.length);
		System.arraycopy(keyboarddata, 0, Result, header.length
				+ controlcode.length + datalen.length, keyboarddata.length);
		
	}

	public static void TCPKeyboardWriteRead() {
		final byte[] packet = Result;
		Thread Keyboardsend = new Thread() {
			public void run() {
				try {
					synchronized (queryLock) {
						keyboardWrite();
						keyboardRead();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			// The reply is read and dropped; reading it inside the lock stops the next query from
			// taking it as its own answer.
			private void keyboardRead() {
				try {
					InputStream stream = clientSocket.getInputStream();
					byte byteRcvd[] = new byte[480];
					stream.read(byteRcvd);

				} catch (IOException e) {

					e.printStackTrace();
				}

			}

			private void keyboardWrite() {
				try {
					outToServer = new DataOutputStream(clientSocket
							.getOutputStream());
					outToServer.write(packet);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException eNullPtr) {
					eNullPtr.printStackTrace();
				}

			}

		};
		Keyboardsend.start();

	}

	// query cursor size
	public static void TCP_QueryGetCursorSize() {
		TCPStructureCursorSize();
		TCPCursorSizeWriteRead();
	}

	/**
	 * Starts a thread that sends the cursor-size query and stores the reply, both under queryLock.
	 */
	public static void TCPCursorSizeWriteRead() {
		final byte[] packet = Result;
		Thread CursorSize = new Thread() {
			public void run() {
				try {
					synchronized (queryLock) {
						CursorSizeWrite();
						CursorSizeRead();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			// The reply byte at index 6 goes into Constants.cursorsize as a signed value from -128
			// to 127; an empty read keeps the old value.
			public void CursorSizeRead() {
				try {
					InputStream stream = clientSocket.getInputStream();
					byte byteRcvd[] = new byte[480];
					int bytesread = stream.read(byteRcvd);
					if (bytesread > 0) {
						Constants.cursorsize = byteRcvd[6];
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			public void CursorSizeWrite() {
				try {
					outToServer = new DataOutputStream(clientSocket
							.getOutputStream());
					outToServer.write(packet);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NullPointerException eNullPtr) {
					eNullPtr.printStackTrace();
				}

			}

		};
		CursorSize.start();

	}

	/**
	 * Builds a 10-byte frame: 28, control code 23, the length 4 and a zero int.
	 */
	private static void TCPStructureCursorSize() {
		try {
			byte[] header = new byte[1];
			header[0] = 28;
			byte[] controlcode = new byte[1];
			controlcode[0] = 23;
			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();
			ByteBuffer data = ByteBuffer.allocate(4);
			data.order(ByteOrder.LITTLE_ENDIAN);
			data.putInt(0);
			byte[] Data = data.array();
			Result = new byte[header.length + controlcode.length
					+ datalen.length + Data.length];
			System.arraycopy(header, 0, Result, 0, header.length);
			System.arraycopy(controlcode, 0, Result, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, Result, header.length
					+ controlcode.length, datalen.length);
			System.arraycopy(Data, 0, Result, header.length
					+ controlcode.length + datalen.length, Data.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// MachineType request
	public static void TCPMachineType() {
		TCPStructureMachineType();
		TCPGetMachineType();
	}

	/**
	 * Runs the write and the read under queryLock on a new thread. The caller does not wait for
	 * it, which is why startSocketClient pauses before using Constants.MachineType.
	 */
	private static void TCPGetMachineType() {
		final byte[] packet = Result;
		Thread getMachineType = new Thread() {
			public void run() {
				try {
					synchronized (queryLock) {
						MachineTypeWrite(packet);
						MachineTypeRead();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		getMachineType.start();
	}

	protected static void MachineTypeWrite(byte[] packet) {
		try {
			outToServer = new DataOutputStream(clientSocket.getOutputStream());
			outToServer.write(packet);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException eNullPtr) {
			eNullPtr.printStackTrace();
		}
	}

	/**
	 * Stores the reply byte at index 6 as a decimal string, so a byte 3 gives "3" and a byte -1
	 * gives "-1"; an empty read keeps the previous value.
	 */
	protected static void MachineTypeRead() {
		try {
			InputStream stream = clientSocket.getInputStream();
			byte byteRcvd[] = new byte[480];
			int bytesread = stream.read(byteRcvd);
			if (bytesread > 0) {
				Constants.MachineType = Integer
						.toString(byteRcvd[6]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same 10-byte layout as the cursor-size query, with control code 21.
	 */
	private static void TCPStructureMachineType() {
		try {
			byte[] header = new byte[1];
			header[0] = 28;
			byte[] controlcode = new byte[1];
			controlcode[0] = 21;
			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();

			ByteBuffer data = ByteBuffer.allocate(4);
			data.order(ByteOrder.LITTLE_ENDIAN);
			data.putInt(0);
			byte[] Data = data.array();

			Result = new byte[header.length + controlcode.length
					+ datalen.length + Data.length];
			System.arraycopy(header, 0, Result, 0, header.length);
			System.arraycopy(controlcode, 0, Result, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, Result, header.length
					+ controlcode.length, datalen.length);
			System.arraycopy(Data, 0, Result, header.length
					+ controlcode.length + datalen.length, Data.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}

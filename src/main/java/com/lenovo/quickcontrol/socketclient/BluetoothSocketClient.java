/*
 * Encodes remote-control commands as byte packets and exchanges them with a paired device through
 * a BluetoothController. The packets built here start with the byte 0x1c, a one-byte control code
 * and a four-byte little-endian count of the bytes that follow. The body is 24 bytes for pointer
 * packets and 2 or 4 bytes for most others, while the connect and keyboard-text packets carry
 * variable data. Instance methods either call the controller directly or store a packet in an
 * instance field for an AsyncTask to send. The static query methods first fill the shared static
 * buffer Result or ForegroundResult, then start a thread that sends it through
 * BluetoothScreen.btSocketClient; for most queries the thread then copies byte 6 of the first
 * reply into Constants or other UI state. A builder must therefore run right before its sender,
 * because the sender reads the field only when it runs.
 */
package com.lenovo.quickcontrol.socketclient;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.connect.BluetoothSDK.BluetoothConstants;
import com.lenovo.connect.BluetoothSDK.BluetoothController;
import com.lenovo.quickcontrol.ui.BluetoothScreen;
import com.lenovo.quickcontrol.ui.Trackpad;
import com.lenovo.quickcontrol.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;

public class BluetoothSocketClient {

	/**
	 * Fixed service UUID handed to the controller's Connect in connect.
	 */
	UUID mmUUID = UUID.fromString("8d53e166-22d5-48bd-9451-35a8d2eb902d");

	BluetoothController btController;

	/**
	 * Static, so each constructed client replaces the handler that every instance passes to
	 * EnableBluetooth and Connect.
	 */
	static Handler mHandler;
	Context ctx;
	/**
	 * Holds the list returned by the last getPairedDevices call and is replaced on each call.
	 */
	Vector<BluetoothDevice> btPairedDevices;

	/**
	 * Holds the last keyboard, media or backspace/newline packet built by an instance builder.
	 * MediaPPTtask and KB_BackspaceNewline send whatever it holds when they run, so each builder
	 * is called just before its task starts.
	 */
	private byte[] Resultarraykbdata;
	/**
	 * ForegroundResult holds only the foreground query. Result is rewritten by the volume,
	 * keyboard, cursor-size and machine-type builders and by MouseCursorSizeStructure, so a sender
	 * transmits whichever of these packets was built last.
	 */
	private static byte[] ForegroundResult,Result;

	Message msg = new Message();

	/**
	 * Keeps the controller, context and handler; the context must be an Activity, since
	 * enableBluetooth casts it to one.
	 */
	public BluetoothSocketClient(Context ctx,
			BluetoothController socketController, Handler h) {
		btController = socketController;
		mHandler = h;
		this.ctx = ctx;

	}

	public void enableBluetooth() {
		btController.EnableBluetooth((Activity) ctx, mHandler);
	}

	public Vector<BluetoothDevice> getPairedDevices() {
		btPairedDevices = btController.GetPairedDevices();
		return btPairedDevices;
	}

	/**
	 * Connecting, listening and connected are the statuses isConnected treats as connected. Any of
	 * them is dropped before a new connection is opened with the fixed service UUID.
	 */
	public boolean connect(BluetoothDevice btDevice) {
		if ((btController.GetStatus() == BluetoothConstants.STATUS_CONNECTED)
				|| (btController.GetStatus() == BluetoothConstants.STATUS_CONNECTING)
				|| (btController.GetStatus() == BluetoothConstants.STATUS_LISTENING)) {
			btController.Disconnect();
		}
		return btController.Connect(btDevice, mmUUID, mHandler);
	}

	/**
	 * Connecting and listening count as connected, so a true result does not mean the link can
	 * carry data yet.
	 */
	public boolean isConnected() {
		return (btController.GetStatus() == BluetoothConstants.STATUS_CONNECTED)
				|| (btController.GetStatus() == BluetoothConstants.STATUS_CONNECTING)
				|| (btController.GetStatus() == BluetoothConstants.STATUS_LISTENING);
	}

	public void disconnect() {
		btController.Disconnect();
	}

	/**
	 * Returns the controller's result for the write; most of the senders below discard it.
	 */
	public boolean sendData(byte[] dataByte) {
		return btController.SendData(dataByte);
	}

	/**
	 * Returns the controller's reply arrays; the readers below look only at element 0.
	 */
	public byte[][] readData() {
		return btController.readData();
	}

	/**
	 * Builds the handshake packet in this order: 0x1c, control 0x09, the total length, the
	 * password length and the device-name length as little-endian ints, the UTF-8 password and
	 * model name, the byte 0x04, the byte 0x01, and the UTF-8 OS release string prefixed by its
	 * length. The length field counts every byte after itself.
	 */
	public byte[] BTConnectStructure() {

		byte[] Password = null, device = null;
		String devicename = android.os.Build.MODEL;
		String Passwd = Constants.password;

		try {
			device = devicename.getBytes("UTF-8");
			Password = Passwd.getBytes("UTF-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// bytebuffer for password length
		ByteBuffer passwordlength = ByteBuffer.allocate(4);
		passwordlength.order(ByteOrder.LITTLE_ENDIAN);
		passwordlength.putInt(Password.length);
		byte[] passwdlen = passwordlength.array();

		ByteBuffer Devicenamelength = ByteBuffer.allocate(4);
		Devicenamelength.order(ByteOrder.LITTLE_ENDIAN);
		Devicenamelength.putInt(device.length);
		byte[] devicenamelen = Devicenamelength.array();

		byte[] conType = { 0x04 };

		// code to get the deviceos type byte version code
		byte[] deviceOSCode = { 0x01 };
		// code to get the device os version , convert to byte array
		String deviceOSVersion = android.os.Build.VERSION.RELEASE;
		byte[] deviceOSVersionBytes = null;
		try {
			deviceOSVersionBytes = deviceOSVersion.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// os version length bytebuffer
		ByteBuffer byteBufferDeviceOSVersionLength = ByteBuffer.allocate(4);
		byteBufferDeviceOSVersionLength.order(ByteOrder.LITTLE_ENDIAN);
		byteBufferDeviceOSVersionLength.putInt(deviceOSVersionBytes.length);
		byte[] deviceOSVersionLength = byteBufferDeviceOSVersionLength.array();

		// Worked example: a 7-byte model name, a 4-byte password and a 2-byte release such as "10"
		// give 7+4+1+4+2 = 18. The length field then holds 27, and the packet is 6 + 27 = 33
		// bytes.
		int totaldatalength = device.length + Password.length
				+ deviceOSCode.length + deviceOSVersionLength.length
				+ deviceOSVersionBytes.length;

		byte[] header = new byte[1];
		header[0] = 0x1c;
		byte[] controlcode = { 0x09 };

		ByteBuffer datalength = ByteBuffer.allocate(4);
		datalength.order(ByteOrder.LITTLE_ENDIAN);
		// The extra 1 is the 0x04 byte, which totaldatalength leaves out.
		datalength.putInt(totaldatalength + 8 + 1); // 8 byte is the length of
													// pwd and deviceName
		byte[] datalen = datalength.array();

		byte[] result = new byte[header.length + controlcode.length
				+ datalen.length + passwdlen.length + devicenamelen.length
				+ device.length + Password.length + conType.length
				+ deviceOSCode.length + deviceOSVersionLength.length
				+ deviceOSVersionBytes.length];

		// Each copy offset is the sum of the lengths of all earlier fields, so the copy order here
		// is the wire order. The password length comes before the name length, and the password
		// bytes come before the name bytes.
		System.arraycopy(header, 0, result, 0, header.length);
		System.arraycopy(controlcode, 0, result, header.length,
				controlcode.length);
		System.arraycopy(datalen, 0, result, header.length + controlcode.length,
				datalen.length);
		System.arraycopy(passwdlen, 0, result, header.length
				+ controlcode.length + datalen.length, passwdlen.length);
		System.arraycopy(devicenamelen, 0, result, header.length
				+ controlcode.length + datalen.length + passwdlen.length,
				devicenamelen.length);
		System.arraycopy(
				Password,
				0,
				result,
				header.length + controlcode.length + datalen.length
						+ passwdlen.length + devicenamelen.length,
				Password.length);
		System.arraycopy(
				device,
				0,
				result,
				header.length + controlcode.length + datalen.length
						+ passwdlen.length + devicenamelen.length
						+ Password.length, device.length);
		System.arraycopy(
				conType,
				0,
				result,
				header.length + controlcode.length + datalen.length
						+ passwdlen.length + devicenamelen.length
						+ Password.length + device.length, conType.length);
		System.arraycopy(deviceOSCode, 0, result, header.length
				+ controlcode.length + datalen.length + passwdlen.length
				+ devicenamelen.length + Password.length + device.length
				+ conType.length, deviceOSCode.length);
		System.arraycopy(deviceOSVersionLength, 0, result, header.length
				+ controlcode.length + datalen.length + passwdlen.length
				+ devicenamelen.length + Password.length + device.length
				+ conType.length + deviceOSCode.length,
				deviceOSVersionLength.length);
		System.arraycopy(deviceOSVersionBytes, 0, result, header.length
				+ controlcode.length + datalen.length + passwdlen.length
				+ devicenamelen.length + Password.length + device.length
				+ conType.length + deviceOSCode.length
				+ deviceOSVersionLength.length, deviceOSVersionBytes.length);

		return result;
	}

	/**
	 * Returns a fixed one-byte packet, without the 0x1c header or length field the other builders
	 * add.
	 */
	public byte[] BTAppListStructure() {

		return new byte[] { 0x01 };
	}

	/**
	 * Builds the 30-byte pointer packet for the command and writes it through the controller on
	 * the calling thread, ignoring the send result.
	 */
	public void sendBtPadMessage(String command) {

		byte[] sendByte = BTMouseDataStructure(command);
		btController.SendData(sendByte);
	}

	/**
	 * Returns a 30-byte packet: 0x1c, control 0x05, length 24, then six little-endian ints in the
	 * order dx, dy, mousedata, flag, time, extrainfo. Markers are matched by substring in the
	 * order below, and the first match wins. A command matching none leaves dx, dy, mousedata and
	 * flag at zero, because ByteBuffer.allocate zero-fills.
	 */
	public byte[] BTMouseDataStructure(String clickdata) {

		byte[] result3;
		byte[] result4;
		byte[] byteresult;

		byteresult = new byte[1];
		byteresult[0] = 0x01;

		byte[] header = { 0x1c };
		byte[] controlcode = { 0x05 };

		ByteBuffer datalength = ByteBuffer.allocate(4);
		datalength.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer flag = ByteBuffer.allocate(4);
		flag.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer dx = ByteBuffer.allocate(4);
		dx.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer dy = ByteBuffer.allocate(4);
		dy.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer mousedata = ByteBuffer.allocate(4);
		mousedata.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer time = ByteBuffer.allocate(4);
		time.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer extrainfo = ByteBuffer.allocate(4);
		extrainfo.order(ByteOrder.LITTLE_ENDIAN);

		// The flag reflects Trackpad's button state when the packet is built: leftbuttonpressed
		// true gives 2, false gives 4.
		if (clickdata.contains("click")) {
			dx.putInt(0);
			dy.putInt(0);
			mousedata.putInt(0);

			if (Trackpad.leftbuttonpressed) {
				flag.putInt(2);
			}

			else {
				flag.putInt(4);
			}
		} else if (clickdata.contains("rightclk")) {
			dx.putInt(0);
			dy.putInt(0);
			mousedata.putInt(0);

			if (Trackpad.rightbuttonpressed) {
				flag.putInt(8);
			}

			else {
				flag.putInt(16);
			}
		} else if (clickdata.contains("MVEX")) {

			// dx is the text before the first lowercase 'x', and dy is the text between that 'x'
			// and the next 'y'. For "3x-7yMVEX" that gives dx 3 and dy -7, and the uppercase X in
			// the marker is not matched. A missing 'x' or 'y' makes substring throw, and
			// non-numeric text makes parseInt throw; neither is caught here.
			String xval = clickdata.substring(0, clickdata.indexOf("x"));

			String yval = clickdata.substring(clickdata.indexOf("x") + 1);

			yval = yval.substring(0, yval.indexOf("y"));

			int xint = Integer.parseInt(xval);
			int yint = Integer.parseInt(yval);

			int mydiffx = xint + 0;
			int mydiffy = yint + 0;

			dx.putInt(mydiffx);
			dy.putInt(mydiffy);
			flag.putInt(1);

			mousedata.putInt(0);
		} else if (clickdata.contains("scrldwn")) {
			// Scroll commands send no movement: vertical ones use flag 2048 and horizontal ones
			// flag 4096, with mousedata -120 for down or left and 120 for up or right.
			dx.putInt(0);
			dy.putInt(0);
			flag.putInt(2048);
			mousedata.putInt(-120);
		} else if (clickdata.contains("scrlup")) {
			dx.putInt(0);
			dy.putInt(0);
			flag.putInt(2048);
			mousedata.putInt(120);
		} else if (clickdata.contains("scrlLeft")) {
			dx.putInt(0);
			dy.putInt(0);
			flag.putInt(4096);
			mousedata.putInt(-120);
		} else if (clickdata.contains("scrlRight")) {
			dx.putInt(0);
			dy.putInt(0);
			flag.putInt(4096);
			mousedata.putInt(120);
		}

		byte[] result1;
		byte[] result2;
		byte[] result5;
		byte[] result6;
		result1 = dx.array();
		result2 = dy.array();
		result3 = mousedata.array();
		result4 = flag.array();
		// time and extrainfo are always 0.
		time.putInt(0);
		result5 = time.array();
		extrainfo.putInt(0);
		result6 = extrainfo.array();
		byte[] result = new byte[result1.length + result2.length
				+ result3.length + result4.length + result5.length
				+ result6.length];

		// The six 4-byte fields are packed back to back at offsets 0, 4, 8, 12, 16 and 20.
		System.arraycopy(result1, 0, result, 0, result1.length);
		System.arraycopy(result2, 0, result, result1.length, result2.length);
		System.arraycopy(result3, 0, result, result1.length + result2.length,
				result3.length);
		System.arraycopy(result4, 0, result, result1.length + result2.length
				+ result3.length, result4.length);
		System.arraycopy(result5, 0, result, result1.length + result2.length
				+ result3.length + result4.length, result5.length);
		System.arraycopy(result6, 0, result, result1.length + result2.length
				+ result3.length + result4.length + result5.length,
				result6.length);

		// 24 is six 4-byte fields; with the 6-byte prefix the whole packet is 30 bytes.
		datalength.putInt(24);
		byte[] datalen = datalength.array();

		byte[] finalarrayofbyte = new byte[header.length + controlcode.length
				+ datalen.length + result.length];

		System.arraycopy(header, 0, finalarrayofbyte, 0, header.length);
		System.arraycopy(controlcode, 0, finalarrayofbyte, header.length,
				controlcode.length);
		System.arraycopy(datalen, 0, finalarrayofbyte, header.length
				+ controlcode.length, datalen.length);
		System.arraycopy(result, 0, finalarrayofbyte, header.length
				+ controlcode.length + datalen.length, result.length);

		byte[] sendByte = new byte[finalarrayofbyte.length];

		System.arraycopy(finalarrayofbyte, 0, sendByte, 0,
				finalarrayofbyte.length);

		return sendByte;
	}

	/**
	 * "Windowskey" sends the 8-byte key packet; any other command is encoded as the same 30-byte
	 * pointer packet that BTMouseDataStructure builds.
	 */
	public void sendBtWindowsMessage(String command) {
		byte[] sendByte;

		if (command.contains("Windowskey")) {
			sendByte = BTWindowsStructure();
		} else {
			sendByte = UpdateBTWindowsStructure(command);
		}

		btController.SendData(sendByte);
	}

	/**
	 * Returns 0x1c, control 0x06, length 2 and a 16-bit value written low byte first, 8 bytes in
	 * all. If anything in the try throws, the one-byte {0x01} initial value is returned instead.
	 */
	private byte[] BTWindowsStructure() {
		byte[] finalDataToSend = { 0x01 };
		try {
			byte[] header = { 0x1c };
			byte[] controlcode = { 0x06 };

			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(2);
			byte[] datalen = datalength.array();

			byte data[] = new byte[2];
			int pc;
			pc = Integer.valueOf("00A1", 16);
			// Low byte first, then high byte: 0x00A1 becomes the bytes A1 00.
			data[0] = (byte) (pc >> 0);
			data[1] = (byte) (pc >> 8);

			finalDataToSend = new byte[header.length + controlcode.length
					+ datalen.length + data.length];

			System.arraycopy(header, 0, finalDataToSend, 0, header.length);
			System.arraycopy(controlcode, 0, finalDataToSend, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, finalDataToSend, header.length
					+ controlcode.length, datalen.length);
			System.arraycopy(data, 0, finalDataToSend, header.length
					+ controlcode.length + datalen.length, data.length);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalDataToSend;
	}

	/**
	 * Produces exactly the same packet as BTMouseDataStructure for the same command and button
	 * state, including the substring matching and the MVEX parsing.
	 */
	public byte[] UpdateBTWindowsStructure(String clickdata) {

		byte[] result3;
		byte[] result4;
		byte[] byteresult;

		byteresult = new byte[1];
		byteresult[0] = 0x01;

		byte[] header = { 0x1c };
		byte[] controlcode = { 0x05 };

		ByteBuffer datalength = ByteBuffer.allocate(4);
		datalength.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer flag = ByteBuffer.allocate(4);
		flag.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer dx = ByteBuffer.allocate(4);
		dx.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer dy = ByteBuffer.allocate(4);
		dy.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer mousedata = ByteBuffer.allocate(4);
		mousedata.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer time = ByteBuffer.allocate(4);
		time.order(ByteOrder.LITTLE_ENDIAN);
		ByteBuffer extrainfo = ByteBuffer.allocate(4);
		extrainfo.order(ByteOrder.LITTLE_ENDIAN);

		if (clickdata.contains("click")) {
			dx.putInt(0);
			dy.putInt(0);
			mousedata.putInt(0);

			if (Trackpad.leftbuttonpressed) {
				flag.putInt(2);
			}

			else {
				flag.putInt(4);
			}
		} else if (clickdata.contains("rightclk")) {
			dx.putInt(0);
			dy.putInt(0);
			mousedata.putInt(0);

			if (Trackpad.rightbuttonpressed) {
				flag.putInt(8);
			}

			else {
				flag.putInt(16);
			}
		} else if (clickdata.contains("MVEX")) {

			String xval = clickdata.substring(0, clickdata.indexOf("x"));

			String yval = clickdata.substring(clickdata.indexOf("x") + 1);

			yval = yval.substring(0, yval.indexOf("y"));

			int xint = Integer.parseInt(xval);
			int yint = Integer.parseInt(yval);

			int mydiffx = xint + 0;
			int mydiffy = yint + 0;

			dx.putInt(mydiffx);
			dy.putInt(mydiffy);
			flag.putInt(1);

			mousedata.putInt(0);
		} else if (clickdata.contains("scrldwn")) {
			dx.putInt(0);
			dy.putInt(0);
			flag.putInt(2048);
			mousedata.putInt(-120);
		} else if (clickdata.contains("scrlup")) {
			dx.putInt(0);
			dy.putInt(0);
			flag.putInt(2048);
			mousedata.putInt(120);
		} else if (clickdata.contains("scrlLeft")) {
			dx.putInt(0);
			dy.putInt(0);
			flag.putInt(4096);
			mousedata.putInt(-120);
		} else if (clickdata.contains("scrlRight")) {
			dx.putInt(0);
			dy.putInt(0);
			flag.putInt(4096);
			mousedata.putInt(120);
		}

		byte[] result1;
		byte[] result2;
		byte[] result5;
		byte[] result6;
		byte[] finalDataToSend;
		result1 = dx.array();
		result2 = dy.array();
		result3 = mousedata.array();
		result4 = flag.array();
		time.putInt(0);
		result5 = time.array();
		extrainfo.putInt(0);
		result6 = extrainfo.array();
		byte[] result = new byte[result1.length + result2.length
				+ result3.length + result4.length + result5.length
				+ result6.length];

		System.arraycopy(result1, 0, result, 0, result1.length);
		System.arraycopy(result2, 0, result, result1.length, result2.length);
		System.arraycopy(result3, 0, result, result1.length + result2.length,
				result3.length);
		System.arraycopy(result4, 0, result, result1.length + result2.length
				+ result3.length, result4.length);
		System.arraycopy(result5, 0, result, result1.length + result2.length
				+ result3.length + result4.length, result5.length);
		System.arraycopy(result6, 0, result, result1.length + result2.length
				+ result3.length + result4.length + result5.length,
				result6.length);

		datalength.putInt(24);
		byte[] datalen = datalength.array();

		byte[] finalarrayofbyte = new byte[header.length + controlcode.length
				+ datalen.length + result.length];

		System.arraycopy(header, 0, finalarrayofbyte, 0, header.length);
		System.arraycopy(controlcode, 0, finalarrayofbyte, header.length,
				controlcode.length);
		System.arraycopy(datalen, 0, finalarrayofbyte, header.length
				+ controlcode.length, datalen.length);
		System.arraycopy(result, 0, finalarrayofbyte, header.length
				+ controlcode.length + datalen.length, result.length);

		finalDataToSend = new byte[finalarrayofbyte.length];

		System.arraycopy(finalarrayofbyte, 0, finalDataToSend, 0,
				finalarrayofbyte.length);

		return finalDataToSend;
	}

	/* packet structure function for opening apps */
	public byte[] OpenAppBTPacketStructure(int flag, int maximizeAppId)

	{
		// A flag of 1 gives control 0x0b with maximizeAppId as the 4-byte value; any other flag
		// gives 0x0a with value 0 and ignores maximizeAppId. Either way the packet is 10 bytes,
		// and {0x01} is returned only if building throws.
		byte[] FinalResultToSend = { 0x01 };

		try {
			byte[] header = { 0x1c };
			byte[] controlcode = new byte[1];

			if (flag == 1) {
				controlcode[0] = 0x0b;
			} else {
				controlcode[0] = 0x0a;
			}
			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();

			ByteBuffer databuff = ByteBuffer.allocate(4);
			databuff.order(ByteOrder.LITTLE_ENDIAN);
			if (flag == 1) {
				databuff.putInt(maximizeAppId);
			} else {
				databuff.putInt(0);
			}
			byte[] data = databuff.array();

			FinalResultToSend = new byte[header.length + controlcode.length
					+ datalen.length + data.length];

			System.arraycopy(header, 0, FinalResultToSend, 0, header.length);
			System.arraycopy(controlcode, 0, FinalResultToSend, header.length,
					controlcode.length);

			System.arraycopy(datalen, 0, FinalResultToSend, header.length
					+ controlcode.length, datalen.length);

			System.arraycopy(data, 0, FinalResultToSend, header.length
					+ controlcode.length + datalen.length, data.length);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return FinalResultToSend;
	}

	/**
	 * to get the current active focussed Window
	 * 
	 */

	public static void ForegroundWindow() {

		// Returns as soon as the thread starts, so Constants.foregroundwindow and
		// TCPClient.IsAdobe change later, on that thread.
		BTPacketForegroundQuery();
		BTforegroundWriteRead();
	}

	/* function to structure the foreground window query. */
	public static void BTPacketForegroundQuery()
	{

		// Nothing here depends on state, so every call rebuilds the same 10 bytes into
		// ForegroundResult.
		try {
			byte[] header = { 0x1C };

			byte[] controlcode = { 15 };
			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();
			// Header, control code 15, the length field and the 4 data bytes it counts, which stay
			// 0, as in the other queries.
			ForegroundResult = new byte[header.length + controlcode.length
					+ datalen.length + 4];
			System.arraycopy(header, 0, ForegroundResult, 0, header.length);
			System.arraycopy(controlcode, 0, ForegroundResult, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, ForegroundResult, header.length
					+ controlcode.length, datalen.length);
		}

		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/* Function for write and read the foreground query */

	public static void BTforegroundWriteRead() {

		new Thread() {
			// synchronized locks only this new thread object, so separate ForegroundWindow calls
			// can still run their write-read pairs at the same time.
			@Override
			public synchronized void run() {
				try {
					foregroundwindowwrite();
					// The reply is read 200 ms after the query is written, as are the cursor size's
					// and the volume's. The other queries in this class read straight after writing.
					Thread.sleep(200);
					foregroundwindowRead();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void foregroundwindowRead() {
				int retval = 0;

				try {
					// Byte 6 is the first byte after a 6-byte prefix, the same size as the header,
					// control code and length of the packets built here. A reply of 1 or 2 sets
					// foregroundwindow to 1, with IsAdobe true only for 2. Any other value, or a
					// null or empty reply, leaves retval 0 and sets foregroundwindow to 0. If the
					// read throws, both values stay as they were.
					byte[] byteRcvd = BluetoothScreen.btSocketClient.readData()[0];

					if (byteRcvd != null && byteRcvd.length > 0) {

						retval = byteRcvd[6];
					}

					if (retval == 1 || retval == 2) {
						Constants.foregroundwindow = 1;
						if (retval == 2) {
							TCPClient.IsAdobe = true;
						}

						else {
							TCPClient.IsAdobe = false;
						}

					}

					else {
						Constants.foregroundwindow = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// This runs outside the try, so the layout is refreshed even when the read failed
				// and the flags kept their old values.
				Trackpad.controlLayoutUpdate();
			}

			public void foregroundwindowwrite() {

				BluetoothScreen.btSocketClient.sendData(ForegroundResult);
			}
		}.start();
	}

	/*
	 * To query set the volume and get the result for get and set operation for
	 * the same functionality
	 */

	public static void BTQuerySetVolume() {
		// Builds the get or set packet into the shared Result, then starts the thread that sends
		// it and reads the volume back 200 ms later.
		BTStructureVolume();
		BTVolumeWriteRead();
	}

	/* Function to structure the query of setting and getting the set volume */

	private static void BTStructureVolume() {
		try {
			byte[] header = { 0x1C };
			byte[] controlcode = new byte[1];
			// A volumecheck of 1 picks control 0x10 and any other value picks 0x11; both carry the
			// current setting.
			if (Trackpad.volumecheck == 1) {
				controlcode[0] = 0x10;
			}

			else {
				controlcode[0] = 0x11;
			}
			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();

			ByteBuffer data = ByteBuffer.allocate(4);
			data.order(ByteOrder.LITTLE_ENDIAN);
			// Sent in thousands: a volume_settings of 45000 goes out as 45. Integer division drops
			// the remainder, so 45999 also sends 45.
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

	/* Function to write and read the query for getting volume set */
	public static void BTVolumeWriteRead() {

		// Exceptions on this thread, including one from a null btSocketClient, are only printed.
		new Thread() {
			@Override
			public void run() {

				try {
					Volumewrite();
					// As for the foreground and cursor-size queries, the reply is read 200 ms
					// after the query.
					Thread.sleep(200);
					VolumesetRead();

				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			public void VolumesetRead() {
				try {
					byte[] byteRcvd = BluetoothScreen.btSocketClient.readData()[0];

					if (byteRcvd != null && byteRcvd.length > 0) {
						// Scales the reply back up: byte 45 stores 45000. The byte is signed, so a
						// reply above 127 stores a negative value; a null or empty reply leaves
						// the setting unchanged.
						Constants.volume_settings = byteRcvd[6] * 1000;

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void Volumewrite() {

				BluetoothScreen.btSocketClient.sendData(Result);
			}
		}.start();
	}

	/* BT PowerpointMedia query */
	public void BTSendMediaPPTMessage(String command) {

		// Both branches fill Resultarraykbdata on the calling thread, then start a MediaPPTtask
		// that sends it in the background. The command is passed to the task, but the task sends
		// the field, not the parameter.
		if (command.contains("ctrl+L")) {
			RawKBStructure(command);
			MediaPPTtask send = new MediaPPTtask();
			send.execute(command);
		}

		else {
			MediaPPtControlStructure(command);
			MediaPPTtask send = new MediaPPTtask();
			send.execute(command);
		}

	}

	/**
	 * keydata is not read, so the result is always the same 8-byte packet: control 6, length 2,
	 * and the value 0x00A3 written low byte first, in the layout BTWindowsStructure uses.
	 */
	private void RawKBStructure(String keydata) {

		try {
			byte[] header = { 0x1C };
			byte[] controlcode = { 6 };
			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(2);
			byte[] datalen = datalength.array();

			byte data[] = new byte[2];
			int pc;
			pc = Integer.valueOf("00A3", 16);

			data[0] = (byte) (pc >> 0);
			data[1] = (byte) (pc >> 8);

			Resultarraykbdata = new byte[header.length + controlcode.length
					+ datalen.length + data.length];

			System.arraycopy(header, 0, Resultarraykbdata, 0, header.length);
			System.arraycopy(controlcode, 0, Resultarraykbdata, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, Resultarraykbdata, header.length
					+ controlcode.length, datalen.length);
			System.arraycopy(data, 0, Resultarraykbdata, header.length
					+ controlcode.length + datalen.length, data.length);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Control 13 with a 4-byte key value chosen by the first substring that matches, in the order
	 * below; an unmatched command sends 0. Example: "nextslide" gives 34, packed as 22 00 00 00.
	 */
	private void MediaPPtControlStructure(String keydata) {

		try {
			byte[] header = { 0x1C };
			byte[] controlcode = { 13 };
			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();

			ByteBuffer data = ByteBuffer.allocate(4);
			data.order(ByteOrder.LITTLE_ENDIAN);

			if (keydata.contains("playpausemedia")) {

				data.putInt(179);
			}

			else if (keydata.contains("nextmedia")) {
				data.putInt(176);
			}

			else if (keydata.contains("prevmedia")) {
				data.putInt(177);
			}

			else if (keydata.contains("playslide")) {
				data.putInt(116);
			}

			else if (keydata.contains("nextslide")) {
				data.putInt(34);
			}

			else if (keydata.contains("prevslide")) {
				data.putInt(33);
			} else if (keydata.contains("stopslide")) {
				data.putInt(27);
			}

			byte[] keydatavalue = data.array();
			Resultarraykbdata = new byte[header.length + controlcode.length
					+ datalen.length + keydatavalue.length];

			System.arraycopy(header, 0, Resultarraykbdata, 0, header.length);
			System.arraycopy(controlcode, 0, Resultarraykbdata, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, Resultarraykbdata, header.length
					+ controlcode.length, datalen.length);
			System.arraycopy(keydatavalue, 0, Resultarraykbdata, header.length
					+ controlcode.length + datalen.length, keydatavalue.length);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * Function to call the structure and write and read the Virtual Keyboard
	 * query for BT
	 */
	public static void BT_keyboard() {
		// Builds from Constants.virtualkbdata into Result, then starts the thread that sends it
		// and reads one reply.
		BTStructure_KeyBoard();
		BTKeyboardWriteRead();
	}

	/* Virtual Keyboard BT Structure */

	public static void BTStructure_KeyBoard() {
		// The packet is 0x1c, control 20, the byte count of the text, then the UTF-8 text itself,
		// 6 + n bytes in all: "hi" gives length 2 and 8 bytes. The length step has no try around
		// it, so a null virtualkbdata throws NullPointerException to the caller before Result is
		// touched.
		byte[] keyboardTxtAsByte;
		String keyboardTextdata = Constants.virtualkbdata;

		keyboardTxtAsByte = null;

		byte[] header = { 0x1c };
		byte[] controlcode = { 20 };

		ByteBuffer datalength = ByteBuffer.allocate(4);
		datalength.order(ByteOrder.LITTLE_ENDIAN);
		datalength.putInt(keyboardTextdata.getBytes().length);
		byte[] datalen = datalength.array();

		try {
			keyboardTxtAsByte = keyboardTextdata.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		Result = new byte[header.length + controlcode.length + datalen.length
				+ keyboardTxtAsByte.length];

		System.arraycopy(header, 0, Result, 0, header.length);
		System.arraycopy(controlcode, 0, Result, header.length,
				controlcode.length);
		// add the data length
		System.arraycopy(datalen, 0, Result, header.length + controlcode.length,
				datalen.length);
		// add the keyboard text data to the Result packet
		System.arraycopy(keyboardTxtAsByte, 0, Result, header.length
				+ controlcode.length + datalen.length,
				keyboardTxtAsByte.length);
	}

	/* Function to write and read the virtual keyboard BT query */
	public static void BTKeyboardWriteRead() {

		new Thread() {

			@Override
			public void run() {
				try {
					// Both helpers catch their own exceptions, so the read still runs after a
					// failed write.
					keyboardWrite();
					keyboardRead();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			private void keyboardRead() {
				try {

					byte[] byteRcvd = BluetoothScreen.btSocketClient.readData()[0];
					if (byteRcvd != null) {
						int readByteReceived = byteRcvd.length;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			private void keyboardWrite() {
				try {

					BluetoothScreen.btSocketClient.sendData(Result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	/* Backspace and newline */

	public void BT_BackspaceNewline(String command) {

		// Builds into Resultarraykbdata first, then the AsyncTask sends it from a background
		// thread.
		BTStructure_BackspaceNewline(command);
		KB_BackspaceNewline backnewline = new KB_BackspaceNewline();
		backnewline.execute(command);
	}

	/**
	 * Ignores its parameters, sends this instance's Resultarraykbdata through
	 * BluetoothScreen.btSocketClient and returns an empty string.
	 */
	private class KB_BackspaceNewline extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {

				BluetoothScreen.btSocketClient.sendData(Resultarraykbdata);
			} catch (Exception e) {

				e.printStackTrace();
			}
			return "";
		}
	}

	private void BTStructure_BackspaceNewline(String command) {

		try {
			byte[] header = { 0x1C };
			byte[] controlcode = { 13 };
			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();

			ByteBuffer data = ByteBuffer.allocate(4);
			data.order(ByteOrder.LITTLE_ENDIAN);

			// Only exact matches count: "backspace" gives value 8 and "newline" gives 13. Any
			// other command still builds and sends a control-13 packet with value 0, the same
			// control code MediaPPtControlStructure uses.
			if (command.equals("backspace")) {

				data.putInt(8);
			}

			else if (command.equals("newline")) {
				data.putInt(13);
			}

			byte[] datavalue = data.array();

			Resultarraykbdata = new byte[header.length + controlcode.length
					+ datalen.length + datavalue.length];

			System.arraycopy(header, 0, Resultarraykbdata, 0, header.length);
			System.arraycopy(controlcode, 0, Resultarraykbdata, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, Resultarraykbdata, header.length
					+ controlcode.length, datalen.length);
			System.arraycopy(datavalue, 0, Resultarraykbdata, header.length
					+ controlcode.length + datalen.length, datavalue.length);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/* For getting the current cursor size */

	public static void BT_QueryGetCursorSize() {
		// Same pattern as the volume query: the packet goes into the shared Result, and the thread
		// sends it and stores the size in Constants.cursorsize 200 ms later.
		BTStructureCursorSize();
		BTCursorSizeWriteRead();
	}

	/* Function to write and read getcursorsize query */
	public static void BTCursorSizeWriteRead() {
		// Write and read each catch their own exceptions, so the read still runs after a failed
		// write.
		new Thread() {
			@Override
			public void run() {
				try {
					CursorSizeWrite();
					// As for the foreground query, the reply is read 200 ms after the query.
					Thread.sleep(200);
					CursorSizeRead();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void CursorSizeRead() {

				try {
					byte[] byteRcvd = BluetoothScreen.btSocketClient.readData()[0];
					if (byteRcvd != null && byteRcvd.length > 0) {
						// Stores the raw reply byte, so byte 1 stores 1. A null or empty reply, or
						// a read that throws, leaves cursorsize unchanged.
						Constants.cursorsize = byteRcvd[6];
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void CursorSizeWrite() {
				try {
					BluetoothScreen.btSocketClient.sendData(Result);
						
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/* Function to structure the BT Get Cursor size query */

	private static void BTStructureCursorSize() {
		// Control 0x17 with a zero 4-byte value, 10 bytes in all.
		try {
			byte[] header = { 0x1C };
			byte[] controlcode = { 0x17 };

			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();

			ByteBuffer data = ByteBuffer.allocate(4);
			data.order(ByteOrder.LITTLE_ENDIAN);
			data.putInt(0);
			byte[] dataBytes = data.array();

			Result = new byte[header.length + controlcode.length
					+ datalen.length + dataBytes.length];

			System.arraycopy(header, 0, Result, 0, header.length);
			System.arraycopy(controlcode, 0, Result, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, Result, header.length
					+ controlcode.length, datalen.length);

			System.arraycopy(dataBytes, 0, Result, header.length
					+ controlcode.length + datalen.length, dataBytes.length);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/* Function to set cursor settings */
	public void MouseCursorSize(String command) {
		// The packet must be in Result before the task starts, because the task reads Result only
		// when it runs.
		try {
			MouseCursorSizeStructure(command);
			MousecursorSize setcursorsize = new MousecursorSize();
			setcursorsize.execute(command);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private class MousecursorSize extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Logs and then sends the static Result as it is when the task runs.
			Log.d("QC",
					"Sending mouse cursor data..."
							+ Arrays.toString(Result));
			try {

				BluetoothScreen.btSocketClient.sendData(Result);
			} catch (Exception e) {

				e.printStackTrace();
			}
			return "";
		}
	}

	private void MouseCursorSizeStructure(String command) {

		try {
			byte[] header = { 0x1C };
			byte[] controlcode = { 22 };
			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();

			ByteBuffer data = ByteBuffer.allocate(4);
			data.order(ByteOrder.LITTLE_ENDIAN);

			// Control 22 with value 0 for Normal, 1 for Medium and 2 for Large, matched by
			// substring in that order. A command with none of them sends 0, the same as Normal.
			if (command.contains("Normal")) {

				data.putInt(0);
			}

			else if (command.contains("Medium")) {
				data.putInt(1);
			}

			else if (command.contains("Large")) {
				data.putInt(2);
			}

			byte[] datavalue = data.array();

			Result = new byte[header.length + controlcode.length
					+ datalen.length + datavalue.length];

			System.arraycopy(header, 0, Result, 0, header.length);
			System.arraycopy(controlcode, 0, Result, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, Result, header.length
					+ controlcode.length, datalen.length);
			System.arraycopy(datavalue, 0, Result, header.length
					+ controlcode.length + datalen.length, datavalue.length);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/* Code to get the Machine Type when connected via BT */

	public static void BTMachineType() {
		// Fills Result with the machine-type query and starts a thread that writes it and reads
		// the reply straight away, with no delay.
		BTStructureMachineType();
		BTGetMachineType();
	}

	private static void BTGetMachineType() {

		new Thread() {
			@Override
			public void run() {
				try {

					MachineTypeWrite();
					MachineTypeRead();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends whatever Result holds at the moment of the call, so it relies on
	 * BTStructureMachineType having run last.
	 */
	protected static void MachineTypeWrite() {

		try {

			BluetoothScreen.btSocketClient.sendData(Result);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected static void MachineTypeRead() {

		try {

			byte[] byteRcvd = BluetoothScreen.btSocketClient.readData()[0];
			if (byteRcvd != null && byteRcvd.length > 0) {
				// The reply byte is stored as decimal text: byte 3 becomes "3", and a negative
				// byte such as -2 becomes "-2". A null or empty reply leaves MachineType
				// unchanged.
				Constants.MachineType = Integer.toString(byteRcvd[6]);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void BTStructureMachineType() {
		try {
			byte[] header = { 0x1C };
			// Control 21 with a zero value, 10 bytes, the same shape as the cursor-size query.
			byte[] controlcode = { 21 };
			ByteBuffer datalength = ByteBuffer.allocate(4);
			datalength.order(ByteOrder.LITTLE_ENDIAN);
			datalength.putInt(4);
			byte[] datalen = datalength.array();

			ByteBuffer data = ByteBuffer.allocate(4);
			data.order(ByteOrder.LITTLE_ENDIAN);
			data.putInt(0);
			byte[] dataBytes = data.array();
			Result = new byte[header.length + controlcode.length
					+ datalen.length + dataBytes.length];

			System.arraycopy(header, 0, Result, 0, header.length);
			System.arraycopy(controlcode, 0, Result, header.length,
					controlcode.length);
			System.arraycopy(datalen, 0, Result, header.length
					+ controlcode.length, datalen.length);

			System.arraycopy(dataBytes, 0, Result, header.length
					+ controlcode.length + datalen.length, dataBytes.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Sends Resultarraykbdata through this instance's own controller rather than
	 * BluetoothScreen.btSocketClient, and ignores the command passed to execute.
	 */
	private class MediaPPTtask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {

				btController.SendData(Resultarraykbdata);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}
}

package com.lenovo.quickcontrol.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import pcstandin.PcStandIn;

/**
 * The host's part in the Bluetooth tests, played by Robolectric's shadows: the permissions the user
 * grants on install, the phone's adapter, the paired devices, and waiting on the main looper.
 */
public final class BtHost {

	private BtHost() {
	}

	/** Grants the Bluetooth permissions and turns the phone's adapter on or off. */
	public static BluetoothAdapter adapter(boolean on) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(on);
		return adapter;
	}

	/** A remote device with a name and a device class (BluetoothClass.Device.*). */
	public static BluetoothDevice device(String address, String name, int deviceClass) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, deviceClass)));
		return device;
	}

	/**
	 * Puts the PC stand-in at the far end of the socket. The app's writes reach it at once, as on
	 * a real socket (a bare pipe wakes its reader only on flush or after up to a second), and each
	 * answer of the PC reaches the app whole, as one packet (the pipe holds 1024 bytes, and a write
	 * larger than its room would be read in pieces).
	 */
	public static void serve(PcStandIn pc, BluetoothSocket socket) throws IOException {
		InputStream appEnd = socket.getInputStream();
		PipedInputStream fromApp = new PipedInputStream();
		shadowOf(socket).setOutputStream(new PipedOutputStream(fromApp) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				super.write(b, off, len);
				flush();
			}
		});
		pc.serveStreams(fromApp, new FilterOutputStream(shadowOf(socket).getInputStreamFeeder()) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				try {
					while (1024 - appEnd.available() < len)
						Thread.sleep(5);
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				out.write(b, off, len);
			}
		});
	}

	/** Runs the main looper until what returns non-null (or true), for at most timeoutMs. */
	public static <T> T await(Supplier<T> what, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = what.get();
			if ((value != null && !Boolean.FALSE.equals(value)) || System.currentTimeMillis() > end)
				return value;
			Thread.sleep(20);
		}
	}
}

package com.lenovo.quickcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.connect.BluetoothSDK.BluetoothController;
import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.socketclient.BluetoothSocketClient;
import com.lenovo.quickcontrol.socketclient.KeepAliveService;
import com.lenovo.quickcontrol.socketclient.TCPClient;
import com.lenovo.quickcontrol.socketclient.wificonnectivity;
import com.lenovo.quickcontrol.utils.Constants;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pcstandin.PcStandIn;

/** Connects the app to the PC stand-in the way the app does, for the connected-screen tests. */
abstract class PcLinkBase {
	/** A loopback address of its own, so that runs of these tests side by side do not meet. */
	static final String IP = "127.0." + ThreadLocalRandom.current().nextInt(1, 255) + "." + ThreadLocalRandom.current().nextInt(2, 255);
	PcStandIn pc;
	ActivityController<SelectPcActivity> pcList;
	ActivityController<TabActivity> screen;

	@Before
	public void startPc() throws Exception {
		BluetoothScreen.isFromBT = false;
		wificonnectivity.wificheck = wificonnectivity.wifitoggle_count = 0;
		KeepAliveService.isdisconnected = KeepAliveService.isNotified = false;
		Constants.foregroundwindow = Constants.cursorsize = 0;
		Constants.volume_settings = 1000;
		TCPClient.IsAdobe = false;
		pc = new PcStandIn().address(IP).start();
	}

	@After
	public void stopPc() throws Exception {
		if (TCPClient.clientSocket != null)
			TCPClient.clientSocket.close();
		pc.stop();
	}

	/** The saved-PC list, then Add new PC's Connect (WifiDirectConfScreen), then the screen TCPClient opens. */
	TabActivity connectWifi() throws Exception {
		pcList = Robolectric.buildActivity(SelectPcActivity.class).create();
		Constants.selectedPcName = "Office PC";
		Constants.ipAddress = IP;
		Robolectric.buildActivity(WifiDirectConfScreen.class).setup().get()
				.findViewById(R.id.btnWifiDConnect).performClick();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(pcList.get()).getNextStartedActivity()) != null);
		assertEquals(TabActivity.class.getName(), next[0].getComponent().getClassName());
		await("query foreground", "query cursor size", "query machine type");
		Thread.sleep(200); // TCPClient's query threads read their answers
		return open(next[0]);
	}

	/** A BluetoothController link whose far end is the stand-in, as BluetoothScreen leaves it, then the screen. */
	TabActivity connectBluetooth() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothController controller = new BluetoothController();
		BluetoothScreen.btSocketClient = new BluetoothSocketClient(RuntimeEnvironment.getApplication(),
				controller, new Handler(Looper.getMainLooper()));
		BluetoothScreen.isFromBT = true;
		assertTrue(BluetoothScreen.btSocketClient.connect(adapter.getRemoteDevice("00:11:22:33:44:55")));
		waitUntil(() -> controller.GetStatus() == 3);
		BluetoothSocket socket = (BluetoothSocket) field(field(controller, "m_connectionThread"), "m_socket");
		pc.serveStreams(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
		Constants.selectedPcName = "Office PC";
		return open(new Intent(RuntimeEnvironment.getApplication(), TabActivity.class));
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	TabActivity open(Intent intent) {
		screen = Robolectric.buildActivity(TabActivity.class, intent).setup();
		return screen.get();
	}

	void select(int tab) {
		screen.get().getActionBar().setSelectedNavigationItem(tab);
		idle();
	}

	/** Waits for the stand-in to print each line (by its start), in turn. */
	void await(String... lines) throws InterruptedException {
		for (String line : lines)
			assertNotNull(line, pc.awaitLine(line, 3000));
	}

	long count(String prefix) {
		return pc.lines().stream().filter(l -> l.startsWith(prefix)).count();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most 8 s. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 8000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void press(int id) {
		View v = screen.get().findViewById(id);
		touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		touch(v, MotionEvent.ACTION_UP, 1, 1);
	}

	void click(int... ids) {
		for (int id : ids)
			screen.get().findViewById(id).performClick();
	}
}

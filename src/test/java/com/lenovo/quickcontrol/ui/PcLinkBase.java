package com.lenovo.quickcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.socketclient.KeepAliveService;
import com.lenovo.quickcontrol.socketclient.TCPClient;
import com.lenovo.quickcontrol.socketclient.wificonnectivity;
import com.lenovo.quickcontrol.utils.Constants;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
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

	/** BluetoothScreen's tap on the paired PC, whose end of the RFCOMM socket is the stand-in, then the screen it opens. */
	TabActivity connectBluetooth() throws Exception {
		BluetoothDevice device = BtHost.device("00:11:22:33:44:55", "Office PC", BluetoothClass.Device.COMPUTER_LAPTOP);
		shadowOf(BtHost.adapter(true)).setBondedDevices(Collections.singleton(device));
		BtHost.serve(pc, device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		BluetoothScreen bt = Robolectric.buildActivity(BluetoothScreen.class).setup().get();
		((ListView) bt.findViewById(R.id.listBTPc)).performItemClick(null, 0, 0);
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(bt).getNextStartedActivity()) != null);
		assertEquals(TabActivity.class.getName(), next[0].getComponent().getClassName());
		await("query foreground", "query cursor size");
		Thread.sleep(250); // the cursor-size query reads its answer 200 ms after asking
		return open(next[0]);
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

	/** One finger from (100, 100) to (112, 95): the PC is sent "move 12 -5". */
	static void swipe(View pad) {
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 112, 95);
		touch(pad, MotionEvent.ACTION_UP, 112, 95);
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

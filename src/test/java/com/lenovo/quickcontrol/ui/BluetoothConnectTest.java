package com.lenovo.quickcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.utils.Constants;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import pcstandin.PcStandIn;

/**
 * Job 3: tapping a paired PC connects over RFCOMM; the far end of the socket is the PC stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectTest {

	/**
	 * This laptop is added to the LinkedHashSet before the desktop, so it stays first in the
	 * bonded set.
	 */
	private BluetoothDevice pc;
	private BluetoothScreen screen;

	@Before
	public void setUp() {
		pc = BtHost.device("00:11:22:33:44:03", "Lenovo-PC", BluetoothClass.Device.COMPUTER_LAPTOP);
		BluetoothDevice other = BtHost.device("00:11:22:33:44:04", "Office", BluetoothClass.Device.COMPUTER_DESKTOP);
		shadowOf(BtHost.adapter(true)).setBondedDevices(new LinkedHashSet<>(Arrays.asList(pc, other)));
		screen = Robolectric.buildActivity(BluetoothScreen.class).setup().get();
	}

	/** Later tests start from the Wi-Fi defaults. */
	@After
	public void tearDown() {
		BluetoothScreen.isFromBT = false;
		Constants.foregroundwindow = 0;
	}

	/** The PC's end of the next RFCOMM socket (the shadow hands out one socket until reset). */
	private PcStandIn pcAnswering(String password) throws IOException {
		BluetoothSocket link = pc.createRfcommSocketToServiceRecord(UUID.randomUUID());
		PcStandIn standIn = new PcStandIn().password(password);
		BtHost.serve(standIn, link);
		return standIn;
	}

	private void tapFirstPc() {
		((ListView) screen.findViewById(R.id.listBTPc)).performItemClick(null, 0, 0);
	}

	private String nextScreen() throws InterruptedException {
		// BtHost.await returns null after 10 s with no started activity, and the getComponent call
		// then fails the test.
		Intent next = BtHost.await(() -> shadowOf(screen).getNextStartedActivity(), 10000);
		return next.getComponent().getClassName();
	}

	private static BTErrorScreen errorScreen() throws InterruptedException {
		return BtHost.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// A dialog counts only if it is a BTErrorScreen that is still showing; otherwise null
			// keeps await polling.
			return d instanceof BTErrorScreen && d.isShowing() ? (BTErrorScreen) d : null;
		}, 10000);
	}

	@Test
	public void tappingPcOpensTouchpadWhoseFramesReachThePc() throws Exception {
		PcStandIn standIn = pcAnswering("abcd123");
		tapFirstPc();

		// the wait for the PC's answer does not hold the UI thread
		long longest = 0;
		Intent next;
		// Polls every 20 ms and times each idle of the main looper. If the wait for the PC ran on
		// the UI thread, a single idle would block for the whole handshake and longest would pass
		// 1000 ms.
		for (long end = System.currentTimeMillis() + 10000; (next = shadowOf(screen).getNextStartedActivity()) == null; Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			long start = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idle();
			longest = Math.max(longest, System.currentTimeMillis() - start);
		}
		assertTrue("UI thread held " + longest + " ms", longest < 1000);
		assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(BluetoothScreen.isFromBT);
		// The zero wait requires the line to be there already, because the touchpad screen has
		// been started by this point.
		assertNotNull(standIn.awaitLine("handshake ok", 0));
		// The touchpad is built from the intent the connection started, so it gets whatever extras
		// that connection set.
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class, next).setup().get();
		long now = SystemClock.uptimeMillis();
		tabs.findViewById(R.id.btn_left_click).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNotNull(standIn.awaitLine("left down", 3000));
	}

	@Test
	public void connectingReadsTheForegroundWindowAndTheCursorSizeOfThePc() throws Exception {
		PcStandIn standIn = pcAnswering("abcd123");
		standIn.setFront(0x2002); // a slide show in front, cursor size Normal
		// Seeding a non-zero size lets the wait below see the PC's answer overwrite it.
		Constants.cursorsize = 2; // as an earlier session left it
		tapFirstPc();

		assertEquals(TabActivity.class.getName(), nextScreen());
		assertNotNull(standIn.awaitLine("query cursor size", 3000));
		// Waits until the answers have moved cursorsize away from 2 and set foregroundwindow to 1;
		// the exact size, 0, is checked after that.
		assertTrue(BtHost.await(() -> Constants.cursorsize != 2 && Constants.foregroundwindow == 1, 3000));
		assertEquals(0, Constants.cursorsize);
	}

	@Test
	public void refusedHandshakeShowsErrorWhoseRetryConnectsAgain() throws Exception {
		PcStandIn refusing = pcAnswering("another password");
		tapFirstPc();

		BTErrorScreen error = errorScreen();
		assertNotNull(refusing.awaitLine("handshake refused", 0));
		ShadowBluetoothDevice.reset();
		PcStandIn accepting = pcAnswering("abcd123");
		error.findViewById(R.id.btnRetry).performClick();
		assertEquals(TabActivity.class.getName(), nextScreen());
		assertNotNull(accepting.awaitLine("handshake ok", 0));
	}

	@Test
	public void socketFailingToConnectShowsErrorWhoseShowMeHowOpensPopup() throws Exception {
		// Closing the socket before the app uses it makes the app's connect attempt fail, which
		// must lead to the error dialog and not to the touchpad.
		pc.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
		tapFirstPc();

		BTErrorScreen error = errorScreen();
		error.findViewById(R.id.lblShowMeHw).performClick();
		assertEquals(ShowMeHowPopup.class.getName(), nextScreen());
		// Opening the help also dismisses the error dialog.
		assertFalse(error.isShowing());
	}
}

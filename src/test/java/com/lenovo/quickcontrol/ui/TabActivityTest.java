/*
 * Exercises the connected tab screen against the PC, reached over Wi-Fi or Bluetooth through
 * helpers of the shared base class. connectWifi and connectBluetooth return the tab screen, screen
 * holds its controller for destroy and recreate, and select, touch, swipe, click and press drive
 * the input. What the app sends is checked by awaiting the lines the PC reports and counting them.
 * What it shows is checked through views, Constants fields, toasts and dialogs. The tests cover
 * tabs, touchpad, media keys, text, volume, window lists, settings, screen modes and Wi-Fi
 * toggles, several of them on both links.
 */
package com.lenovo.quickcontrol.ui;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.socketclient.KeepAliveService;
import com.lenovo.quickcontrol.socketclient.TCPClient;
import com.lenovo.quickcontrol.utils.Constants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import pcstandin.PcStandIn;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest extends PcLinkBase {
	/**
	 * Serves two purposes: asking whether a Wi-Fi state receiver is registered, and, with a state
	 * extra added, broadcasting a state change.
	 */
	static final Intent WIFI_CHANGE = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);

	@Test
	public void eachTabOpensWithItsContentAndWifiIsWatchedWhileOpen() throws Exception {
		TabActivity tab = connectWifi();
		ActionBar bar = tab.getActionBar();
		String[] titles = { "Touchpad", "Applications", "Settings", "About" };
		for (int i = 0; i < 4; i++)
			assertEquals(titles[i], bar.getTabAt(i).getText());
		assertEquals(4, bar.getTabCount());
		// One view from each tab's content. On each selected tab only its own view may be found,
		// so content from other tabs is not left in the view tree.
		int[] content = { R.id.mousetouchpad, R.id.btnrefresh, R.id.btnDisconnect, R.id.txtBluetoothTrademark };
		for (int i = 0; i < 4; i++) {
			select(i);
			for (int j = 0; j < 4; j++)
				assertEquals(i == j, tab.findViewById(content[j]) != null);
			if (i == 2)
				assertEquals("Office PC", ((TextView) tab.findViewById(R.id.valConnectedTo)).getText().toString());
		}

		// The Wi-Fi receiver and the keep-alive service follow the screen's life: registered and
		// started while it is open, gone and stopped after destroy.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(WIFI_CHANGE));
		assertEquals(KeepAliveService.class.getName(), shadowOf(tab).getNextStartedService().getComponent().getClassName());
		screen.destroy();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(WIFI_CHANGE));
		assertEquals(KeepAliveService.class.getName(), shadowOf(tab).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void touchpadKeysVolumeAndTextReachPc() throws Exception {
		TabActivity tab = connectWifi();
		View pad = tab.findViewById(R.id.mousetouchpad);
		swipe(pad);
		await("move 12 -5");
		Thread.sleep(350); // past the double-tap time: a tap, then tap and drag
		touch(pad, ACTION_DOWN, 112, 95);
		touch(pad, ACTION_UP, 112, 95);
		touch(pad, ACTION_DOWN, 112, 95);
		touch(pad, ACTION_MOVE, 112, 95);
		touch(pad, ACTION_MOVE, 120, 95);
		touch(pad, ACTION_UP, 120, 95);
		// A tap gives a down and an up. The following touch that moves becomes a drag, holding the
		// button across the 8-pixel move.
		await("left down", "left up", "left down", "move 8 0", "left up");
		touch(pad, ACTION_DOWN, 120, 95); // two fingers scroll
		touch(pad, ACTION_POINTER_DOWN, 120, 95);
		touch(pad, ACTION_MOVE, 120, 105);
		touch(pad, ACTION_UP, 120, 105);
		press(R.id.btn_left_click);
		press(R.id.btn_right_click);
		click(R.id.img_play, R.id.img_next, R.id.img_prev, R.id.img_slide_play, R.id.img_slide_next,
				R.id.img_slide_prev, R.id.img_slide_esc, R.id.btn_backspace, R.id.btn_newline);
		// The expected lines are listed in send order, from the two-finger scroll through the
		// media, slide and editing keys.
		await("scroll down", "left down", "left up", "right down", "right up", "media play/pause", "media next",
				"media previous", "slide start", "slide next", "slide previous", "slide end", "backspace", "newline");

		click(R.id.softkb);
		TextView text = tab.findViewById(R.id.virtualkbinput);
		text.setText("hello");
		click(R.id.softkbsend);
		await("text hello");
		// Sending the text clears the input field.
		waitUntil(() -> text.length() == 0);

		click(R.id.img_vol); // opening asks the PC
		await("query volume 50");
		// The PC's volume of 50 is held as 50000 in volume_settings.
		waitUntil(() -> Constants.volume_settings == 50000);
		click(R.id.img_vol, R.id.img_vol); // closed and opened again: the bar shows the PC's volume
		await("query volume 50");
		assertEquals(50, ((SeekBar) tab.findViewById(R.id.seek_vol)).getProgress());
		click(R.id.img_plus);
		// Plus steps from the PC's value, 50 to 51.
		await("volume 51");
	}

	@Test
	public void withAutoAccelerateOffMovesAreSentAsTheyAre() throws Exception {
		// The preference is written before the screen connects. The same swipe must then still
		// arrive as the unchanged move.
		RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit()
				.putBoolean("auto_accelerate", false).commit();
		View pad = connectWifi().findViewById(R.id.mousetouchpad);
		swipe(pad);
		await("move 12 -5");
	}

	@Test
	public void closingTheKeyboardHidesItsButtonsAndBringsBackTheRowsItHid() throws Exception {
		TabActivity tab = connectWifi();
		// The volume controls are opened first, so the keyboard has a row to hide and must bring
		// it back.
		click(R.id.img_vol);
		click(R.id.softkb);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.softkbsend).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.vdoControlLayout).getVisibility());
		click(R.id.softkb);
		// Lets the posted visibility changes run before the views are checked.
		idle();
		for (int id : new int[] { R.id.virtualkbinput, R.id.softkbsend, R.id.btn_backspace, R.id.btn_newline })
			assertEquals(View.GONE, tab.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.vdoControlLayout).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.seek_slide_Control).getVisibility());
	}

	@Test
	public void newTouchDoesNotRepeatTheLastGesturesScroll() throws Exception {
		TabActivity tab = connectWifi();
		View pad = tab.findViewById(R.id.mousetouchpad);
		// A two-finger scroll of two steps is followed by a one-finger touch that moves 5 to the
		// right. Exactly one scroll line may be sent, so the earlier gesture's scroll must not
		// repeat in the new touch.
		touch(pad, ACTION_DOWN, 100, 100);
		touch(pad, ACTION_POINTER_DOWN, 100, 100);
		touch(pad, ACTION_MOVE, 100, 110);
		touch(pad, ACTION_MOVE, 100, 120);
		touch(pad, ACTION_UP, 100, 120);
		touch(pad, ACTION_DOWN, 100, 120);
		touch(pad, ACTION_MOVE, 100, 120); // the first move of a touch sends nothing
		touch(pad, ACTION_MOVE, 105, 120);
		touch(pad, ACTION_UP, 105, 120);
		await("scroll down", "move 5 0");
		assertEquals(1, count("scroll down"));
	}

	@Test
	public void recreatedScreenKeepsItsTabWithoutCopies() throws Exception {
		TabActivity tab = connectWifi();
		select(2);
		screen.recreate();
		tab = screen.get();
		idle();
		assertEquals(2, tab.getActionBar().getSelectedNavigationIndex());
		assertNull(tab.findViewById(R.id.mousetouchpad));
		// After recreation the touchpad is absent and only one fragment is attached, so a leftover
		// or doubled fragment would fail here.
		assertEquals(1, tab.getFragmentManager().getFragments().stream().filter(f -> !f.isDetached()).count());
	}

	@Test
	public void windowListComesFromPcAndTappedWindowComesToFront() throws Exception {
		TabActivity tab = connectWifi();
		select(1);
		ListView list = tab.findViewById(android.R.id.list);
		// Waits for the PC's default three windows.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("Deck - PowerPoint Slide Show", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		await("front Deck - PowerPoint Slide Show");
		// The window the PC brought to front must be the one tapped, identified by its handle.
		assertEquals(0x2002, pc.front().handle);
		press(R.id.imageView1);
		click(R.id.btnrefresh);
		await("key windows", "window list 3", "window list 3");
	}

	@Test
	public void windowWithoutHandleIsNotListedAndTheOthersKeepTheirHandles() throws Exception {
		// The window with handle 0 is left out. Tapping the second listed row must still bring
		// Mail to front, so positions map to the right handles after the skip.
		pc.window("Notepad", 0x2001, PcStandIn.Kind.OTHER).window("Desktop", 0, PcStandIn.Kind.OTHER)
				.window("Mail", 0x2004, PcStandIn.Kind.OTHER);
		TabActivity tab = connectWifi();
		select(1);
		ListView list = tab.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Mail", list.getAdapter().getItem(1));
		list.performItemClick(null, 1, 1);
		await("front Mail");
	}

	@Test
	public void slowPcsAnswersReachTheQueriesThatAskedAndTheWindowListWaitsForThem() throws Exception {
		// Every answer comes 300 ms late. The machine type, foreground window and cursor size must
		// still land in their own Constants fields, not be swapped between the queries.
		pc.replyDelay(300).machineType(3).setFront(0x2002);
		TabActivity tab = connectWifi();
		waitUntil(() -> "3".equals(Constants.MachineType));
		assertEquals(1, Constants.foregroundwindow);
		assertEquals(0, Constants.cursorsize);
		select(1);
		ListView list = tab.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}

	/** Windows whose handle, length and title (449 characters) fill one 457-byte packet each. */
	void windowsFillingPackets(int packets) {
		// Titles are 449 copies of A, then B and so on, one window per packet, so the last title
		// shows how many packets were read.
		for (int i = 0; i < packets; i++)
			pc.window(String.valueOf((char) ('A' + i)).repeat(449), 0x3001 + i, PcStandIn.Kind.OTHER);
	}

	/**
	 * Checks both the row count and that the last window's title arrived whole, since that window
	 * fills the final packet.
	 */
	void assertWindowsListed(TabActivity tab, int count) throws InterruptedException {
		select(1);
		ListView list = tab.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		assertEquals(String.valueOf((char) ('A' + count - 1)).repeat(449), list.getAdapter().getItem(count - 1));
	}

	@Test
	public void wifiWindowListOfTwoFullPacketsIsShownWholeAndLaterQueriesGetTheirOwnAnswers() throws Exception {
		windowsFillingPackets(2);
		assertWindowsListed(connectWifi(), 2);
		// After a list of several packets, the volume query must get its own answer rather than
		// leftover list bytes.
		select(0);
		click(R.id.img_vol);
		await("query volume 50");
		waitUntil(() -> Constants.volume_settings == 50000);
	}

	@Test
	public void bluetoothWindowListOfThreeFullPacketsIsShownWhole() throws Exception {
		windowsFillingPackets(3);
		assertWindowsListed(connectBluetooth(), 3);
	}

	@Test
	public void bluetoothRefreshSoonAfterATapListsEachWindowOnce() throws Exception {
		pc.window("Notepad", 0x2001, PcStandIn.Kind.OTHER).window("Mail", 0x2004, PcStandIn.Kind.OTHER);
		TabActivity tab = connectBluetooth();
		select(1);
		ListView list = tab.findViewById(android.R.id.list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.performItemClick(null, 1, 1);
		await("front Mail");
		press(R.id.imageView1);
		pc.window("Calculator", 0x2005, PcStandIn.Kind.OTHER); // the Start key opens a window
		click(R.id.btnrefresh);
		await("key windows", "window list 3");
		// Waits for at least three rows, then requires exactly three, so a list added twice after
		// the refresh would show here.
		waitUntil(() -> list.getAdapter().getCount() >= 3);
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void settingsSendCursorSizeAndDisconnect() throws Exception {
		TabActivity tab = connectWifi();
		select(2);
		((SeekBar) tab.findViewById(R.id.seekBar)).setProgress(12);
		assertEquals(12000, Constants.KEEP_ALIVE_INTERVAL);
		click(R.id.lblDetails); // the details label folds the connection settings away
		assertEquals(View.GONE, tab.findViewById(R.id.layout_connection_settings).getVisibility());
		click(R.id.lblTutorial);
		// The tutorial label turns the tutorial preference off.
		assertFalse(tab.getSharedPreferences(Home.prefsKey, 0).getBoolean(Home.checkBoxKey, true));
		click(R.id.radio_largeCursor);
		await("cursor size Large");
		click(R.id.btnDisconnect); // sends the size again, then closes the link
		await("cursor size Large");
		// Disconnect closes the link, returns to the PC list and finishes the screen.
		assertNull(TCPClient.clientSocket);
		assertEquals(SelectPcActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tab.isFinishing());

		// Advances the clock 195 s. A connection time carried over from the earlier link would
		// then read 03:15 instead of 00:00.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(195));
		tab = connectWifi(); // a later connection shows the interval in force and its own time
		select(2);
		// The new connection shows the slider at the interval still in force.
		assertEquals(12, ((SeekBar) tab.findViewById(R.id.seekBar)).getProgress());
		assertEquals(12000, Constants.KEEP_ALIVE_INTERVAL);
		assertEquals("00:00", ((Chronometer) tab.findViewById(R.id.valTimeConnected)).getText().toString());
	}

	@Test
	public void eachScreenModeReachesPc() throws Exception {
		TabActivity tab = connectWifi();
		for (String mode : new String[] { "Pc Screen Only", "Duplicate", "Extend", "Second Screen Only" }) {
			chooseScreenMode(tab, mode);
			await("screen " + mode);
		}
	}

	@Test
	public void screenModeChoiceOutlivesARecreatedScreen() throws Exception {
		TabActivity tab = connectWifi();
		assertTrue(shadowOf(tab).clickMenuItem(R.id.action_screenmode));
		// The mode dialog is opened, the screen is recreated, and Extend, the third item, is
		// picked from the dialog shown afterwards. The choice must still reach the PC.
		tab.getSupportFragmentManager().executePendingTransactions();
		screen.recreate();
		screen.get().getSupportFragmentManager().executePendingTransactions();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		await("screen Extend");
	}

	void chooseScreenMode(TabActivity tab, String mode) {
		assertTrue(shadowOf(tab).clickMenuItem(R.id.action_screenmode));
		tab.getSupportFragmentManager().executePendingTransactions();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Clicks the item whose label equals mode. If none matches, nothing is clicked and the
		// caller's await fails.
		for (int i = 0; i < 4; i++)
			if (dialog.getItems()[i].toString().equals(mode))
				dialog.clickOnItem(i);
		idle();
	}

	void wifi(TabActivity tab, int state) throws InterruptedException {
		// Broadcasts a Wi-Fi state change to the screen's receiver and runs the posted work.
		tab.sendBroadcast(new Intent(WIFI_CHANGE).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
		idle();
		Thread.sleep(100); // a toggle takes time: an off and on within one millisecond counts as none
	}

	@Test
	public void wifiOffAndOnWithinFiveSecondsReconnectsOnce() throws Exception {
		TabActivity tab = connectWifi();
		// Turning Wi-Fi off closes the link at once.
		wifi(tab, WifiManager.WIFI_STATE_DISABLED);
		assertNull(TCPClient.clientSocket);
		wifi(tab, WifiManager.WIFI_STATE_ENABLED);
		// Turning it back on brings a second successful handshake.
		waitUntil(() -> count("handshake ok") == 2);
		assertEquals(tab.getString(R.string.reconnect), ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		idle();
		// Checked after a further wait, so any late extra reconnect would also be counted; only
		// the first link and one reconnect may exist.
		assertEquals(2, count("link from"));
		assertTrue(TCPClient.clientSocket.isConnected());
	}

	@Test
	public void wifiToggleAfterThePcDroppedTheLinkDoesNotReconnect() throws Exception {
		TabActivity tab = connectWifi();
		KeepAliveService.isdisconnected = true; // as the keep-alive leaves it when the PC closed the link
		wifi(tab, WifiManager.WIFI_STATE_DISABLED);
		wifi(tab, WifiManager.WIFI_STATE_ENABLED);
		Thread.sleep(4500); // the reconnect would come 4 s after Wi-Fi is on
		idle();
		// No second link is made, and the toggle clears the dropped-link flag.
		assertEquals(1, count("link from"));
		assertFalse(KeepAliveService.isdisconnected);
	}

	@Test
	public void bluetoothLinkCarriesTouchpadScreenModeAndDisconnect() throws Exception {
		TabActivity tab = connectBluetooth();
		// Over Bluetooth, no Wi-Fi receiver is registered and no keep-alive service is started.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(WIFI_CHANGE));
		assertNull(shadowOf(tab).getNextStartedService());
		View pad = tab.findViewById(R.id.mousetouchpad);
		swipe(pad);
		press(R.id.btn_right_click);
		click(R.id.img_next);
		chooseScreenMode(tab, "Extend");
		await("move 12 -5", "right down", "right up", "media next", "screen Extend");
		click(R.id.img_vol); // the bar shows the PC's volume and steps from it
		// The volume bar starts at the PC's 50. Plus, plus, minus must send 51, 52, 51.
		assertEquals(50, ((SeekBar) tab.findViewById(R.id.seek_vol)).getProgress());
		click(R.id.img_plus);
		await("volume 51");
		click(R.id.img_plus);
		await("volume 52");
		click(R.id.img_minus);
		await("volume 51");
		select(2);
		// The connection settings are hidden on a Bluetooth link.
		assertEquals(View.GONE, tab.findViewById(R.id.layout_connection_settings).getVisibility());
		click(R.id.radio_mediumCursor);
		await("cursor size Medium");
		click(R.id.btnDisconnect);
		await("cursor size Medium");
		// Disconnect resends the cursor size, then closes the Bluetooth socket and finishes the
		// screen.
		assertFalse(BluetoothScreen.btSocketClient.isConnected());
		assertTrue(tab.isFinishing());
	}
}

package com.lenovo.quickcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.connect.BluetoothSDK.EnableBluetoothActivity;
import com.lenovo.quickcontrol.R;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pcstandin.PcStandIn;

/** Job 2: the Bluetooth screen for Bluetooth off, two, none and one paired computer. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScreenTest {

	/** Later tests start from the Wi-Fi default. */
	@After
	public void tearDown() {
		BluetoothScreen.isFromBT = false;
	}

	/**
	 * An empty paired argument gives an empty bonded set.
	 */
	private static BluetoothScreen open(boolean on, BluetoothDevice... paired) {
		BluetoothAdapter adapter = BtHost.adapter(on);
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(paired)));
		return Robolectric.buildActivity(BluetoothScreen.class).setup().get();
	}

	/**
	 * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
	 * is not under root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void bluetoothOffAsksToTurnItOn() {
		BluetoothScreen screen = open(false);

		// With the adapter off, the screen starts the enable activity at once, and that activity
		// then asks the system with ACTION_REQUEST_ENABLE for a result.
		Intent asked = shadowOf(screen).getNextStartedActivity();
		assertEquals(EnableBluetoothActivity.class.getName(), asked.getComponent().getClassName());
		EnableBluetoothActivity prompt = Robolectric.buildActivity(EnableBluetoothActivity.class, asked).setup().get();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
				shadowOf(prompt).getNextStartedActivityForResult().intent.getAction());
		View root = screen.getWindow().getDecorView();
		assertEquals(screen.getString(R.string.strTurnOnBT), text(root, R.id.lblPlsConPC));
		// While Bluetooth is off, the PC list is hidden (GONE), not only empty.
		assertEquals(View.GONE, root.findViewById(R.id.listBTPc).getVisibility());
	}

	@Test
	public void turningBluetoothOnWithNoPairedComputerShowsNotPairedTexts() {
		BluetoothAdapter adapter = BtHost.adapter(false);
		shadowOf(adapter).setBondedDevices(new LinkedHashSet<>());
		ActivityController<BluetoothScreen> controller = Robolectric.buildActivity(BluetoothScreen.class).setup();
		EnableBluetoothActivity prompt = Robolectric.buildActivity(EnableBluetoothActivity.class,
				shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		// Pausing and stopping first stands in for the screen going to the background while the
		// system prompt is in front.
		controller.pause().stop();

		shadowOf(adapter).setEnabled(true); // the user lets Bluetooth be turned on
		// The result goes to the prompt and not to the screen. The screen is then restarted and
		// resumed, as on a return, and must pick up the adapter that is now enabled.
		shadowOf(prompt).receiveResult(shadowOf(prompt).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		controller.restart().start().resume();
		View root = controller.get().getWindow().getDecorView();
		assertEquals(controller.get().getString(R.string.strPhoneNotPairedToPC), text(root, R.id.lblPlsConPC));
		assertEquals(View.VISIBLE, root.findViewById(R.id.lblContDiffPC).getVisibility());
		assertEquals(controller.get().getString(R.string.strPlsPairComp), text(root, R.id.lblContDiffPC));
	}

	@Test
	public void listsTwoPairedComputersWithTheirClassIcons() {
		// Three devices are bonded, but one is a phone. Only the two computer classes are expected
		// to be listed, Desk then Pad, in bonded order.
		BluetoothScreen screen = open(true,
				BtHost.device("00:11:22:33:44:01", "Desk", BluetoothClass.Device.COMPUTER_DESKTOP),
				BtHost.device("00:11:22:33:44:02", "Phone", BluetoothClass.Device.PHONE_SMART),
				BtHost.device("00:11:22:33:44:03", "Pad", BluetoothClass.Device.COMPUTER_HANDHELD_PC_PDA));

		ListView list = (ListView) screen.findViewById(R.id.listBTPc);
		assertEquals(2, list.getAdapter().getCount());
		String[] names = { "Desk", "Pad" };
		int[] icons = { R.drawable.list_img_desktop, R.drawable.list_img_tablet };
		for (int i = 0; i < 2; i++) {
			// Rows are built straight from the list adapter, so no layout pass is needed.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], text(row, R.id.pcName));
			ImageView icon = (ImageView) row.findViewById(R.id.pcImage);
			// getCreatedFromResId names the drawable resource that was loaded: the desktop class
			// gives the desktop image, and the handheld PC/PDA class gives the tablet image.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertEquals(screen.getString(R.string.strYourPhoneConDesc), text(screen.getWindow().getDecorView(), R.id.lblPlsConPC));
		// With more than one PC listed, no connect dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noPairedComputerShowsNotPairedTexts() {
		// The only bonded device is a phone, so no computer is left and the list is hidden.
		BluetoothScreen screen = open(true,
				BtHost.device("00:11:22:33:44:02", "Phone", BluetoothClass.Device.PHONE_SMART));

		View root = screen.getWindow().getDecorView();
		assertEquals(screen.getString(R.string.strPhoneNotPairedToPC), text(root, R.id.lblPlsConPC));
		assertEquals(screen.getString(R.string.strPlsPairComp), text(root, R.id.lblContDiffPC));
		assertEquals(View.GONE, root.findViewById(R.id.listBTPc).getVisibility());
	}

	@Test
	public void onePairedComputerIsNamedAndYesConnects() throws Exception {
		// Permissions and adapter state are set before the socket is made; open later calls
		// adapter again with the same value.
		BtHost.adapter(true);
		BluetoothDevice pc = BtHost.device("00:11:22:33:44:03", "Lenovo-PC", BluetoothClass.Device.COMPUTER_LAPTOP);
		BluetoothSocket link = pc.createRfcommSocketToServiceRecord(UUID.randomUUID());
		PcStandIn standIn = new PcStandIn();
		BtHost.serve(standIn, link);
		BluetoothScreen screen = open(true, pc);

		ConnectBTPCDialog dialog = (ConnectBTPCDialog) ShadowDialog.getLatestDialog();
		String message = text(dialog.getWindow().getDecorView(), R.id.lbl_con_btpc_popup_msg);
		assertTrue(message, message.contains("Lenovo-PC") && !message.contains("QC"));
		dialog.findViewById(R.id.btn_yes).performClick();

		Intent next = BtHost.await(() -> shadowOf(screen).getNextStartedActivity(), 10000);
		assertEquals(TabActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(standIn.awaitLine("handshake ok", 0));
		// Once Yes has connected, the dialog must be dismissed.
		assertFalse(dialog.isShowing());
	}
}

/*
 * Robolectric tests use BluetoothController the way a caller would: an Activity, a Handler on the
 * main looper, and shadow Bluetooth devices and sockets prepared through BtHost. The handler
 * copies every message it receives into messages. await waits for the first one of a given what,
 * so results are checked by message type as well as by return value. The tests cover the
 * discoverable prompt, the discovery broadcasts, the server accepting a connection,
 * length-prefixed sends, the slots readData fills, reconnecting and disconnecting.
 */
package com.lenovo.connect.BluetoothSDK;

import static org.junit.Assert.assertArrayEquals;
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
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lenovo.quickcontrol.ui.BtHost;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/** Job 19: BluetoothController used as a library by an activity and its handler. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothControllerTest {

	/**
	 * connect() asks the device for a socket with this UUID before the controller does, and uses
	 * that socket as the far end of the controller's link. Test 800 shows both are the same
	 * socket, since the bytes the controller sends appear on it.
	 */
	private static final UUID SERVICE = UUID.fromString("8d53e166-22d5-48bd-9451-35a8d2eb902d");

	private final List<Message> messages = new ArrayList<>();
	private Handler handler;
	private BluetoothController controller;
	private Activity caller;

	@Before
	public void setUp() {
		BtHost.adapter(true);
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// The looper recycles a message after handleMessage returns, so a copy is kept
				// rather than the original.
				messages.add(Message.obtain(m));
			}
		};
		controller = new BluetoothController();
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Returns the first message of that type collected so far; a null answer makes BtHost.await
	 * keep waiting, for up to 5 s.
	 */
	private Message await(int what) throws InterruptedException {
		return BtHost.await(() -> {
			for (Message m : messages)
				if (m.what == what)
					return m;
			return null;
		}, 5000);
	}

	private int discoverableSeconds(int promptResult) throws InterruptedException {
		// Cleared so that a REQUEST_DISCOVERABLE left from an earlier call cannot satisfy this
		// round's await.
		messages.clear();
		controller.MakeDeviceDiscoverable(caller, handler);
		Intent started = shadowOf(caller).getNextStartedActivity();
		// The controller starts EnableDiscoveryActivity; the test builds it from that intent, and
		// it then asks the system for discoverability with a result request.
		EnableDiscoveryActivity prompt = Robolectric.buildActivity(EnableDiscoveryActivity.class, started).setup().get();
		Intent request = shadowOf(prompt).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
		// For a discoverable request the result code is the number of seconds granted, and
		// RESULT_CANCELED is 0. So 120 comes back as 120, and a refusal comes back as 0.
		shadowOf(prompt).receiveResult(request, promptResult, null);
		assertTrue(prompt.isFinishing());
		return await(BluetoothConstants.REQUEST_DISCOVERABLE).getData().getInt(BluetoothConstants.EXTRA_DISCOVERABLE_SECONDS);
	}

	/** Connects to a paired PC whose socket the test holds. */
	private BluetoothSocket connect() throws Exception {
		BluetoothDevice pc = BtHost.device("00:11:22:33:44:03", "Lenovo-PC", BluetoothClass.Device.COMPUTER_LAPTOP);
		BluetoothSocket link = pc.createRfcommSocketToServiceRecord(SERVICE);
		// Connect returns true at once; CONNECTION_MADE is posted only later, once the link is up.
		assertTrue(controller.Connect(pc, SERVICE, handler));
		assertNotNull(await(BluetoothConstants.CONNECTION_MADE));
		return link;
	}

	@Test
	public void makeDeviceDiscoverableReportsSecondsGrantedOrZero() throws Exception {
		assertEquals(120, discoverableSeconds(120));
		assertEquals(0, discoverableSeconds(Activity.RESULT_CANCELED));
	}

	@Test
	public void getNearbyDevicesReportsDevicesFoundBetweenStartAndFinish() throws Exception {
		BluetoothDevice stale = BtHost.device("00:11:22:33:44:10", "Old", BluetoothClass.Device.PHONE_SMART);
		BluetoothDevice phone = BtHost.device("00:11:22:33:44:11", "Phone", BluetoothClass.Device.PHONE_SMART);
		BluetoothDevice pc = BtHost.device("00:11:22:33:44:12", "Lenovo-PC", BluetoothClass.Device.COMPUTER_LAPTOP);
		assertTrue(controller.GetNearbyDevices(caller, handler));

		// This device is found before DISCOVERY_STARTED, so it must not appear in the list.
		caller.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, stale));
		caller.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		caller.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
		caller.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pc));
		caller.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// The list holds only the devices found between start and finish, in the order found:
		// phone, then pc.
		assertEquals(Arrays.asList(phone, pc), await(BluetoothConstants.REQUEST_NEARBY_DEVICES).obj);
	}

	@Test
	public void aSecondSearchBeforeTheFirstFinishesEndsWithBoth() throws Exception {
		BluetoothDevice pc = BtHost.device("00:11:22:33:44:12", "Lenovo-PC", BluetoothClass.Device.COMPUTER_LAPTOP);
		assertTrue(controller.GetNearbyDevices(caller, handler));
		// A second search starts before the first finishes. One finish must still report pc and
		// leave no ACTION_FOUND receiver registered from either call.
		assertTrue(controller.GetNearbyDevices(caller, handler));
		caller.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		caller.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pc));
		caller.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertTrue(((List<?>) await(BluetoothConstants.REQUEST_NEARBY_DEVICES).obj).contains(pc));
		assertFalse(shadowOf(caller.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
	}

	@Test
	public void startServerAcceptsConnectionAndReportsTheDevice() throws Exception {
		assertTrue(controller.StartServer("QuickControl", SERVICE, handler));
		assertEquals(BluetoothConstants.STATUS_LISTENING, controller.GetStatus());

		// The listening socket is taken by reflection from the controller's server thread, so the
		// test can make a device connect to it.
		BluetoothServerSocket server = ReflectionHelpers.getField(
				ReflectionHelpers.getField(controller, "m_serverThread"), "m_socket");
		shadowOf(server).deviceConnected(
				BtHost.device("00:11:22:33:44:21", "Lenovo-PC", BluetoothClass.Device.COMPUTER_LAPTOP));
		// The name and address of the connecting device come in the message's data bundle.
		Bundle device = await(BluetoothConstants.CONNECTION_MADE).getData();
		assertEquals("Lenovo-PC", device.getString(BluetoothConstants.EXTRA_DEVICE_NAME));
		assertEquals("00:11:22:33:44:21", device.getString(BluetoothConstants.EXTRA_DEVICE_ADDRESS));
		assertEquals(BluetoothConstants.STATUS_CONNECTED, controller.GetStatus());
	}

	@Test
	public void sendDataPrefixesLengthAndReadDataHoldsWhatArrivedSinceLastSend() throws Exception {
		BluetoothSocket link = connect();
		InputStream pcReads = shadowOf(link).getOutputStreamSink();
		OutputStream pcWrites = shadowOf(link).getInputStreamFeeder();

		assertTrue(controller.SendData(new byte[] { 0x1c, 9, 7 }));
		byte[] sent = new byte[pcReads.available()];
		pcReads.read(sent);
		// SendData puts a 4-byte big-endian length in front, so the 3-byte payload goes out as 0,
		// 0, 0, 3, then the payload.
		assertArrayEquals(new byte[] { 0, 0, 0, 3, 0x1c, 9, 7 }, sent);

		// Each arrival from the PC fills the next readData slot: the first goes to slot 0, the
		// second to slot 1.
		for (int i = 0; i < 2; i++) {
			final int slot = i;
			pcWrites.write(new byte[] { 0x1c, (byte) (i + 1) });
			assertNotNull(BtHost.await(() -> controller.readData()[slot], 5000));
		}
		assertEquals(2, controller.readData()[1][1]);
		// The slot holds exactly the 2 bytes read, not the controller's whole read buffer.
		assertEquals(2, controller.readData()[1].length); // what was read, not the whole read buffer
		// After a send, slot numbering restarts, so the next arrival (0x1c, 3) lands in slot 0.
		assertTrue(controller.SendData(new byte[] { 1 }));
		pcWrites.write(new byte[] { 0x1c, 3 });
		assertTrue(BtHost.await(() -> controller.readData()[0][1] == 3, 5000));
	}

	@Test
	public void newConnectionStoresWhatArrivesBeforeItsFirstSend() throws Exception {
		OutputStream pcWrites = shadowOf(connect()).getInputStreamFeeder();
		// Six arrivals with no send fill slots 0 to 5 before the connection is dropped.
		for (int i = 0; i < 6; i++) {
			final int slot = i;
			pcWrites.write(new byte[] { 0x1c, 1 });
			assertNotNull(BtHost.await(() -> controller.readData()[slot], 5000));
		}
		controller.Disconnect();
		ShadowBluetoothDevice.reset();
		messages.clear();

		// On the new connection, the first arrival goes to slot 0 rather than after the old slots,
		// and it is also posted as DATA_RECEIVED with the bytes as obj.
		shadowOf(connect()).getInputStreamFeeder().write(new byte[] { 0x1c, 2 });
		assertEquals(2, ((byte[]) await(BluetoothConstants.DATA_RECEIVED).obj)[1]);
		assertEquals(2, controller.readData()[0][1]);
	}

	@Test
	public void connectingAgainWhileConnectedKeepsTheNewConnection() throws Exception {
		OutputStream replaced = shadowOf(connect()).getInputStreamFeeder();
		// Without the reset, connect() for the same address would not give the second connection a
		// socket of its own.
		ShadowBluetoothDevice.reset();
		messages.clear();
		InputStream pcReads = shadowOf(connect()).getOutputStreamSink();
		// The old link's far end closes, and the controller must neither change status nor post
		// anything but CONNECTION_MADE because of it.
		replaced.close(); // the replaced link's far end goes
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BluetoothConstants.STATUS_CONNECTED, controller.GetStatus());
		for (Message m : messages)
			assertEquals(BluetoothConstants.CONNECTION_MADE, m.what);
		// Nothing has arrived on the new link, so slot 0 is empty.
		assertNull(controller.readData()[0]);
		assertTrue(controller.SendData(new byte[] { 1 }));
		// The send goes out on the new link: 4 length bytes plus 1 payload byte make 5.
		assertEquals(5, pcReads.available());
	}

	@Test
	public void disconnectEndsTheConnection() throws Exception {
		BluetoothSocket link = connect();

		controller.Disconnect();
		assertEquals(BluetoothConstants.STATUS_DISCONNECTED, controller.GetStatus());
		assertFalse(link.isConnected());
		// With no connection left, SendData reports failure instead of writing.
		assertFalse(controller.SendData(new byte[] { 1 }));
	}
}

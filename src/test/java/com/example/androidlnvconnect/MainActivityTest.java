/*
 * Robolectric tests drive the LnvConnect sample's MainActivity against a PcStandIn that advertises
 * over UPnP. setUp starts the PcStandIn, gives the shadow Wi-Fi the loopback address and registers
 * the UPnP service's binder before the activity is built, so the activity's bind finds it. await
 * polls a condition while running the main looper. searchLan keeps tapping the first menu item
 * until the list shows a row. peerConnects dials the sample's listener and counts adapter
 * notifications. The tests cover a search followed by a tap, repeated connections from one peer,
 * and a replaced listener that survives the sample being reopened.
 */
package com.example.androidlnvconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;

import com.lenovo.connect.ConnectFactory;
import com.lenovo.upnpsettings.LnvUpnpService;

import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import pcstandin.PcStandIn;

/** The LnvConnect sample program with the PC stand-in advertising on 127.0.0.2 and Wi-Fi on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private PcStandIn pc;
	private ServiceController<LnvUpnpService> upnp;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		pc = new PcStandIn().start().advertise();
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The host's part of bindService: the service is created and its binder handed to the finder.
		upnp = Robolectric.buildService(LnvUpnpService.class).create();
		// This must come before open(), because the bind made while the activity is set up needs a
		// binder registered for that component.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LnvUpnpService.class),
				upnp.get().onBind(new Intent(app, LnvUpnpService.class)));
		open();
	}

	private void open() {
		// setup() takes the activity through create, start and resume, so its menu and list exist
		// when this returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		rows = (ListView) activity.findViewById(R.id.listView1);
	}

	@After
	public void tearDown() throws Exception {
		// The activity goes first, then the service it bound, then the PcStandIn it talked to.
		controller.destroy();
		upnp.destroy();
		pc.stop();
	}

	private void await(Callable<Boolean> done) throws Exception {
		// Polls every 200 ms for up to 10 s. Idling the main looper each round runs work that
		// other threads posted, such as adapter updates, so the condition can change. Once the
		// time is up, the assert fails with "timed out".
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(200)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}

	/** A peer connecting to the sample's QuickCast port: its listener takes it and notifies it once. */
	private void peerConnects() throws Exception {
		AtomicInteger updates = new AtomicInteger();
		// Each notifyDataSetChanged on the list's adapter adds one, so the count shows how often
		// the listener refreshed the rows.
		rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updates.incrementAndGet();
			}
		});
		// The wait also needs the accepted socket's remote port to equal this peer's local port,
		// which proves the listener took this very connection. The peer is closed when the block
		// ends.
		try (Socket peer = new Socket(InetAddress.getByName("127.0.0.1"), MainActivity.SERVERPORT)) {
			await(() -> updates.get() == 1 && activity.connectFactory.serverSocket != null
					&& activity.connectFactory.serverSocket.getPort() == peer.getLocalPort());
		}
		// Running queued work once more after the close checks that a second notification never
		// follows.
		ShadowLooper.idleMainLooper();
		assertEquals(1, updates.get());
	}

	/** Taps Search LAN until the stand-in's answer has arrived and the rows show it. */
	private void searchLan() throws Exception {
		// The click is repeated on each poll, because a single search can finish before the
		// PcStandIn's answer arrives.
		await(() -> {
			shadowOf(activity).clickMenuItem(0);
			return rows.getAdapter().getCount() > 0;
		});
	}

	@Test
	public void searchListsTheStandInAndTappingItConnectsToItsQuickCastPort() throws Exception {
		searchLan();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("LENOVO-PC", rows.getAdapter().getItem(0));

		long tapped = System.currentTimeMillis();
		shadowOf(rows).performItemClick(0);
		// The tap must return within 1 s, so the connection is made off the main thread.
		assertTrue(System.currentTimeMillis() - tapped < 1000); // the tap does not wait for the link

		// awaitLine waits up to 5 s for the PcStandIn to log a connection, and the line names the
		// dialing address 127.0.0.1.
		assertEquals("peer connected 127.0.0.1", pc.awaitLine("peer connected", 5000));
	}

	@Test
	public void connectionsToTheListenerReachUpdateAndKeepOneRowPerPeer() throws Exception {
		searchLan();
		// the rescan's answer puts the stand-in back in the peer list that update() reads
		Thread.sleep(1000);
		ShadowLooper.idleMainLooper();
		// Two rounds: the second connection from the same peer must leave one row, not add
		// another.
		for (int i = 1; i <= 2; i++) {
			peerConnects();
			assertEquals(1, rows.getAdapter().getCount());
			assertEquals("LENOVO-PC", rows.getAdapter().getItem(0));
		}
	}

	@Test
	public void anotherListenerReplacesTheRunningOneAndAReopenedSampleIsNotifiedOfPeers() throws Exception {
		ConnectFactory first = activity.connectFactory;
		// The second menu item starts another listener, and connectFactory must then point to a
		// different object.
		shadowOf(activity).clickMenuItem(1);
		assertNotSame(first, activity.connectFactory);
		peerConnects();

		controller.destroy(); // Back, then the sample is opened again
		// A fresh activity is built; peerConnects then watches the new adapter, so the reopened
		// sample must get the notification itself.
		open();
		peerConnects();
	}
}

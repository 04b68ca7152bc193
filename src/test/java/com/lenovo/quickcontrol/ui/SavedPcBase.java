package com.lenovo.quickcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.lenovo.quickcontrol.db.PcList;
import com.lenovo.quickcontrol.db.PcListDataSource;
import com.lenovo.quickcontrol.socketclient.TCPClient;
import com.lenovo.quickcontrol.socketclient.wificonnectivity;
import com.lenovo.quickcontrol.utils.Constants;

import java.net.BindException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import pcstandin.PcStandIn;

/** Wi-Fi on at 127.0.0.1 and the PC stand-in on its own loopback address, for the saved-PC, QR and NFC tests. */
abstract class SavedPcBase {
	static final String IP = "127.0.0.52";
	/** A loopback address where no PC listens. */
	static final String NO_PC = "127.0.0.59";
	/** The stand-in's port, not the app's default. */
	static final String PORT = "5377";
	PcStandIn pc;

	/** Puts back the app's shared flags and settings these screens change. */
	static void resetApp() {
		TCPClient.resetAllFlags();
		SelectPcActivity.isAfterConError = false;
		WifiDirectConfScreen.isFromWidi = false;
		SplashScreen.isNfcAvailable = SplashScreen.isCameraAvailable = false;
		PcConnectionScreen.suffix = 0;
		wificonnectivity.wificheck = 0;
		Constants.port = "5366";
		Constants.password = "abcd123";
		Constants.ipAddress = Constants.MachineType = Constants.winPcName = "";
		Constants.isDialogCancelled = false;
	}

	@Before
	public void wifiAndPc() throws Exception {
		resetApp();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		pc = new PcStandIn().address(IP).port(Integer.parseInt(PORT)).name("Lenovo-PC").machineType(8).start();
	}

	@After
	public void stopPc() throws Exception {
		Socket link = TCPClient.clientSocket;
		if (link != null)
			link.close();
		pc.stop();
		resetApp();
		// A socket closed while a thread waits on it closes only when that thread wakes, so wait
		// until the stand-in's address is free for the next test.
		InetSocketAddress at = new InetSocketAddress(IP, Integer.parseInt(PORT));
		for (int tries = 1;; tries++) {
			try (ServerSocket tcp = new ServerSocket(); DatagramSocket udp = new DatagramSocket(null)) {
				tcp.setReuseAddress(true);
				tcp.bind(at);
				udp.bind(at);
				return;
			} catch (BindException e) {
				if (tries == 50)
					throw e;
				Thread.sleep(20);
			}
		}
	}

	static void save(String name, String winName, String ip) {
		PcListDataSource db = new PcListDataSource(RuntimeEnvironment.getApplication());
		db.open();
		db.createPcItem(name, winName, "abcd123", ip, PORT, "3");
		db.close();
	}

	static List<PcList> saved() {
		PcListDataSource db = new PcListDataSource(RuntimeEnvironment.getApplication());
		db.open();
		List<PcList> all = db.getAllPcListItems();
		db.close();
		return all;
	}

	/** The next activity the screen starts, waiting up to 8 s for it while the main looper runs. */
	static Intent next(Activity screen, Class<?> expected) throws InterruptedException {
		Intent intent = BtHost.await(() -> shadowOf(screen).getNextStartedActivity(), 8000);
		assertNotNull("nothing started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits for the stand-in's handshake and checks the PC was saved with what it sent. */
	void assertConnectedAndSaved(String name) throws InterruptedException {
		assertNotNull(pc.awaitLine("handshake ok", 5000));
		List<PcList> all = saved();
		assertEquals(1, all.size());
		assertEquals(name, all.get(0).getPcaname());
		assertEquals("Lenovo-PC", all.get(0).getWinpcaname());
		assertEquals(IP, all.get(0).getIpaddress());
		assertEquals(PORT, all.get(0).getPort());
	}

	/** The alert dialog showing this message, waiting up to 8 s for it while the main looper runs. */
	static AlertDialog alert(int message) throws InterruptedException {
		String text = RuntimeEnvironment.getApplication().getString(message);
		AlertDialog dialog = BtHost.await(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && text.equals(String.valueOf(shadowOf(latest).getMessage())) ? latest : null;
		}, 8000);
		assertNotNull("no dialog: " + text, dialog);
		return dialog;
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}
}

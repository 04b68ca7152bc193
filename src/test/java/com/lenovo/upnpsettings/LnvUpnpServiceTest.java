package com.lenovo.upnpsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import lenovo.connect.LnvPeerFinder;
import lenovo.connect.LnvPeerInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

import pcstandin.PcStandIn;

/** LnvPeerFinder bound to LnvUpnpService on the Wi-Fi address 127.0.0.1, with peers on other loopback addresses. */
@RunWith(RobolectricTestRunner.class)
public class LnvUpnpServiceTest {
	/**
	 * The listed peer must report this address as its IPAddress, not the app's 127.0.0.1.
	 */
	private static final String PC_IP = "127.0.0.23";

	@Test
	public void finderAdvertisesThisDeviceAndListsAdvertisingPc() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		// The faked Wi-Fi connection is in place before the service is created below, so anything
		// read from WifiManager at creation sees 127.0.0.1.
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(wifiInfo);
		// The name is given in mixed case, but the poll below matches the listed name in upper
		// case.
		PcStandIn pc = new PcStandIn().address(PC_IP).name("Upnp-Test-PC");
		ArrayList<LnvPeerInformation> peers = new ArrayList<LnvPeerInformation>();
		LnvPeerFinder finder = new LnvPeerFinder(new DeviceListRegistryListener(activity, peers));
		finder.setLocalIpAddress(InetAddress.getByName("127.0.0.1"));
		// create() runs onCreate only; instead of bindService, onBind is called and its binder is
		// passed to the finder's ServiceConnection by hand, on this thread.
		ServiceController<LnvUpnpService> service = Robolectric.buildService(LnvUpnpService.class).create();
		UpnpServiceImpl other = new UpnpServiceImpl(InetAddress.getByName("127.0.0.2"));
		try {
			IBinder binder = service.get().onBind(new Intent(activity, LnvUpnpService.class));
			finder.serviceConnection.onServiceConnected(new ComponentName(activity, LnvUpnpService.class), binder);
			pc.advertise(); // once the finder listens: it lists only what it hears after that
			// iterator().next() throws NoSuchElementException if the service registered no local
			// device.
			UDN app = ((AndroidUpnpService) binder).getRegistry().getLocalDevices().iterator().next().getIdentity().getUdn();

			// another instance on 127.0.0.2 finds the device DeviceServer describes
			List<RemoteDevice> seen = new CopyOnWriteArrayList<RemoteDevice>();
			// remoteDeviceAdded may be called from a thread of the other stack while the loop
			// below iterates seen, which CopyOnWriteArrayList allows.
			other.getRegistry().addListener(new DefaultRegistryListener() {
				@Override
				public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
					seen.add(device);
				}
			});
			other.getControlPoint().search();
			RemoteDevice found = null;
			// Polls every 50 ms until the app's UDN shows up or ten seconds of wall time pass; the
			// sleep runs after each pass.
			for (long end = System.currentTimeMillis() + 10000; found == null && System.currentTimeMillis() < end; Thread.sleep(50))
				for (RemoteDevice d : seen)
					if (d.getIdentity().getUdn().equals(app))
						found = d;
			assertNotNull("the app's device was not found", found);
			assertEquals("Lenovo LnvCon1.0 1-00-00", found.getDisplayString());
			assertEquals(Build.MODEL, found.getDetails().getFriendlyName());

			// the finder's list gets the PC advertising on its own address
			LnvPeerInformation peer = null;
			for (long end = System.currentTimeMillis() + 10000; peer == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				// Robolectric's main looper runs posted tasks only when idled, so each pass idles
				// it before reading the finder's list.
				shadowOf(Looper.getMainLooper()).idle();
				for (LnvPeerInformation p : finder.GetLnvPeersListAsync())
					if ("UPNP-TEST-PC".equals(p.getName()))
						peer = p;
			}
			assertNotNull("the PC was not listed", peer);
			assertEquals(PC_IP, peer.IPAddress);
		} finally {
			other.shutdown();
			pc.stop();
			service.destroy();
		}
	}
}

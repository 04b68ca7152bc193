// A small replacement for Cling's (org.teleal.cling) AndroidUpnpServiceImpl, written for this project.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import java.net.InetAddress;

import org.teleal.cling.UpnpService;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

/** Runs UPnP on the Wi-Fi interface while the service lives; binding gives an AndroidUpnpService. */
public class AndroidUpnpServiceImpl extends Service {
	protected UpnpService upnpService;
	private boolean listening;

	private final IBinder binder = new LocalBinder();

	/**
	 * This stub's binder offers only the registry and the control point; Cling's
	 * AndroidUpnpService also returns the UpnpService itself through get() and its configuration
	 * through getConfiguration().
	 */
	private class LocalBinder extends Binder implements AndroidUpnpService {
		public Registry getRegistry() {
			return upnpService.getRegistry();
		}

		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AndroidUpnpServiceConfiguration configuration = createConfiguration(
				(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		upnpService = new UpnpServiceImpl(configuration.address) {
			@Override
			protected Router createRouter(InetAddress interfaceAddress) {
				return new AndroidWifiSwitchableRouter(interfaceAddress, getRegistry());
			}
		};
		// The emulator has no Wi-Fi to switch.
		if (!ModelUtil.ANDROID_EMULATOR) {
			registerReceiver(((AndroidWifiSwitchableRouter) upnpService.getRouter()).getBroadcastReceiver(),
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			listening = true;
		}
	}

	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager);
	}

	protected boolean isListeningForConnectivityChanges() {
		return listening;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (listening)
			unregisterReceiver(((AndroidWifiSwitchableRouter) upnpService.getRouter()).getBroadcastReceiver());
		upnpService.shutdown();
		super.onDestroy();
	}
}

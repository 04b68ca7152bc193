/*
 * Runs the Cling UPnP stack as an Android service using the default configuration. On destroy it
 * unregisters the Wi-Fi connectivity receiver when one is in use, then shuts the stack down.
 */
package com.lenovo.upnpsettings;

import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import org.teleal.cling.UpnpService;
import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.android.AndroidWifiSwitchableRouter;
import org.teleal.cling.model.ModelUtil;

public class LnvUpnpService extends AndroidUpnpServiceImpl {
	private class UpnpServiceStopTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object... arg0) {
			UpnpService upnp = (UpnpService) arg0[0];
			upnp.shutdown();
			return null;
		}
	}

	@Override
	protected AndroidUpnpServiceConfiguration createConfiguration(
			WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager) {
		};
	}

	@Override
	public void onDestroy() {
		new Thread(new Runnable() {
			public void run() {
				// The emulator check and listening flag limit unregistering to cases where the
				// router's receiver was registered.
				if (!ModelUtil.ANDROID_EMULATOR && isListeningForConnectivityChanges())
					unregisterReceiver(((AndroidWifiSwitchableRouter) upnpService
							.getRouter()).getBroadcastReceiver());
				// Shutdown goes through an AsyncTask so it runs on a background thread.
				new UpnpServiceStopTask().execute(upnpService);
			}
		}).run();
	}
}

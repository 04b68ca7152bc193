// A small replacement for Cling's (org.teleal.cling) AndroidUpnpServiceConfiguration, written for this project.
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class AndroidUpnpServiceConfiguration {
	/** The Wi-Fi IPv4 address; UPnP runs on the interface holding it. */
	final InetAddress address;

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		// WifiInfo gives the address as an int with the first octet in the low byte.
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		try {
			address = InetAddress.getByAddress(new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) });
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e);
		}
	}
}

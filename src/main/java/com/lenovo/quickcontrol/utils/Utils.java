package com.lenovo.quickcontrol.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * This device's network addresses, for the NFC message TapPcActivity offers.
 */
public class Utils {

	/**
	 * This device's first non-loopback address, IPv4 when useIPv4 is true and IPv6 otherwise;
	 * "" when there is none.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
						String text = addr.getHostAddress();
						int zone = text.indexOf('%');
						return zone < 0 ? text : text.substring(0, zone);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The hardware address of the named interface as aa:bb:cc:dd:ee:ff; "" when the interface is
	 * missing or has none.
	 */
	public static String getMACAddress(String interfaceName) {
		try {
			NetworkInterface intf = NetworkInterface.getByName(interfaceName);
			byte[] mac = intf == null ? null : intf.getHardwareAddress();
			if (mac == null) {
				return "";
			}
			StringBuilder buf = new StringBuilder();
			for (byte b : mac) {
				buf.append(buf.length() == 0 ? "" : ":").append(String.format("%02x", b));
			}
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}

/*
 * Holds a device's Wi-Fi identity (SSID, MAC address, WPS method, PIN) and passes it between
 * Android components as a Parcelable. Only the Context constructor sets wifiInfo, and getSSID and
 * getMACAddress read from it, so those two getters need an instance built that way. The other
 * constructors and CREATOR fill the four public strings directly, and wifiInfo itself is neither
 * parcelled nor copied.
 */
package lenovo.connect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInformation implements Parcelable {
	private WifiInfo wifiInfo;
	public String SSID; // service set identifier, i.e. the name of the network
	public String MACAddress; // unique device identifier for networking
	public String WPSMethod; // Wi-Fi Protected Setup (WPS) methods such as
								// Pin or PBC (Push Button Configuration)
	public String PIN;

	public DeviceInformation() {
		SSID = null;
		MACAddress = null;
		WPSMethod = null;
		PIN = null;
	}

	public DeviceInformation(Context cx) {
		WifiManager wManager = (WifiManager) cx
				.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wManager.getConnectionInfo();
	}

	@Override
	public String toString() {
		StringBuffer sbuf = new StringBuffer(" SSID: ").append(SSID)
				.append("\n").append(" MACAddress : ").append(MACAddress)
				.append("\n").append(" WPSMethod : ").append(WPSMethod)
				.append("\n").append(" PIN : ").append(PIN).append("\n");
		return sbuf.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A null orig leaves all four fields null.
	 */
	public DeviceInformation(DeviceInformation orig) {
		if (orig != null) {
			SSID = orig.SSID;
			MACAddress = orig.MACAddress;
			WPSMethod = orig.WPSMethod;
			PIN = orig.PIN;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel, because Parcel strings
		// are read back by position.
		dest.writeString(SSID);
		dest.writeString(MACAddress);
		dest.writeString(WPSMethod);
		dest.writeString(PIN);
	}

	/**
	 * Reads the current value into SSID on each call, overwriting whatever was set or unparcelled.
	 */
	public String getSSID() {
		SSID = wifiInfo.getSSID();
		return SSID;
	}

	public String getMACAddress() {
		MACAddress = wifiInfo.getMacAddress();
		return MACAddress;
	}

	public String getWPSMethod() {
		return WPSMethod;
	}

	public String getPIN() {
		return PIN;
	}

	public static final Parcelable.Creator<DeviceInformation> CREATOR = new Parcelable.Creator<DeviceInformation>() {
		@Override
		public DeviceInformation createFromParcel(Parcel in) {
			DeviceInformation dInfo = new DeviceInformation();
			dInfo.SSID = in.readString();
			dInfo.MACAddress = in.readString();
			dInfo.WPSMethod = in.readString();
			dInfo.PIN = in.readString();
			return dInfo;
		}

		@Override
		public DeviceInformation[] newArray(int size) {
			return new DeviceInformation[size];
		}
	};
}

/*
 * Describes one discovered peer by wrapping a Cling UPnP Device and deriving its name, UID, IP
 * address, port and platform text on demand. Each getter also stores its result in the matching
 * public field. Equality and hash code use only the UDN, so two objects for the same device match
 * in lists and sets. The no-argument constructor leaves device and udn null, so equals, hashCode,
 * toString and the device-based getters need a Device constructor.
 */
package lenovo.connect;

import android.util.Log;

import java.net.Socket;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

public class LnvPeerInformation {
	private final String LOGTAG = "LnvPeerInformation";
	private UDN udn;
	/**
	 * Selects the port getTCPPort reports; defaults to QuickCast, which is 13636.
	 */
	public LnvPortType portType = LnvPortType.LnvDiscoveryApp_QuickCast;
	private Device device;
	private String label[];

	public String Name;
	public String UID;
	public String PlatInformation;
	public String DeviceInformation;
	public Socket SocketHandle = null;
	public String LnvPeerTypeInfo;
	public String IPAddress;
	public int TCPPort;

	public LnvPeerInformation() {
	}

	public LnvPeerInformation(Device device) {
		this.udn = device.getIdentity().getUdn();
		this.device = device;
	}

	public LnvPeerInformation(Device device, String... label) {
		this.udn = device.getIdentity().getUdn();
		this.device = device;
		this.label = label;
	}

	public UDN getUdn() {
		return udn;
	}

	public Device getDevice() {
		return device;
	}

	public String[] getLabel() {
		if (label != null) {
			for (int i = 0; i < label.length; i++) {

			}
		}
		return label;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		LnvPeerInformation that = (LnvPeerInformation) o;

		if (!udn.equals(that.udn))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return udn.hashCode();
	}

	@Override
	public String toString() {
		String display = "";

		if (device.getDetails().getFriendlyName() != null) {
			display += "\n Device :" + getDevice() + "\n UDN :" + getUdn()
					+ "\n Name :" + getName() + "\n UID :" + getUID()
					+ "\n Platform Info :" + getPlatInformation();

			try {
				// A device that is not a RemoteDevice fails this cast with a ClassCastException,
				// which the empty catch absorbs, leaving IP address and port out of the text.
				if ((RemoteDevice) device != null) {
					String ip = getIPAddress((RemoteDevice) device);
					display += ("\n IP Address :"+ip + "\n Port :" + getTCPPort());
				}
			} catch (Exception e) {

			}

		} else {
			display += device.getDisplayString();
		}

		// A trailing asterisk marks a device whose details are not fully loaded.
		if (!device.isFullyHydrated()) {
			display += " *";
		}

		return display;
	}

	public String getName() {
		this.Name = device.getDetails().getFriendlyName();
		return Name;
	}

	public String getUID() {
		// Takes the segment after the first colon of the UDN text, e.g. "uuid:1234-abcd" gives
		// "1234-abcd".
		UID = String.valueOf(device.getIdentity().getUdn()).split(":")[1];
		return UID;
	}

	public String getLnvPeerTypeInfo() {
		return LnvPeerTypeInfo;
	}

	public String getIPAddress(RemoteDevice device) {
		if (device != null) {
			IPAddress = String.valueOf(device.getIdentity().getDescriptorURL())
					.split("[\\/:]")[3];
			return IPAddress;
		}
		// With a null device, the last computed address is returned, which starts as null.
		return IPAddress;
	}

	public int getTCPPort() {

		// Each case copies its own constant's port, so the result equals portType.getPortType(); a
		// null portType throws NullPointerException at the switch.
		switch (portType) {
		case LnvDiscoveryApp_Reserved:
			TCPPort = LnvPortType.LnvDiscoveryApp_Reserved.getPortType();
			break;
		case LnvDiscoveryApp_QuickCast:
			TCPPort = LnvPortType.LnvDiscoveryApp_QuickCast.getPortType();
			break;
		case LnvDiscoveryApp_QuickControl:
			TCPPort = LnvPortType.LnvDiscoveryApp_QuickControl.getPortType();
			break;
		case LnvDiscoveryApp_QuickDisplay:
			TCPPort = LnvPortType.LnvDiscoveryApp_QuickDisplay.getPortType();
			break;
		}

		return TCPPort;
	}

	public String getPlatInformation() {

		// Needs at least three labels: ("a", "b", "c") gives "b\nc"; with fewer, the previous
		// value, initially null, is returned.
		if (label != null) {
			if (label.length > 2)
				PlatInformation = label[1] + "\n" + label[2];
		}

		return PlatInformation;
	}

	public String getDeviceInformation() {

		return DeviceInformation;
	}

	public Socket getSocketHandle() {

		Log.i(LOGTAG, "getSocketHandle " + SocketHandle);
		
		return SocketHandle;
	}

	public void setSocketHandle(Socket socketHandle) {
		Log.i(LOGTAG, "setSocketHandle " + socketHandle);
		SocketHandle = socketHandle;
	}

	public LnvPortType getPortType() {
		return portType;
	}

	public void setPortType(LnvPortType portType) {
		this.portType = portType;
	}

}

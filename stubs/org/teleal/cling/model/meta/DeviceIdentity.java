// A small replacement for Cling's (org.teleal.cling) DeviceIdentity, written for this project.
package org.teleal.cling.model.meta;

import java.net.URL;

import org.teleal.cling.model.types.UDN;

public class DeviceIdentity {
	private final UDN udn;
	private final URL descriptorURL;

	public DeviceIdentity(UDN udn) {
		this(udn, null);
	}

	/** descriptorURL is where a remote device's description was fetched. */
	public DeviceIdentity(UDN udn, URL descriptorURL) {
		this.udn = udn;
		this.descriptorURL = descriptorURL;
	}

	public UDN getUdn() {
		return udn;
	}

	public URL getDescriptorURL() {
		return descriptorURL;
	}
}

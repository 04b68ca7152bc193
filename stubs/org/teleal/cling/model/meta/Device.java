// A small replacement for Cling's (org.teleal.cling) Device, written for this project.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

public abstract class Device {
	private final DeviceIdentity identity;
	private final DeviceType type;
	final DeviceDetails details;

	Device(DeviceIdentity identity, DeviceType type, DeviceDetails details) {
		this.identity = identity;
		this.type = type;
		this.details = details;
	}

	public DeviceIdentity getIdentity() {
		return identity;
	}

	public DeviceType getType() {
		return type;
	}

	public DeviceDetails getDetails() {
		return details;
	}

	/** Manufacturer, model name and model number joined by spaces. */
	public String getDisplayString() {
		return details.manufacturer.manufacturer + " " + details.model.name + " " + details.model.number;
	}

	/** A device is made known only once its whole description is read. */
	public boolean isFullyHydrated() {
		return true;
	}
}

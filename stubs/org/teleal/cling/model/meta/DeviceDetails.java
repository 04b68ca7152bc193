// A small replacement for Cling's (org.teleal.cling) DeviceDetails, written for this project.
package org.teleal.cling.model.meta;

public class DeviceDetails {
	private final String friendlyName;
	final ManufacturerDetails manufacturer;
	final ModelDetails model;

	public DeviceDetails(String friendlyName, ManufacturerDetails manufacturer, ModelDetails model) {
		this.friendlyName = friendlyName;
		this.manufacturer = manufacturer;
		this.model = model;
	}

	public String getFriendlyName() {
		return friendlyName;
	}
}

// A small replacement for Cling's (org.teleal.cling) LocalDevice, written for this project.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.types.DeviceType;

public class LocalDevice extends Device {
	public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, LocalService<?> service)
			throws ValidationException {
		super(identity, type, details);
		// This stub checks only the friendly name, while Cling's LocalDevice constructor validates
		// the device as a whole before accepting it.
		if (details.getFriendlyName() == null)
			throw new ValidationException("A device description needs a friendly name");
		service.device = this;
	}

	/** The UPnP device description XML. */
	public String describe() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>" + tag("deviceType", getType())
				+ tag("friendlyName", details.getFriendlyName()) + tag("manufacturer", details.manufacturer.manufacturer)
				+ tag("modelDescription", details.model.description) + tag("modelName", details.model.name)
				+ tag("modelNumber", details.model.number) + tag("UDN", getIdentity().getUdn()) + "</device></root>";
	}

	private static String tag(String name, Object value) {
		return value == null ? "" : "<" + name + ">" + String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;") + "</" + name + ">";
	}
}

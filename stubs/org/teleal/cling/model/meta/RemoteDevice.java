// A small replacement for Cling's (org.teleal.cling) RemoteDevice, written for this project.
package org.teleal.cling.model.meta;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.model.types.DeviceType;

/** A device that answered on the network, read from the description XML it served. */
public class RemoteDevice extends Device {
	public RemoteDevice(DeviceIdentity identity, String description) {
		super(identity, DeviceType.valueOf(text(description, "deviceType")), new DeviceDetails(
				text(description, "friendlyName"), new ManufacturerDetails(text(description, "manufacturer")),
				new ModelDetails(text(description, "modelName"), text(description, "modelDescription"),
						text(description, "modelNumber"))));
	}

	/** The text of the first element of that name; the entities LocalDevice writes are decoded. */
	private static String text(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
	}
}

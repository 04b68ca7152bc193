// A small replacement for Cling's (org.teleal.cling) DeviceType, written for this project.
package org.teleal.cling.model.types;

public class DeviceType {
	private final String namespace, type;
	private final int version;

	public DeviceType(String namespace, String type, int version) {
		this.namespace = namespace;
		this.type = type;
		this.version = version;
	}

	/** Reads "urn:namespace:device:type:version". */
	public static DeviceType valueOf(String s) {
		// A malformed string throws index or number errors here; Cling throws
		// InvalidValueException.
		String[] p = s.split(":");
		return new DeviceType(p[1], p[3], Integer.parseInt(p[4]));
	}

	public String getDisplayString() {
		return type;
	}

	@Override
	public String toString() {
		return "urn:" + namespace + ":device:" + type + ":" + version;
	}
}

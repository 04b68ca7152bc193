// A small replacement for Cling's (org.teleal.cling) UDN, written for this project.
package org.teleal.cling.model.types;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

/** A unique device name, "uuid:" and an identifier; two are equal when their text is. */
public class UDN {
	private final String identifier;

	private UDN(String identifier) {
		this.identifier = identifier;
	}

	/** Reads "uuid:identifier", or a bare identifier. */
	public static UDN valueOf(String s) {
		return new UDN(s.startsWith("uuid:") ? s.substring(5) : s);
	}

	/** A UUID from the salt and the hardware addresses (no name lookup), so it stays the same on this system. */
	public static UDN uniqueSystemIdentifier(String salt) {
		StringBuilder system = new StringBuilder(salt);
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				system.append(Arrays.toString(ni.getHardwareAddress()));
		} catch (Exception e) {
			// what could be read is used
		}
		return new UDN(UUID.nameUUIDFromBytes(system.toString().getBytes(StandardCharsets.UTF_8)).toString());
	}

	@Override
	public String toString() {
		return "uuid:" + identifier;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UDN && ((UDN) o).identifier.equals(identifier);
	}

	@Override
	public int hashCode() {
		return identifier.hashCode();
	}
}

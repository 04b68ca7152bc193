// A small replacement for Cling's (org.teleal.cling) Service, written for this project.
package org.teleal.cling.model.meta;

public abstract class Service {
	Device device;

	public Device getDevice() {
		return device;
	}
}

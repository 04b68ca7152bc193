// A small replacement for Cling's (org.teleal.cling) ManufacturerDetails, written for this project.
package org.teleal.cling.model.meta;

public class ManufacturerDetails {
	final String manufacturer;

	public ManufacturerDetails(String manufacturer) {
		this.manufacturer = manufacturer;
	}
}

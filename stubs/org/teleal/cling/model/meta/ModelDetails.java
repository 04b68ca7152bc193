// A small replacement for Cling's (org.teleal.cling) ModelDetails, written for this project.
package org.teleal.cling.model.meta;

public class ModelDetails {
	final String name, description, number;

	public ModelDetails(String name, String description, String number) {
		this.name = name;
		this.description = description;
		this.number = number;
	}
}

// A small replacement for Cling's (org.teleal.cling) DIDLObject, written for this project.
package org.teleal.cling.support.model;

public abstract class DIDLObject {
	private String id, title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

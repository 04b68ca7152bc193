// A small replacement for Cling's (org.teleal.cling) LocalService, written for this project.
package org.teleal.cling.model.meta;

import org.teleal.cling.model.DefaultServiceManager;

public class LocalService<T> extends Service {
	private DefaultServiceManager<T> manager;

	public void setManager(DefaultServiceManager<T> manager) {
		this.manager = manager;
	}
}

// A small replacement for Cling's (org.teleal.cling) DefaultServiceManager, written for this project.
package org.teleal.cling.model;

import org.teleal.cling.model.meta.LocalService;

/** Manages a service's implementation; nothing invokes the project's service, so no instance is ever made. */
public class DefaultServiceManager<T> {
	public DefaultServiceManager(LocalService<T> service, Class<T> serviceClass) {
	}
}

// A small replacement for Cling's (org.teleal.cling) AnnotationLocalServiceBinder, written for this project.
package org.teleal.cling.binding.annotations;

import org.teleal.cling.model.meta.LocalService;

/** Binds a service class; the project's service has no annotated actions, so there are none to read. */
public class AnnotationLocalServiceBinder {
	public <T> LocalService<T> read(Class<T> serviceClass) {
		return new LocalService<T>();
	}
}

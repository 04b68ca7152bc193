// A small replacement for Cling's (org.teleal.cling) AndroidUpnpService, written for this project.
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/** What AndroidUpnpServiceImpl's binder gives its clients. */
public interface AndroidUpnpService {
	Registry getRegistry();

	ControlPoint getControlPoint();
}

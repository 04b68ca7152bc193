// A small replacement for Cling's (org.teleal.cling) UpnpService, written for this project.
package org.teleal.cling;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public interface UpnpService {
	Registry getRegistry();

	ControlPoint getControlPoint();

	Router getRouter();

	/** Says byebye for the local devices and stops all network work. */
	void shutdown();
}

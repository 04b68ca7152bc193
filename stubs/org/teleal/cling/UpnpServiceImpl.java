// A small replacement for Cling's (org.teleal.cling) UpnpServiceImpl, written for this project; no android.* class.
package org.teleal.cling;

import java.net.InetAddress;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public class UpnpServiceImpl implements UpnpService {
	private final Registry registry = new Registry(this);
	private final ControlPoint controlPoint = new ControlPoint(this);
	private final Router router;

	/** Starts UPnP on the network interface holding interfaceAddress; with no such interface nothing is sent. */
	public UpnpServiceImpl(InetAddress interfaceAddress) {
		router = createRouter(interfaceAddress);
		router.enable();
	}

	protected Router createRouter(InetAddress interfaceAddress) {
		return new Router(interfaceAddress, registry);
	}

	public Registry getRegistry() {
		return registry;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	public Router getRouter() {
		return router;
	}

	public void shutdown() {
		router.shutdown();
	}
}

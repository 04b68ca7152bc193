// A small replacement for Cling's (org.teleal.cling) ControlPoint, written for this project.
package org.teleal.cling.controlpoint;

import org.teleal.cling.UpnpService;

public class ControlPoint {
	private final UpnpService upnpService;

	public ControlPoint(UpnpService upnpService) {
		this.upnpService = upnpService;
	}

	/** Multicasts an SSDP M-SEARCH for all devices; the answering ones reach the registry. */
	public void search() {
		upnpService.getRouter().search();
	}
}

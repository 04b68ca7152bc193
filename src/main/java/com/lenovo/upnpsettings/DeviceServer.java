/*
 * Builds the local UPnP device this app announces, with one ContentDirectoryService whose actions
 * and state Cling reads from its annotations. The constructor assembles the type, details and
 * service in order, and LocalDevice construction can throw ValidationException. getAddress reports
 * the local address with a fixed port.
 */
package com.lenovo.upnpsettings;

import android.os.Build;

import java.net.InetAddress;

import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDN;

public class DeviceServer {
	
	private static final String LOGTAG = "Lenovo DeviceServer";
	private LocalDevice localDevice;	
	private InetAddress localAddress;
	
	private static final int version = 1;	
	private static final String deviceType = "LnvConnectDevice";
	/**
	 * One id per instance, made from a fixed string by UDN.uniqueSystemIdentifier.
	 */
	private UDN udn = UDN.uniqueSystemIdentifier("HomeAutomation");
	/**
	 * Used only in getAddress, not given to the device itself.
	 */
	private static final int port = 13636;
	
	public DeviceServer(InetAddress localAddress) throws ValidationException{
		DeviceType type = new DeviceType("microsoft-com", deviceType, version);		
		
		DeviceDetails details = new DeviceDetails(
				Build.MODEL,
				new ManufacturerDetails("Lenovo"),
				new ModelDetails(
                        "LnvCon1.0",
                        "Lenovo LnvCon1.0",
                        "1-00-00"
				)
		);
		
		LocalService<ContentDirectoryService> service = new AnnotationLocalServiceBinder()
				.read(ContentDirectoryService.class);
		// Without a manager the bound service has no instance to run its actions on.
		service.setManager(new DefaultServiceManager<ContentDirectoryService>(service, ContentDirectoryService.class));
		
		
		localDevice=new LocalDevice(new DeviceIdentity(udn), type, details, service);
		this.localAddress=localAddress;
	}
	public LocalDevice getDevice() {
		return localDevice;
	}
	
	public String getAddress(){
		return new StringBuilder(localAddress.getHostAddress()).append(":").append(port).toString();
		
	}
}

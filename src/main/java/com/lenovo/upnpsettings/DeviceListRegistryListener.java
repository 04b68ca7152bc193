/*
 * Tracks UPnP devices as LnvPeerInformation entries in a list it is given. Remote devices are
 * added only if their display string matches one exact value. Local devices are always added. Any
 * removed device is taken out. Each list change is posted to the UI thread of the Activity passed
 * as context.
 */
package com.lenovo.upnpsettings;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import lenovo.connect.LnvPeerInformation;
import lenovo.connect.LnvPortType;

import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class DeviceListRegistryListener extends DefaultRegistryListener {

	private final String TAG = "DeviceListRegistryListener";
	private ArrayList<LnvPeerInformation> deviceList;
	private Context context;
	private LnvPortType portType;

	/**
	 * Leaves context and list null, so the registry callbacks would fail if this instance were
	 * registered.
	 */
	public DeviceListRegistryListener() {
	}

	public DeviceListRegistryListener(Context context,
			ArrayList<LnvPeerInformation> deviceList) {
		this.context = context;
		this.deviceList = deviceList;
		portType = LnvPortType.LnvDiscoveryApp_Reserved;
	}

	@Override
	public void remoteDeviceDiscoveryStarted(Registry registry,
			RemoteDevice device) {
	}

	@Override
	public void remoteDeviceDiscoveryFailed(Registry registry,
			RemoteDevice device, Exception ex) {
		
	}

	@Override
	public void remoteDeviceAdded(Registry registry, final RemoteDevice device) {
		// Only remote devices with this exact display string are kept; the same model name and
		// number are set in DeviceServer.
		if(device.getDisplayString().equals("Lenovo LnvCon1.0 1-00-00")){
			final LnvPeerInformation di = new LnvPeerInformation(device, device.getDetails().getFriendlyName(),
					device.getDisplayString(), "(REMOTE) "
							+ device.getType().getDisplayString());
			deviceAdded(di, device);
		}
	}

	@Override
	public void remoteDeviceRemoved(Registry registry, final RemoteDevice device) {

		// Removal is not filtered, and ArrayList.remove drops an entry only if this new object
		// equals it under LnvPeerInformation's equals.
		final LnvPeerInformation di = new LnvPeerInformation(device,
				device.getDisplayString());
		deviceRemoved(di);
	}

	@Override
	public void localDeviceAdded(Registry registry, LocalDevice device) {
		final LnvPeerInformation di = new LnvPeerInformation(device,device.getDetails().getFriendlyName(),					
				device.getDisplayString(), "(REMOTE) "
						+ device.getType().getDisplayString());
		
		// No RemoteDevice is passed for local devices, so getDetails gets null when asking for the
		// IP.
		deviceAdded(di, null);
	}

	@Override
	public void localDeviceRemoved(Registry registry, LocalDevice device) {

		final LnvPeerInformation di = new LnvPeerInformation(device,
				device.getDisplayString());
		deviceRemoved(di);
	}

	public void deviceAdded(final LnvPeerInformation di,
			final RemoteDevice device) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				getDetails(di, device);
				deviceList.add(di);
			}
		});
	}

	public void deviceRemoved(final LnvPeerInformation di) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				getDetails(di, null);
				deviceList.remove(di);
			}
		});
	}

	private String getDetails(LnvPeerInformation di, RemoteDevice device) {
		// Builds a multi-line summary such as "Name = x" followed by IP, PORT, UID and PlatInfo
		// lines.
		String deviceDetails = "";

		deviceDetails += "Name = " + di.getName();
		deviceDetails += "\nIP = " + di.getIPAddress(device);
		deviceDetails += "\nPORT = " + di.getTCPPort();
		deviceDetails += "\nUID = " + di.getUID();
		deviceDetails += "\nPlatInfo = " + di.getPlatInformation();

		return deviceDetails;
	}

	public ArrayList<LnvPeerInformation> getDeviceList() {
		return deviceList;
	}

}

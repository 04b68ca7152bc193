// A small replacement for Cling's (org.teleal.cling) Registry, written for this project.
package org.teleal.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.UpnpService;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

/** The local devices this service advertises and the remote ones that answered, each once per UDN. */
public class Registry {
	private final UpnpService upnpService;
	private final List<DefaultRegistryListener> listeners = new CopyOnWriteArrayList<DefaultRegistryListener>();
	private final Map<UDN, LocalDevice> localDevices = new ConcurrentHashMap<UDN, LocalDevice>();
	/** A null value marks a UDN whose description is being fetched. */
	private final Map<UDN, RemoteDevice> remoteDevices = new HashMap<UDN, RemoteDevice>();
	/** Remote devices' callbacks arrive in order on this thread, never on the caller's. */
	private final ExecutorService notifier = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "registry-listeners");
		t.setDaemon(true);
		return t;
	});

	public Registry(UpnpService upnpService) {
		this.upnpService = upnpService;
	}

	/** Announces the device and answers searches for it from now on. */
	public void addDevice(LocalDevice device) {
		localDevices.put(device.getIdentity().getUdn(), device);
		upnpService.getRouter().advertise(device);
		for (DefaultRegistryListener l : listeners)
			l.localDeviceAdded(this, device);
	}

	public void addListener(DefaultRegistryListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DefaultRegistryListener listener) {
		listeners.remove(listener);
	}

	public void removeAllRemoteDevices() {
		List<RemoteDevice> removed;
		synchronized (remoteDevices) {
			removed = new ArrayList<RemoteDevice>(remoteDevices.values());
			remoteDevices.clear();
		}
		for (RemoteDevice d : removed)
			if (d != null)
				notifyRemoved(d);
	}

	public Collection<LocalDevice> getLocalDevices() {
		return localDevices.values();
	}

	/** Marks udn as being fetched; false when it is a local device or already known or being fetched. */
	public boolean claim(UDN udn) {
		synchronized (remoteDevices) {
			if (localDevices.containsKey(udn) || remoteDevices.containsKey(udn))
				return false;
			remoteDevices.put(udn, null);
			return true;
		}
	}

	public void addRemoteDevice(RemoteDevice device) {
		synchronized (remoteDevices) {
			if (remoteDevices.get(device.getIdentity().getUdn()) != null)
				return;
			remoteDevices.put(device.getIdentity().getUdn(), device);
		}
		notifier.execute(() -> {
			for (DefaultRegistryListener l : listeners)
				l.remoteDeviceAdded(this, device);
		});
	}

	/** Forgets udn; listeners hear of it only when its device was known. */
	public void removeRemoteDevice(UDN udn) {
		RemoteDevice device;
		synchronized (remoteDevices) {
			device = remoteDevices.remove(udn);
		}
		if (device != null)
			notifyRemoved(device);
	}

	private void notifyRemoved(RemoteDevice device) {
		notifier.execute(() -> {
			for (DefaultRegistryListener l : listeners)
				l.remoteDeviceRemoved(this, device);
		});
	}
}

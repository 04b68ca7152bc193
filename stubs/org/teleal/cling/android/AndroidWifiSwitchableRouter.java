// A small replacement for Cling's (org.teleal.cling) AndroidWifiSwitchableRouter, written for this project.
package org.teleal.cling.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.InetAddress;

import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

public class AndroidWifiSwitchableRouter extends Router {
	/** On each connectivity change the router closes and reopens on the interface now holding the address, if any. */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isInitialStickyBroadcast()) {
				disable();
				enable();
			}
		}
	};

	public AndroidWifiSwitchableRouter(InetAddress address, Registry registry) {
		super(address, registry);
	}

	public BroadcastReceiver getBroadcastReceiver() {
		return receiver;
	}
}

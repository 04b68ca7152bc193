/*
 * Finds peers over UPnP and accepts one incoming peer connection over TCP. Discovery runs through
 * the Cling UPnP service: once serviceConnection is bound, the finder registers a local device
 * server, hooks up the registry listener and searches, and FindLnvPeersAsync repeats the search.
 * The listener keeps the peer list that GetLnvPeersListAsync returns. Incoming connections go
 * through a ConnectFactory that listens on the QuickCast port. setLocalIpAddress should run before
 * the service connects and before ConnectLnvPeerAsync, since both the device server and the
 * listening socket are built from localIpAddress. The Allow and Supported flags are static, so
 * every instance shares them.
 */
package lenovo.connect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.lenovo.connect.ConnectFactory;
import com.lenovo.upnpsettings.DeviceListRegistryListener;
import com.lenovo.upnpsettings.DeviceServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.android.AndroidUpnpService;

public class LnvPeerFinder {

	private final String TAG = "LnvPeerFinder";

	/**
	 * Class-wide; the private setters below are the only writers.
	 */
	private static int SupportedPeerDiscoveryTypes;
	private static int SupportedPeerDevicesTypes;
	private static boolean AllowLnvDiscoveryUPNP;
	private static boolean AllowLnvDiscoveryUDP = false;
	private static boolean AllowLnvDiscoveryMDNS = false;
	private static boolean AllowLnvDiscoveryAuto = false;
	private static boolean AllowLnvDiscoveryNone = false;
	private static boolean AllowLnvDeviceWiFiDirect = false;
	private static boolean AllowLnvDeviceNFC = false;
	private static boolean AllowLnvDeviceSoftAP = false;

	/**
	 * Callback shape for a peer asking to connect; LnvPeerConnectionRequested implements it with a
	 * method that does nothing.
	 */
	public static interface PeerConnectionRequested {
		public void LnvConnectionRequested(Object sender,
				LnvPeerConnectionRequestedEventArgs e);
	}

	public static class LnvPeerConnectionRequested implements
			PeerConnectionRequested {
		public void LnvConnectionRequested(Object sender,
				LnvPeerConnectionRequestedEventArgs e) {

		}
	}

	/**
	 * Callback shape for discovery results; LnvFindPeersEvent implements it with an empty body.
	 */
	public static interface FindPeersEvent {
		public void LnvFindPeers(Object sender, LnvFindPeersEventArgs e);
	}

	public static class LnvFindPeersEvent implements FindPeersEvent {
		public void LnvFindPeers(Object sender, LnvFindPeersEventArgs e) {
		}
	}

	/**
	 * Set by serviceConnection or setUpnpService and cleared on disconnect; FindLnvPeersAsync does
	 * nothing while it is null.
	 */
	private AndroidUpnpService upnpService;
	/**
	 * Only the listener constructors set this; while it is null, onServiceConnected adds no
	 * listener and sends no search, and GetLnvPeersListAsync needs it set.
	 */
	private DeviceListRegistryListener deviceListRegistryListener;
	private ArrayAdapter<LnvPeerInformation> deviceListAdapter;
	private DeviceServer deviceServer;
	/** The factory whose listener ConnectLnvPeerAsync started last. */
	private volatile ConnectFactory connFactory;
	private InetAddress localIpAddress;

	// Binds the UPnP service, registers the local device server and starts a
	// search once a registry listener is set.
	public ServiceConnection serviceConnection = new ServiceConnection() {
		// After this, FindLnvPeersAsync is a no-op until the service binds again.
		public void onServiceDisconnected(ComponentName className) {
			upnpService = null;
		}

		// The local device server is created and registered only once per finder. If creating or
		// registering it throws, the error is logged and the method returns early, so no listener
		// is added and no search starts. If only addDevice throws, deviceServer is already non-null and registration is
		// not retried on reconnect.
		public void onServiceConnected(ComponentName className, IBinder service) {

			upnpService = (AndroidUpnpService) service;

			if (deviceServer == null) {
				try {
					deviceServer = new DeviceServer(localIpAddress);
					upnpService.getRegistry().addDevice(
							deviceServer.getDevice());
				} catch (Exception ex) {
					Log.e(TAG, "Device server not registered: " + ex);
					return;
				}
			}
			// Runs on every connect, not only the first, so each rebind sends a new search.
			if (deviceListRegistryListener != null) {
				upnpService.getRegistry().addListener(
						deviceListRegistryListener);
				// Search for remote UPnP devices

				upnpService.getControlPoint().search();
			}
		}
	};

	public LnvPeerFinder() {

	}

	public LnvPeerFinder(
			DeviceListRegistryListener deviceListRegistryListener,
			ArrayAdapter<LnvPeerInformation> deviceListAdapter) {
		this.deviceListRegistryListener = deviceListRegistryListener;
		this.deviceListAdapter = deviceListAdapter;
	}

	public LnvPeerFinder(
			DeviceListRegistryListener deviceListRegistryListener) {
		this.deviceListRegistryListener = deviceListRegistryListener;
	}

	/**
	 * Listens on the QuickCast port of the local address and waits, on the caller's thread, for
	 * the first peer that connects. Returns its socket, or null once CancelConnectLnvPeer stops the
	 * listener. The listener stops once a peer has come, so a later call can listen again.
	 */
	public Socket ConnectLnvPeerAsync() {
		// A call still waiting gives the port up first.
		CancelConnectLnvPeer();
		// Kept in a final local so the observer below releases this call's factory, even if a
		// later call has replaced this.connFactory.
		final ConnectFactory connFactory = new ConnectFactory();
		// Published before listening starts, so CancelConnectLnvPeer on another thread can reach
		// it while this thread is blocked in join.
		this.connFactory = connFactory;

		connFactory.lnvPeerConnectionRequestedEvent.addObserver(new Observer() {
			public void update(Observable observable, Object data) {
				connFactory.UnInitLocalSocket();
			}
		});
		connFactory.InitLocalSocket(localIpAddress, LnvPortType.LnvDiscoveryApp_QuickCast.getPortType());
		Thread listener = connFactory.StreamSocketListener_ConnectionReceived();
		listener.start();
		try {
			listener.join();
		} catch (InterruptedException e) {
			// On interrupt, the local socket is released instead of waiting further, and the
			// method falls through to return whatever socket the event holds.
			connFactory.UnInitLocalSocket();
		}

		return connFactory.lnvPeerConnectionRequestedEvent.getoSocket();
	}

	public void CancelConnectLnvPeer() {
		// Read once into a local because a concurrent ConnectLnvPeerAsync can replace the volatile
		// field between the null check and the call.
		ConnectFactory connFactory = this.connFactory;
		if (connFactory != null) {
			connFactory.UnInitLocalSocket();
		}
	}

	public void DisconnectLnvPeer(Socket socketHandle) {
		try {
			// A close failure is printed and swallowed, so callers cannot tell it happened.
			socketHandle.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void FindLnvPeersAsync() {
		if (upnpService != null) {
			// Dropping the known remote devices first means only devices that answer this search
			// reappear in the registry.
			upnpService.getRegistry().removeAllRemoteDevices();
			// Search for remote UPnP devices
			upnpService.getControlPoint().search();
		}
	}

	public void CancelFindLnvPeersAsync() {

	}

	public ArrayList<LnvPeerInformation> GetLnvPeersListAsync() {
		// Returns the listener's list as is; needs a finder built with a listener.
		return deviceListRegistryListener.getDeviceList();
	}

	/**
	 * Reports Success without starting anything; discovery begins in onServiceConnected and
	 * FindLnvPeersAsync.
	 */
	public LnvConnectError StartLnvPeerDiscovery() {
		return LnvConnectError.Success;

	}

	public LnvConnectError StopLnvPeerDiscovery() {
		return null;

	}

	public boolean isAllowLnvDiscoveryUPNP() {
		return AllowLnvDiscoveryUPNP;
	}

	/**
	 * Writes the static flag, so every LnvPeerFinder sees the change.
	 */
	public void setAllowLnvDiscoveryUPNP(boolean allowLnvDiscoveryUPNP) {
		LnvPeerFinder.AllowLnvDiscoveryUPNP = allowLnvDiscoveryUPNP;
	}

	public boolean isAllowLnvDiscoveryUDP() {
		return AllowLnvDiscoveryUDP;
	}

	public void setAllowLnvDiscoveryUDP(boolean allowLnvDiscoveryUDP) {
		LnvPeerFinder.AllowLnvDiscoveryUDP = allowLnvDiscoveryUDP;
	}

	public boolean isAllowLnvDiscoveryMDNS() {
		return AllowLnvDiscoveryMDNS;
	}

	public void setAllowLnvDiscoveryMDNS(boolean allowLnvDiscoveryMDNS) {
		LnvPeerFinder.AllowLnvDiscoveryMDNS = allowLnvDiscoveryMDNS;
	}

	public boolean isAllowLnvDiscoveryAuto() {
		return AllowLnvDiscoveryAuto;
	}

	public void setAllowLnvDiscoveryAuto(boolean allowLnvDiscoveryAuto) {
		LnvPeerFinder.AllowLnvDiscoveryAuto = allowLnvDiscoveryAuto;
	}

	public boolean isAllowLnvDiscoveryNone() {
		return AllowLnvDiscoveryNone;
	}

	public void setAllowLnvDiscoveryNone(boolean allowLnvDiscoveryNone) {
		LnvPeerFinder.AllowLnvDiscoveryNone = allowLnvDiscoveryNone;
	}

	public boolean isAllowLnvDeviceWiFiDirect() {
		return AllowLnvDeviceWiFiDirect;
	}

	public void setAllowLnvDeviceWiFiDirect(boolean allowLnvDeviceWiFiDirect) {
		AllowLnvDeviceWiFiDirect = allowLnvDeviceWiFiDirect;
	}

	public static boolean isAllowLnvDeviceNFC() {
		return AllowLnvDeviceNFC;
	}

	public static void setAllowLnvDeviceNFC(boolean allowLnvDeviceNFC) {
		AllowLnvDeviceNFC = allowLnvDeviceNFC;
	}

	public boolean isAllowLnvDeviceSoftAP() {
		return AllowLnvDeviceSoftAP;
	}

	public void setAllowLnvDeviceSoftAP(boolean allowLnvDeviceSoftAP) {
		AllowLnvDeviceSoftAP = allowLnvDeviceSoftAP;
	}

	public static int getSupportedPeerDiscoveryTypes() {
		return SupportedPeerDiscoveryTypes;
	}

	private static void setSupportedPeerDiscoveryTypes(
			int supportedPeerDiscoveryTypes) {
		LnvPeerFinder.SupportedPeerDiscoveryTypes = supportedPeerDiscoveryTypes;
	}

	public static int getSupportedPeerDevicesTypes() {
		return SupportedPeerDevicesTypes;
	}

	private static void setSupportedPeerDevicesTypes(
			int supportedPeerDevicesTypes) {
		LnvPeerFinder.SupportedPeerDevicesTypes = supportedPeerDevicesTypes;
	}

	/**
	 * A later change does not affect a device server that is already registered; only the next
	 * ConnectLnvPeerAsync picks it up.
	 */
	public void setLocalIpAddress(InetAddress localIpAddress) {
		this.localIpAddress = localIpAddress;
	}

	public AndroidUpnpService getUpnpService() {
		return upnpService;
	}

	/**
	 * A service set here bypasses onServiceConnected, so no device server is registered and no
	 * listener is added.
	 */
	public void setUpnpService(AndroidUpnpService upnpService) {
		this.upnpService = upnpService;
	}

	public InetAddress getLocalIpAddress() {
		return localIpAddress;
	}
}

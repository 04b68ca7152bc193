// A small replacement for Cling's (org.teleal.cling) Router, written for this project: SSDP on
// 239.255.255.250:1900 and device descriptions served and fetched over HTTP, on one network interface.
package org.teleal.cling.transport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;

/**
 * Cling's Router is an interface, implemented there by RouterImpl; this class does the SSDP and
 * HTTP work itself, on one address only.
 */
public class Router {
	private static final InetSocketAddress GROUP = new InetSocketAddress("239.255.255.250", 1900);

	private interface Task {
		void run() throws IOException;
	}

	private final InetAddress address;
	private final Registry registry;
	/** Runs enable, disable, announcements and searches in order, off the caller's thread. */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(Router::daemon);
	private volatile MulticastSocket multicast, unicast;
	private volatile ServerSocket http;

	public Router(InetAddress address, Registry registry) {
		this.address = address;
		this.registry = registry;
	}

	/** Opens the sockets on the interface holding the address and announces the local devices. */
	public void enable() {
		run(() -> {
			NetworkInterface ni = NetworkInterface.getByInetAddress(address);
			// Linux holds all of 127.0.0.0/8 on the loopback interface, which lists only 127.0.0.1.
			if (ni == null && address.isLoopbackAddress())
				ni = NetworkInterface.getByInetAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
			if (ni == null || unicast != null)
				return;
			try {
				http = new ServerSocket(0, 16, address);
				unicast = new MulticastSocket(new InetSocketAddress(address, 0));
				unicast.setNetworkInterface(ni);
				MulticastSocket m = new MulticastSocket(null);
				multicast = m;
				m.setReuseAddress(true);
				m.bind(GROUP);
				m.joinGroup(GROUP, ni);
			} catch (IOException e) {
				close();
				return;
			}
			MulticastSocket m = multicast, u = unicast;
			ServerSocket h = http;
			daemon(() -> receive(m)).start();
			daemon(() -> receive(u)).start();
			daemon(() -> serve(h)).start();
			for (LocalDevice d : registry.getLocalDevices())
				notify(d, "alive");
		});
	}

	/** Says byebye for the local devices and closes the sockets, which ends their threads. */
	public void disable() {
		run(this::close);
	}

	public void advertise(LocalDevice device) {
		run(() -> notify(device, "alive"));
	}

	public void search() {
		run(() -> send("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n"
				+ "ST: ssdp:all\r\n\r\n", GROUP));
	}

	/** Disables the router and waits up to three seconds for it. */
	public void shutdown() {
		disable();
		worker.shutdown();
		try {
			worker.awaitTermination(3, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void run(Task task) {
		if (!worker.isShutdown())
			worker.execute(() -> {
				try {
					task.run();
				} catch (IOException e) {
					// a message that could not be sent is lost, as UDP messages may be
				}
			});
	}

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "upnp-router");
		t.setDaemon(true);
		return t;
	}

	private void close() throws IOException {
		for (LocalDevice d : registry.getLocalDevices())
			notify(d, "byebye");
		MulticastSocket m = multicast, u = unicast;
		ServerSocket h = http;
		multicast = unicast = null;
		http = null;
		if (m != null)
			m.close();
		if (u != null)
			u.close();
		if (h != null)
			h.close();
	}

	private String headers(LocalDevice d) {
		return "USN: " + d.getIdentity().getUdn() + "\r\nLOCATION: http://" + address.getHostAddress() + ":"
				+ http.getLocalPort() + "/" + d.getIdentity().getUdn() + "\r\nCACHE-CONTROL: max-age=1800\r\n\r\n";
	}

	private void notify(LocalDevice d, String nts) throws IOException {
		if (unicast != null)
			send("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: " + d.getIdentity().getUdn() + "\r\nNTS: ssdp:"
					+ nts + "\r\n" + headers(d), GROUP);
	}

	private void send(String message, SocketAddress to) throws IOException {
		MulticastSocket u = unicast;
		byte[] b = message.getBytes(StandardCharsets.UTF_8);
		if (u != null)
			u.send(new DatagramPacket(b, b.length, to));
	}

	private void receive(MulticastSocket socket) {
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
				socket.receive(p);
				handle(p);
			} catch (Exception e) {
				// a closed socket ends the loop; a bad message is dropped
			}
		}
	}

	private void handle(DatagramPacket p) throws IOException {
		String[] lines = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\r\n");
		Map<String, String> h = new HashMap<String, String>();
		for (String line : lines) {
			int i = line.indexOf(':');
			if (i > 0)
				h.put(line.substring(0, i).trim().toUpperCase(Locale.ROOT), line.substring(i + 1).trim());
		}
		String st = h.get("ST"), usn = h.get("USN");
		if (lines[0].startsWith("M-SEARCH")) {
			for (LocalDevice d : registry.getLocalDevices())
				if ("ssdp:all".equals(st) || "upnp:rootdevice".equals(st)
						|| d.getIdentity().getUdn().toString().equals(st) || d.getType().toString().equals(st))
					send("HTTP/1.1 200 OK\r\nEXT:\r\nST: " + st + "\r\n" + headers(d), p.getSocketAddress());
		} else if (usn != null && "ssdp:byebye".equals(h.get("NTS"))) {
			registry.removeRemoteDevice(UDN.valueOf(usn.split("::")[0]));
		} else if (usn != null && h.get("LOCATION") != null) {
			UDN udn = UDN.valueOf(usn.split("::")[0]);
			URL url = new URL(h.get("LOCATION"));
			// Only a description on the host that sent the message is fetched, so requests stay on this interface.
			if (!url.getHost().equals(p.getAddress().getHostAddress()) || !registry.claim(udn))
				return;
			try {
				HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
				c.setConnectTimeout(3000);
				c.setReadTimeout(3000);
				try (InputStream in = c.getInputStream()) {
					registry.addRemoteDevice(new RemoteDevice(new DeviceIdentity(udn, url),
							new String(in.readAllBytes(), StandardCharsets.UTF_8)));
				}
			} catch (Exception e) {
				registry.removeRemoteDevice(udn);
			}
		}
	}

	private void serve(ServerSocket server) {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				s.setSoTimeout(3000);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				String path = in.readLine().split(" ")[1], line;
				while ((line = in.readLine()) != null && !line.isEmpty()) {
				}
				LocalDevice device = null;
				for (LocalDevice d : registry.getLocalDevices())
					if (path.equals("/" + d.getIdentity().getUdn()))
						device = d;
				byte[] body = device == null ? new byte[0] : device.describe().getBytes(StandardCharsets.UTF_8);
				OutputStream out = s.getOutputStream();
				out.write(((device == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
						+ "\r\nContent-Type: text/xml; charset=\"utf-8\"\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(body);
			} catch (Exception e) {
				// a closed server ends the loop; a bad request is dropped
			}
		}
	}
}

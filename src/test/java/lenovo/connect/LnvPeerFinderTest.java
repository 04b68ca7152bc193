package lenovo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LnvPeerFinderTest {
	private static final InetSocketAddress QUICKCAST = new InetSocketAddress("127.0.0.3",
			LnvPortType.LnvDiscoveryApp_QuickCast.getPortType());

	/** Whether the QuickCast port of the finder's address is free to bind. */
	private static boolean free() throws Exception {
		try (ServerSocket probe = new ServerSocket()) {
			probe.bind(QUICKCAST);
			return true;
		} catch (BindException e) {
			return false;
		}
	}

	/** Waits for a listener on that port, seen in Linux's tables of TCP sockets (a probe bind would race it). */
	private static void awaitListening() throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !listening(); Thread.sleep(20))
			assertTrue("not listening", System.currentTimeMillis() < end);
	}

	private static boolean listening() throws Exception {
		String local = String.format("0300007F:%04X ", QUICKCAST.getPort());
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" })
			if (Files.exists(Paths.get(table)))
				for (String line : Files.readAllLines(Paths.get(table)))
					if (line.contains(local) && line.contains(" 0A "))
						return true;
		return false;
	}

	@Test
	public void connectHandsOverTheConnectingPeerAndCancelStopsTheListener() throws Exception {
		LnvPeerFinder finder = new LnvPeerFinder();
		finder.setLocalIpAddress(QUICKCAST.getAddress());
		ExecutorService app = Executors.newSingleThreadExecutor();
		try {
			// The call runs on the executor because the test expects it to block until a peer
			// connects or the wait is cancelled.
			Future<Socket> call = app.submit(finder::ConnectLnvPeerAsync);
			awaitListening();
			try (Socket peer = new Socket()) {
				peer.connect(QUICKCAST, 5000);
				Socket handed = call.get(5, TimeUnit.SECONDS);
				assertEquals(peer.getLocalSocketAddress(), handed.getRemoteSocketAddress());
				// The port is free again once a connection is handed over, so the listener was
				// closed after that one accept.
				assertTrue(free());
				finder.DisconnectLnvPeer(handed);
				assertTrue(handed.isClosed());
			}

			call = app.submit(finder::ConnectLnvPeerAsync);
			awaitListening();
			finder.CancelConnectLnvPeer();
			assertNull(call.get(5, TimeUnit.SECONDS));
			assertTrue(free());
		} finally {
			// shutdownNow interrupts a call still waiting if an assertion failed first.
			app.shutdownNow();
		}
	}
}

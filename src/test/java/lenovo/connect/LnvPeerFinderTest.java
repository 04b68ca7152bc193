package lenovo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

	/** Whether a listener holds the QuickCast port of the finder's address. */
	private static boolean listening() throws Exception {
		try (ServerSocket probe = new ServerSocket()) {
			probe.bind(QUICKCAST);
			return false;
		} catch (BindException e) {
			return true;
		}
	}

	private static void awaitListening() throws Exception {
		for (long end = System.currentTimeMillis() + 5000; !listening(); Thread.sleep(20))
			assertTrue("not listening", System.currentTimeMillis() < end);
	}

	@Test
	public void connectHandsOverTheConnectingPeerAndCancelStopsTheListener() throws Exception {
		LnvPeerFinder finder = new LnvPeerFinder();
		finder.setLocalIpAddress(QUICKCAST.getAddress());
		ExecutorService app = Executors.newSingleThreadExecutor();
		try {
			Future<Socket> call = app.submit(finder::ConnectLnvPeerAsync);
			awaitListening();
			try (Socket peer = new Socket()) {
				peer.connect(QUICKCAST, 5000);
				Socket handed = call.get(5, TimeUnit.SECONDS);
				assertEquals(peer.getLocalSocketAddress(), handed.getRemoteSocketAddress());
				assertFalse(listening());
				finder.DisconnectLnvPeer(handed);
				assertTrue(handed.isClosed());
			}

			call = app.submit(finder::ConnectLnvPeerAsync);
			awaitListening();
			finder.CancelConnectLnvPeer();
			assertNull(call.get(5, TimeUnit.SECONDS));
			assertFalse(listening());
		} finally {
			app.shutdownNow();
		}
	}
}

package lenovo.connect;

import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LnvPeerFinderTest {

	@Test
	public void listenerAcceptsAPeerOnTheFindersAddressAndDisconnectClosesTheSocket() throws Exception {
		LnvPeerFinder finder = new LnvPeerFinder();
		finder.setLocalIpAddress(InetAddress.getByName("127.0.0.3"));
		finder.ConnectLnvPeerAsync();

		Socket peer = new Socket();
		peer.connect(new InetSocketAddress("127.0.0.3", LnvPortType.LnvDiscoveryApp_QuickCast.getPortType()), 5000);
		assertTrue(peer.isConnected());

		finder.DisconnectLnvPeer(peer);
		assertTrue(peer.isClosed());
	}
}

/*
 * Tests ConnectFactory on the loopback address 127.0.0.4. The first test restarts the local
 * listener on a free port and checks that a second factory which cannot bind that port ends its
 * accept thread. The second test runs IConnect for an IPSubnet peer built like a UPnP registry
 * entry against a PcStandIn. It goes through connect, disconnect, reconnect and cancel, checking
 * that each step leaves the socket in peer.SocketHandle or closes and clears it.
 */
package com.lenovo.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import lenovo.connect.LnvPeerInformation;
import lenovo.connect.LnvPeerType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.types.UDN;

import pcstandin.PcStandIn;

/** ConnectFactory's IPSubnet connection to the PC stand-in's QuickCast port on 127.0.0.4. */
@RunWith(RobolectricTestRunner.class)
public class IPSubnetConnectTest {

	@Test
	public void stoppedListenerListensAgainAndOneThatCannotBindEnds() throws Exception {
		InetAddress local = InetAddress.getByName("127.0.0.4");
		int port;
		// Binding port 0 yields a free port. This socket closes before the factory binds, so the
		// port is free for the factory to take.
		try (ServerSocket free = new ServerSocket(0, 1, local)) {
			port = free.getLocalPort();
		}
		ConnectFactory factory = new ConnectFactory();
		factory.InitLocalSocket(local, port);
		factory.StreamSocketListener_ConnectionReceived().start();
		// After UnInitLocalSocket, the same port can be bound again; a new accept loop then takes
		// the peer, and serverSocket becomes non-null within 5 s.
		factory.UnInitLocalSocket();
		factory.InitLocalSocket(local, port);
		factory.StreamSocketListener_ConnectionReceived().start();
		try (Socket peer = new Socket(local, port)) {
			for (long end = System.currentTimeMillis() + 5000; factory.serverSocket == null; Thread.sleep(20))
				assertTrue("not accepted", System.currentTimeMillis() < end);
		}

		ConnectFactory second = new ConnectFactory(); // the port is still taken
		second.InitLocalSocket(local, port);
		Thread loop = second.StreamSocketListener_ConnectionReceived();
		loop.start();
		loop.join(2000);
		// The first factory still holds the port, so the second one's loop thread must end within
		// 2 s instead of waiting for connections.
		assertFalse(loop.isAlive());
		// Releases the port the first factory held.
		factory.UnInitLocalSocket();
	}

	@Test
	public void cancelWithNoConnectThenConnectDisconnectReconnectAndCancel() throws Exception {
		PcStandIn pc = new PcStandIn().address("127.0.0.4").advertise();
		// the peer as the UPnP registry describes the stand-in
		LnvPeerInformation peer = new LnvPeerInformation(new RemoteDevice(
				new DeviceIdentity(UDN.valueOf("uuid:pc-standin"), new URL("http://127.0.0.4:8080/desc")),
				"<deviceType>urn:microsoft-com:device:LnvConnectDevice:1</deviceType><friendlyName>LENOVO-PC</friendlyName>"));
		IConnect connect = new ConnectFactory().CreateConnection(LnvPeerType.IPSubnet);
		try {
			connect.CancelConnect(peer); // with no connect under way: the next one is not cancelled
			// Connect hands back a thread that the caller starts; join gives it up to 5 s to
			// finish.
			Thread thread = connect.Connect(peer);
			thread.start();
			thread.join(5000);
			assertEquals("peer connected 127.0.0.1", pc.awaitLine("peer connected", 5000));
			// The connected socket is left in the peer's SocketHandle.
			Socket first = peer.SocketHandle;
			assertTrue(first.isConnected() && !first.isClosed());

			// DisConnect returns true, closes the socket and clears SocketHandle.
			assertTrue(connect.DisConnect(peer));
			assertTrue(first.isClosed());
			assertNull(peer.SocketHandle);

			// ReConnect gives a fresh socket on the same peer.
			thread = connect.ReConnect(peer);
			thread.start();
			thread.join(5000);
			assertEquals("peer connected 127.0.0.1", pc.awaitLine("peer connected", 5000));
			Socket second = peer.SocketHandle;
			assertTrue(second.isConnected() && !second.isClosed());

			// Cancelling after the connection is made also closes and clears the socket.
			connect.CancelConnect(peer);
			assertTrue(second.isClosed());
			assertNull(peer.SocketHandle);
		} finally {
			// Runs even when an assert fails, so the socket and the PcStandIn are always released;
			// here SocketHandle may already be null.
			connect.DisConnect(peer);
			pc.stop();
		}
	}
}

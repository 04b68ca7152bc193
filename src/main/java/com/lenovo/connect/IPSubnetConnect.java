/*
 * Opens a TCP connection to a peer on a thread the caller starts, using the peer's IP address and
 * TCP port. The socket is stored on the peer before connecting, so CancelConnect or DisConnect can
 * close it while connect is still blocked. A volatile Cancel flag tells the connect thread's
 * finally block to close the socket as well. The flag belongs to the instance, so all peers served
 * by one instance share it.
 */
package com.lenovo.connect;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import lenovo.connect.LnvPeerInformation;

import org.teleal.cling.model.meta.RemoteDevice;

public class IPSubnetConnect extends IConnect {
	private LnvPeerInformation peerInfo;
	public final String TAG="IPSubnetConnect";

	public IPSubnetConnect() {

	}

	public IPSubnetConnect(LnvPeerInformation peerInfo) {
		this.peerInfo = peerInfo;
	}

	@Override
	public Thread Connect(final LnvPeerInformation peerInfo) {
		// Each connect starts uncancelled; only a cancel from here on stops it.
		Cancel=false;
		// The thread is returned unstarted, and no socket exists until the caller starts it.
		Thread connectThread = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				
				Socket sock = null;
				RemoteDevice device  = (RemoteDevice) peerInfo.getDevice();
				Log.e(TAG + " Socket " , String.valueOf(sock));
				try
				{
					InetAddress iA = InetAddress.getByName(peerInfo.getIPAddress(device));
					int nPort =  peerInfo.getTCPPort();
					InetSocketAddress socketAddress = new InetSocketAddress(iA, nPort);
					sock = new Socket();
					// Stored before connect so another thread can close it mid-attempt;
					// Socket.close makes a blocked connect throw, which the catch below logs.
					peerInfo.setSocketHandle(sock);
					// No timeout is given, so this blocks until the connection is made or the
					// system gives up.
					sock.connect(socketAddress);
					Log.i(TAG,"Connect to peer = "+peerInfo.getName()+" ,IP = "+peerInfo.getIPAddress(device)+" ,Port = "+String.valueOf(peerInfo.getTCPPort()) );
				}
				catch(Exception e)
				{
					Log.e(TAG + " Socket " , String.valueOf(sock));
					Log.e(TAG,"Connect to peerinfo( "+peerInfo.getName()+" ) exception with msg: "+e.getLocalizedMessage());
				}
				finally 
				{
					//stop connect
					if(Cancel)
					{
						// Closes the socket if a cancel came during the attempt, then clears the
						// flag for the next connect.
						try {
							if(sock!=null)	
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						Cancel=false;

					}
				}
			}
		});
		return connectThread;
	}
	/**
	 * Volatile because the caller's thread writes it while the connect thread reads it.
	 */
	private volatile boolean Cancel=false;
	@Override
	public void CancelConnect(LnvPeerInformation peerInfo) 
	{
		RemoteDevice device = (RemoteDevice) peerInfo.getDevice();
		try
		{
			// Set before the close so the connect thread's finally block sees the cancel.
			Cancel=true;
			// a running connect thread closes its socket when it sees this flag
			if(peerInfo.SocketHandle!=null)
			{
				peerInfo.SocketHandle.close();
				peerInfo.SocketHandle=null;
			}
			Log.i(TAG,"Connect to peer = "+peerInfo.getName()+" ,IP = "+peerInfo.getIPAddress(device) );
		}
		catch(Exception e)
		{
			Log.e(TAG, "IPSubnet CancelConnect exception: " + e.getMessage());
		}
	}

	@Override
	public boolean DisConnect(LnvPeerInformation peerInfo) {
		RemoteDevice device = (RemoteDevice) peerInfo.getDevice();
		try
		{
			//stop or interrupt the socket connection
			Cancel=true;
			if(peerInfo.SocketHandle!=null)
			{
				peerInfo.SocketHandle.close();
				peerInfo.SocketHandle = null;
			}
			Log.i(TAG,"diconnect to peer = "+peerInfo.getName()+" ,IP = "+peerInfo.getIPAddress(device) );
		}

		catch(Exception e)
		{
			Log.e(TAG, "IPSubnet DisConnect exception: " + e.getMessage());
		}

		Cancel=false;
		// Returns true whether or not the close succeeded.
		return true;
	}

	@Override
	public Thread ReConnect(final LnvPeerInformation peerinfo) {
		Thread reConnectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Calls run directly, so the connect happens on this reconnect thread and the
				// thread that Connect returns is never started.
				Connect(peerinfo).run();
			}
		});
		return reConnectThread;
	}

}

package com.lenovo.connect;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Observable;
import java.util.Observer;

import lenovo.connect.LnvPeerConnectionRequestedEvent;
import lenovo.connect.LnvPeerConnectionRequestedEventArgs;
import lenovo.connect.LnvPeerType;

/**
 * Hands out connection objects and runs the TCP listener that accepts incoming peer connections.
 */
public class ConnectFactory extends Observable{
	/**
	 * Static, so every factory in the process hands out the same IPSubnetConnect and shares its
	 * cancel state.
	 */
	private static IConnect IpSubnetConnect = null;
	private boolean _IsReadyToConnect = false;
	private ServerSocket _connectListener ;
	private volatile boolean _bSocketListenStatus = false;
	private volatile Thread _listenThread;
	public Socket serverSocket;
	private final String TAG = ConnectFactory.class.getSimpleName();
	public LnvPeerConnectionRequestedEvent lnvPeerConnectionRequestedEvent;
	 LnvPeerConnectionRequestedEventArgs args ;
	 private Context context;

	public ConnectFactory() {
		lnvPeerConnectionRequestedEvent = new LnvPeerConnectionRequestedEvent();
		args = new LnvPeerConnectionRequestedEventArgs();

	}

	public ConnectFactory(Context context) {
		lnvPeerConnectionRequestedEvent = new LnvPeerConnectionRequestedEvent();
		args = new LnvPeerConnectionRequestedEventArgs();
		this.context = context;

	}

	/**
	 * Returns null for any peer type other than IPSubnet.
	 */
	public IConnect CreateConnection(LnvPeerType networkType) {
		IConnect result = null;

		switch (networkType) {
		case IPSubnet:
			if (IpSubnetConnect == null) {
				IpSubnetConnect = new IPSubnetConnect();
			}
			result = IpSubnetConnect;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Stops the listening loop: the listener is closed, so a blocked accept fails, and waits for
	 * the loop to end; only then is the port free again.
	 */
	public void UnInitLocalSocket() {
		// True means stop; the loop checks it between accepts.
		this._bSocketListenStatus = true;
		this._IsReadyToConnect = false;
		ServerSocket listener = _connectListener;
		try {
			if (listener != null) {
				listener.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "UnInit local Socket exception: " + e.getMessage());
		}
		Thread loop = _listenThread;
		if (loop != null && loop != Thread.currentThread()) {
			try {
				loop.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void InitLocalSocket(InetAddress Address, int nPortNumber) {
		// A new listener listens until UnInitLocalSocket, also after an earlier one was stopped.
		this._bSocketListenStatus = false;
		try {

			// An earlier listener is closed first so this factory can bind the port again.
			if (_connectListener != null) {

				_connectListener.close();
				_connectListener = null;

			}

			InetSocketAddress socketAddress = new InetSocketAddress(Address, nPortNumber);

			_connectListener = new ServerSocket();
			Log.e(TAG, "SOCKET ADDRESS = " + socketAddress);
			// Allows a backlog of 25 pending connections.
			_connectListener.bind(socketAddress, 25);

			Log.e(TAG, "Server Socket: " + _connectListener);
		} catch (Exception e) {
			// Failures are only logged; the listener may then be unbound or null.
			Log.e(TAG, "Init local Socket exception: " + e.getMessage());
		}
	}

	public Thread StreamSocketListener_ConnectionReceived() {

		Thread connectThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.e(TAG, "SERVER RUNNING");
				while (_bSocketListenStatus == false) {
					try {
						final Socket ClientSocket = _connectListener.accept();
						Log.e(TAG, "_connectListener = " + _connectListener);
						Log.e(TAG, "Server Socket = " + ClientSocket);
						// context is notified only when it implements Observer (a factory built
						// without one still hands the peer to the event's other observers).
						lnvPeerConnectionRequestedEvent.addObserver(args);
						if (context instanceof Observer) {
							lnvPeerConnectionRequestedEvent.addObserver((Observer) context);
						}

						lnvPeerConnectionRequestedEvent.setoSocket(ClientSocket);
						lnvPeerConnectionRequestedEvent.peerType = LnvPeerType.IPSubnet;
						Log.e(TAG, "CONNECTION ACCEPTED");
						// Only the latest accepted socket is kept; earlier ones are replaced.
						serverSocket = ClientSocket;

					} catch (Exception e) {
						Log.e(TAG, "SOCKET exception " + e.getMessage());
						// A listener that failed to bind, or none, can never accept: the loop ends
						// instead of spinning.
						if (_connectListener == null || !_connectListener.isBound()) {
							break;
						}
					}
				}

				// Reached only after UnInitLocalSocket, which has closed the listener; it is
				// cleared here.
				if (_bSocketListenStatus == true && _connectListener != null) {

					try {

						_connectListener.close();
						_connectListener = null;

					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		});
		_listenThread = connectThread;
		return connectThread;
	}

	public ServerSocket get_connectListener() {
		return _connectListener;
	}

	public void set_connectListener(ServerSocket _connectListener) {
		this._connectListener = _connectListener;
	}

}

/*
 * Records an incoming peer's socket and notifies observers with it as soon as it is set, calling
 * setChanged first so notifyObservers fires.
 */
package lenovo.connect;

import java.net.Socket;
import java.util.Observable;

public class LnvPeerConnectionRequestedEvent extends Observable {
	private final String TAG = "LnvPeerConnectionRequestedEvent";
	private Socket oSocket;
	public LnvPeerType peerType;
	public boolean isCredible;

	public LnvPeerConnectionRequestedEvent() {
	}

	public Socket getoSocket() {
		return oSocket;
	}

	public void setoSocket(Socket mSocket) {
		this.oSocket = mSocket;

		setChanged();

		notifyObservers(mSocket);
	}
}

/*
 * Observer that logs each notification and keeps the last Socket it receives; data that is not a
 * Socket is logged but leaves oSocket unchanged.
 */
package lenovo.connect;

import android.util.Log;

import java.net.Socket;
import java.util.Observable;
import java.util.Observer;

public class LnvPeerConnectionRequestedEventArgs implements Observer {
	private final String TAG = "LnvPeerConnectionRequestedEventArgs";
	public Socket oSocket;

	@Override
	public void update(Observable observable, Object data) {
		Log.w(TAG, "Server Socket = " + data);
		if (data instanceof Socket) {
			this.oSocket = (Socket) data;
		}
	}

}

package com.lenovo.quickcontrol.socketclient;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.utils.Constants;

import java.io.IOException;
import java.net.Socket;

/**
 * Runs while the connected screen is open over Wi-Fi. Every Constants.KEEP_ALIVE_INTERVAL ms it
 * asks the PC for its foreground window and checks that the PC still holds the TCP link.
 */
public class KeepAliveService extends Service {
	/**
	 * Set when the PC has closed the link; wificonnectivity reads and clears it.
	 */
	public static boolean isdisconnected = false;
	/**
	 * Set once the disconnect notification is posted; SelectPcActivity clears it.
	 */
	public static boolean isNotified = false;
	public static int mId = 1;
	volatile boolean isRunning;
	Thread keepAliveThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		keepAliveThread = new Thread() {
			@Override
			public void run() {
				while (isRunning) {
					try {
						// read each round, so a new interval from Settings applies at once
						Thread.sleep(Constants.KEEP_ALIVE_INTERVAL);
					} catch (InterruptedException e) {
						return;
					}
					Socket socket = TCPClient.clientSocket;
					// no socket, or one the app closed itself (Disconnect, Wi-Fi off)
					if (socket == null || socket.isClosed())
						continue;
					TCPClient.ForegroundWindow();
					try {
						// TCPClient's threads read the replies, so the link is checked by a
						// write: the PC drops an urgent byte, and once it has closed the link
						// the write fails.
						socket.sendUrgentData(0xFF);
					} catch (IOException e) {
						if (!socket.isClosed())
							linkClosed();
					}
				}
			}
		};
		keepAliveThread.start();
	}

	void linkClosed() {
		isdisconnected = true;
		if (!isNotified) {
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.strNotificTitle))
					.setContentText(getString(R.string.SERVER_DISCONNECT)).build();
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(mId,
					notification);
			isNotified = true;
		}
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		keepAliveThread.interrupt();
		super.onDestroy();
	}
}

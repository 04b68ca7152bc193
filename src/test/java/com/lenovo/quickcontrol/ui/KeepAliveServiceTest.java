package com.lenovo.quickcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.socketclient.KeepAliveService;
import com.lenovo.quickcontrol.socketclient.TCPClient;
import com.lenovo.quickcontrol.utils.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest extends PcLinkBase {
	ServiceController<KeepAliveService> service;

	/** Connects over Wi-Fi and runs the service TabActivity starts, checking every 100 ms. */
	TabActivity connectAndKeepAlive() throws Exception {
		TabActivity tab = connectWifi();
		// The interval is set before the service is created, so the first rounds already run every
		// 100 ms.
		Constants.KEEP_ALIVE_INTERVAL = 100;
		// Building from the intent TabActivity started gives the service the same extras it would
		// get in the app.
		service = Robolectric.buildService(KeepAliveService.class, shadowOf(tab).getNextStartedService()).create();
		return tab;
	}

	@After
	public void stopService() {
		// The service is null when a test failed before building it.
		if (service != null)
			service.destroy();
	}

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) screen.get().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void controlsFollowFrontWindowAndDroppedLinkNotifiesOnce() throws Exception {
		TabActivity tab = connectAndKeepAlive();
		View media = tab.findViewById(R.id.vdoControlLayout), slides = tab.findViewById(R.id.slideControlLayout);
		assertEquals(View.VISIBLE, media.getVisibility());
		pc.setFront(0x2003); // an Adobe slideshow
		// All three conditions are polled together, because the layouts and IsAdobe change on a
		// later keep-alive round and not at once.
		waitUntil(() -> slides.getVisibility() == View.VISIBLE && media.getVisibility() != View.VISIBLE && TCPClient.IsAdobe);
		click(R.id.img_slide_play);
		await("key ctrl+L");
		pc.setFront(0x2001);
		waitUntil(() -> media.getVisibility() == View.VISIBLE && slides.getVisibility() != View.VISIBLE);

		pc.closeClients();
		waitUntil(() -> KeepAliveService.isdisconnected && notifications().size() == 1);
		Thread.sleep(300); // more rounds find the link closed
		// The count is still one: more rounds on a closed link must not post a second
		// notification.
		assertEquals(1, notifications().size());
		Notification n = notifications().getNotification(KeepAliveService.mId);
		assertEquals(tab.getString(R.string.strNotificTitle), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(tab.getString(R.string.SERVER_DISCONNECT), n.extras.getString(Notification.EXTRA_TEXT));
		// Destroying the PC list screen must cancel the notification.
		pcList.destroy();
		assertEquals(0, notifications().size());
	}

	@Test
	public void linkTheAppClosedItselfIsNoDrop() throws Exception {
		connectAndKeepAlive();
		TCPClient.clientSocket.close(); // as Wi-Fi off does before the socket is cleared
		// 400 ms is four check intervals of 100 ms, which is enough rounds to report a drop if one
		// were seen.
		Thread.sleep(400);
		assertFalse(KeepAliveService.isdisconnected);
		assertEquals(0, notifications().size());
	}
}

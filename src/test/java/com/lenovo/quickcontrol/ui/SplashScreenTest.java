/*
 * Checks that the splash screen shows the major.minor version and then starts BluetoothScreen and
 * finishes. It also checks that its delayed start is cancelled when the screen is paused and
 * rescheduled exactly once when it resumes.
 */
package com.lenovo.quickcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/** Job 1: "Version" with major.minor of versionName 1.0.0, then BluetoothScreen. */
	@Test
	public void showsVersionThenOpensBluetoothScreen() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
		Intent next = BtHost.await(() -> shadowOf(splash).getNextStartedActivity(), 5000);
		assertEquals(BluetoothScreen.class.getName(), next.getComponent().getClassName());
		// The splash must finish itself once it has started the next screen.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingTheSplashStopsItsWaitAndReturningStartsItOnce() throws Exception {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();
		// Pausing within the splash time cancels the pending start. Even half a second after the
		// time would have run out, nothing has been started.
		controller.pause();
		Thread.sleep(Constants.SPLASHTIME + 500);
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Resuming schedules the start again.
		controller.resume();
		assertNotNull(BtHost.await(() -> shadowOf(splash).getNextStartedActivity(), 5000));
		// Half a second later no second start must appear, so resuming schedules the start only
		// once.
		Thread.sleep(500);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}

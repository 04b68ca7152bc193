package com.lenovo.quickcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	/** Job 1: "Version" with major.minor of versionName 1.0.0, then BluetoothScreen. */
	@Test
	public void showsVersionThenOpensBluetoothScreen() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.txtVersion)).getText().toString());
		Intent next = BtHost.await(() -> shadowOf(splash).getNextStartedActivity(), 5000);
		assertEquals(BluetoothScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}

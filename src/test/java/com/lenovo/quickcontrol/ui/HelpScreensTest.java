/*
 * Follows the help links. setUp builds the Bluetooth screen with Bluetooth on and nothing paired.
 * follow checks that the next started intent targets the expected class, then builds that
 * activity, so a test can step from one screen to the next.
 */
package com.lenovo.quickcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the help screens reached from the Bluetooth screen and the QR help. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

	private BluetoothScreen screen;

	@Before
	public void setUp() {
		shadowOf(BtHost.adapter(true)).setBondedDevices(Collections.emptySet());
		screen = Robolectric.buildActivity(BluetoothScreen.class).setup().get();
	}

	/**
	 * If nothing was started, this fails with a NullPointerException instead of an assertion.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	@Test
	public void showMeHowButtonOpensBluetoothSettings() {
		screen.findViewById(R.id.lblShowMeHw).performClick();
		ShowMeHow help = follow(screen, ShowMeHow.class);

		help.findViewById(R.id.btnBTUtility).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(help).getNextStartedActivity().getAction());
	}

	@Test
	public void moreInfoLinkOpensMoreInfo() {
		TextView label = (TextView) screen.findViewById(R.id.lblMoreinfo);
		Spanned text = (Spanned) label.getText();
		// The link is found as a ClickableSpan, and only the first span is used; the text it
		// covers must equal the More Info string.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(screen.getString(R.string.strMoreInfo),
				text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

		// Calling onClick directly skips the label's touch handling.
		links[0].onClick(label);
		follow(screen, MoreInfo.class);
	}

	@Test
	public void showMeHowQrLinkOpensMoreInfo() {
		ShowMeHowQR qrHelp = Robolectric.buildActivity(ShowMeHowQR.class).setup().get();

		// On the QR help screen, this label leads to MoreInfo.
		qrHelp.findViewById(R.id.lblShowMeHow).performClick();
		follow(qrHelp, MoreInfo.class);
	}
}

/*
 * Switches the tabbed screen to tab index 3 and checks that the Bluetooth trademark text carries
 * exactly one ImageSpan, spanning from the first '[' through the first ']'.
 */
package com.lenovo.quickcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the About tab shows the Bluetooth mark as an image inside its text. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsBluetoothMarkAsImage() {
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		tabs.getActionBar().setSelectedNavigationItem(3);
		// Idling the main looper runs whatever the tab switch posted, so the tab's views exist
		// before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();

		Spanned text = (Spanned) ((TextView) tabs.findViewById(R.id.txtBluetoothTrademark)).getText();
		ImageSpan[] marks = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, marks.length);
		String plain = text.toString();
		assertEquals(plain.indexOf('['), text.getSpanStart(marks[0]));
		// The span end is exclusive, so the +1 puts the closing bracket inside the span: for
		// "a[b]c" the span runs from 1 to 4.
		assertEquals(plain.indexOf(']') + 1, text.getSpanEnd(marks[0]));
	}
}

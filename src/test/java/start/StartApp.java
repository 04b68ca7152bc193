package start;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;


import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test (its name keeps it out of the test run): starts the
 * activity named by -Dstart (the launcher by default) under Robolectric, follows the activities it
 * starts (waiting a few seconds of real time for each), and prints each activity with the texts and
 * menu items it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Class<?> cls = Class.forName(System.getProperty("start", "com.lenovo.quickcontrol.ui.SplashScreen"));
		Intent next = new Intent();
		for (int step = 0; step < 5 && cls != null; step++) {
			Activity activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
			ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
			System.out.println("== on screen: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView());
			Menu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++)
				System.out.println("  menu: " + menu.getItem(i).getTitle());
			// waits a few seconds of real time for what the activity starts from its own threads
			next = null;
			for (long end = System.currentTimeMillis() + 4000; next == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
				ShadowLooper.idleMainLooper();
				next = shadowOf(activity).getNextStartedActivity();
			}
			cls = next == null || next.getComponent() == null ? null : Class.forName(next.getComponent().getClassName());
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}

// A small replacement for Cling's (org.teleal.cling) ModelUtil, written for this project.
package org.teleal.cling.model;

import android.os.Build;

public class ModelUtil {
	/** True on the Android emulator, whose virtual boards are named goldfish and ranchu. */
	public static final boolean ANDROID_EMULATOR = "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
}

/*
 * Reads the OS release, brand, device and model names from android.os.Build and round-trips them
 * through newline-separated text. Each getter caches its Build value in a public field, and
 * toString writes only the cached fields, so the getters must run first; Language is never filled
 * from the device.
 */
package lenovo.connect;

import android.os.Build;

public class PlatformInformation {
	public String OSVersion;
	public String BrandType;
	public String DeviceType;
	public String Language;
	public String HostName;

	public String getOSVersion() {
		OSVersion = Build.VERSION.RELEASE;
		return OSVersion;
	}

	public String getBrandType() {
		BrandType = Build.BRAND;
		return BrandType;
	}

	public String getDeviceType() {
		DeviceType = Build.DEVICE;
		return DeviceType;
	}

	public String getLanguage() {

		return Language;

	}

	public String getHostName() {
		HostName = Build.MODEL;
		return HostName;
	}

	/** Stands for a null field in the text form. */
	private static final String NULL_FIELD = "\0";

	/**
	 * The fields as text, each ended by a newline and a null field written as NULL_FIELD; Parse
	 * restores them.
	 */
	@Override
	public String toString() {
		StringBuilder oText = new StringBuilder();
		for (String strField : new String[] { OSVersion, BrandType, DeviceType, Language, HostName }) {
			// A field must not contain a newline, or Parse would split it and shift every later
			// field.
			oText.append(strField == null ? NULL_FIELD : strField).append('\n');
		}
		return oText.toString();
	}

	public static PlatformInformation Parse(String strText) {
		// The -1 limit keeps trailing empty strings; text from toString splits into six parts, and
		// the sixth, empty after the final newline, is ignored, while fewer than five parts
		// throws.
		String[] arrField = strText.split("\n", -1);
		for (int i = 0; i < arrField.length; i++) {
			if (arrField[i].equals(NULL_FIELD)) {
				arrField[i] = null;
			}
		}
		PlatformInformation oPlatformInformation = new PlatformInformation();
		oPlatformInformation.OSVersion = arrField[0];
		oPlatformInformation.BrandType = arrField[1];
		oPlatformInformation.DeviceType = arrField[2];
		oPlatformInformation.Language = arrField[3];
		oPlatformInformation.HostName = arrField[4];
		return oPlatformInformation;
	}
}

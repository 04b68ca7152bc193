/*
 * Checks that a DeviceInformation built from faked Wi-Fi details and given WPS values comes back
 * equal, by toString and MAC address, after being written to a Parcel and read through CREATOR.
 */
package lenovo.connect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInformationTest {

	@Test
	public void wifiDetailsTravelThroughAParcel() {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("HomeNet");
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		DeviceInformation sent = new DeviceInformation(app);
		// The getters' results are dropped; the MAC address checked after the round trip is the
		// one faked above.
		sent.getSSID();
		sent.getMACAddress();
		sent.WPSMethod = "PBC";
		sent.PIN = "1234";

		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		// Rewinds the parcel so CREATOR reads from the start of what was written.
		parcel.setDataPosition(0);
		DeviceInformation got = DeviceInformation.CREATOR.createFromParcel(parcel);

		assertEquals(sent.toString(), got.toString());
		assertEquals("02:11:22:33:44:55", got.MACAddress);
	}
}

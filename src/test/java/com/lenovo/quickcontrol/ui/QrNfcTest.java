package com.lenovo.quickcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNfcAdapter;

/** Jobs 4, 7 and 8: other connection options, connecting by QR code (also from its help) and by NFC. */
@RunWith(RobolectricTestRunner.class)
public class QrNfcTest extends SavedPcBase {
	/**
	 * Holds port, ip, mac, pass and pcname; the bad-code test keeps only port and ip.
	 */
	private static final String QR = "port=" + PORT + "&ip=" + IP + "&mac=00:11:22:33:44:55&pass=abcd123&pcname=Desk";
	/**
	 * The received NDEF record and the pushed one must both carry this MIME type.
	 */
	private static final String MIME = "application/vnd.lenovo.quickcontrol";

	/** BluetoothScreen's other-options link on a phone with a camera, with or without NFC hardware. */
	private static Intent otherOptions(boolean nfc, boolean nfcOn, Class<?> expected) throws Exception {
		// The features are set in the package manager, and NFC hardware is also set in the NFC
		// adapter shadow, so both places the app may check agree.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, nfc);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowNfcAdapter.setNfcHardwareExists(nfc);
		if (nfc)
			shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(nfcOn);
		// Bluetooth is turned on so the screen does not start the enable prompt first.
		BtHost.adapter(true);
		BluetoothScreen screen = Robolectric.buildActivity(BluetoothScreen.class).setup().get();
		screen.findViewById(R.id.txtOtrConOpt).performClick();
		// When NFC is present but off, NO_NFC_MSG appears; its negative button continues without
		// NFC.
		if (nfc && !nfcOn)
			alert(R.string.NO_NFC_MSG).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return next(screen, expected);
	}

	/** The scan button starts the scanner; its result comes back with contents. */
	private static void scan(Activity screen, View button, String contents) {
		button.performClick();
		IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
		// The scanner is asked for with a custom action, and the same intent also shows up as a
		// plain started activity.
		assertEquals("com.google.zxing.client.android.qcintent.SCAN", scanner.intent.getAction());
		assertEquals(scanner.intent, shadowOf(screen).getNextStartedActivity());
		// The scanned text comes back under the SCAN_RESULT extra, with RESULT_OK.
		shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
	}

	@Test
	public void withoutNfcPcListScansQrCodeConnectsAndSaves() throws Exception {
		SelectPcActivity list = Robolectric.buildActivity(SelectPcActivity.class,
				otherOptions(false, false, SelectPcActivity.class)).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.btnConByscan).getVisibility());
		scan(list, list.findViewById(R.id.btnConByscan), QR);
		next(list, TabActivity.class);
		assertConnectedAndSaved("Desk");
	}

	@Test
	public void pcListQrCodeWithWrongPasswordShowsErrorAndSavesNothing() throws Exception {
		pc.password("other");
		// Because the list is opened directly, the static camera flag and the needQRScanButton
		// extra ask for the scan button.
		SplashScreen.isCameraAvailable = true;
		Intent withScan = new Intent(RuntimeEnvironment.getApplication(), SelectPcActivity.class).putExtra("needQRScanButton", true);
		SelectPcActivity list = Robolectric.buildActivity(SelectPcActivity.class, withScan).setup().get();
		scan(list, list.findViewById(R.id.btnConByscan), QR);
		alert(R.string.CON_ERR_PROMPT);
		assertTrue(saved().isEmpty());
	}

	@Test
	public void nfcOffDialogNoOpensPcListWithScanButton() throws Exception {
		SelectPcActivity list = Robolectric.buildActivity(SelectPcActivity.class,
				otherOptions(true, false, SelectPcActivity.class)).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.btnConByscan).getVisibility());
	}

	@Test
	public void tapScreenRejectsBadQrCodeThenConnectsAndUpdatesSavedPcOfThatName() throws Exception {
		// A PC named Desk is already saved, so a good scan must update that entry instead of
		// adding a new one.
		save("Desk", "Old-PC", NO_PC);
		TapPcActivity tap = Robolectric.buildActivity(TapPcActivity.class).setup().windowFocusChanged(true).get();
		// This code has only port and ip, without mac, pass or pcname, and must be rejected as
		// invalid.
		scan(tap, tap.findViewById(R.id.imgStartupQR), "port=" + PORT + "&ip=" + IP);
		alert(R.string.INVALID_QRCODE);
		assertNull(pc.awaitLine("link from", 500));

		scan(tap, tap.findViewById(R.id.imgStartupQR), QR);
		next(tap, TabActivity.class);
		assertConnectedAndSaved("Desk");
	}

	@Test
	public void tapScreenQrCodeWithWrongPasswordShowsErrorOnTapScreen() throws Exception {
		pc.password("other");
		TapPcActivity tap = Robolectric.buildActivity(TapPcActivity.class).setup().get();
		scan(tap, tap.findViewById(R.id.imgStartupQR), QR);
		// The alert's context wraps the tap screen itself, so the error is shown on that screen.
		assertSame(tap, ((ContextWrapper) alert(R.string.CON_ERR_PROMPT).getContext()).getBaseContext());
	}

	@Test
	public void qrHelpScanConnectsLikeTheScreenThatOpenedIt() throws Exception {
		TapPcActivity tap = Robolectric.buildActivity(TapPcActivity.class).setup().get();
		tap.findViewById(R.id.lblShowMeHow).performClick();
		Intent toHelp = next(tap, ShowMeHowQR.class);
		ShowMeHowQR help = Robolectric.buildActivity(ShowMeHowQR.class, toHelp).setup().get();
		// The scan button is picked by its place, as child 2 of the label's parent.
		scan(help, ((ViewGroup) help.findViewById(R.id.lblShowMeHow).getParent()).getChildAt(2), QR);
		// The help screen finishes with a result instead of connecting; passing that result to the
		// tap screen is what makes the tap screen connect.
		assertTrue(help.isFinishing());
		shadowOf(tap).receiveResult(toHelp, shadowOf(help).getResultCode(), shadowOf(help).getResultIntent());
		next(tap, TabActivity.class);
		assertConnectedAndSaved("Desk");
	}

	@Test
	public void nfcOnTapScreenConnectsByNdefMessageAndSaves() throws Exception {
		ActivityController<TapPcActivity> tap = Robolectric.buildActivity(TapPcActivity.class,
				otherOptions(true, true, TapPcActivity.class)).setup();
		byte[] pass = "abcd123".getBytes(StandardCharsets.UTF_8), dev = "Lenovo-PC".getBytes(StandardCharsets.UTF_8);
		// Layout: port at 0, ip length at 4 and ip from 8, mac length at 24 and mac from 28, then
		// pass length at 46, pass, device length and device. With 7 and 9 bytes that is 54 + 7 + 9
		// = 70 bytes, and an ip of at most 16 characters ends before 24.
		ByteBuffer payload = ByteBuffer.allocate(54 + pass.length + dev.length).order(ByteOrder.LITTLE_ENDIAN);
		payload.putInt(Integer.parseInt(PORT)).putInt(IP.length()).put(IP.getBytes(StandardCharsets.US_ASCII));
		// position skips gaps that allocate has left zeroed; the 17-byte mac ends at 45, just
		// before 46.
		payload.position(24);
		payload.putInt(17).put("00:11:22:33:44:55".getBytes(StandardCharsets.US_ASCII)).position(46);
		payload.putInt(pass.length).put(pass).putInt(dev.length).put(dev);
		NdefMessage message = new NdefMessage(NdefRecord.createMime(MIME, payload.array()));
		// Delivered as a new intent to the tap screen that is already running, like a tag
		// discovery that carries the message.
		tap.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message }));
		next(tap.get(), TabActivity.class);
		assertConnectedAndSaved("Lenovo-PC");
	}

	@Test
	public void pushMessageCarriesAddressAndModel() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		TapPcActivity tap = Robolectric.buildActivity(TapPcActivity.class).setup().get();
		// Calling the screen's push callback with null builds the message the phone would send.
		NdefRecord record = shadowOf(NfcAdapter.getDefaultAdapter(tap)).getNdefPushMessageCallback()
				.createNdefMessage(null).getRecords()[0];
		assertEquals(MIME, new String(record.getType(), StandardCharsets.US_ASCII));
		ByteBuffer payload = ByteBuffer.wrap(record.getPayload()).order(ByteOrder.LITTLE_ENDIAN);
		// Fields are compared with this phone's own IP and wlan0 MAC, as Utils reports them.
		String ip = Utils.getIPAddress(true);
		assertEquals(ip.length(), payload.getInt(4));
		assertEquals(ip, new String(record.getPayload(), 8, ip.length(), StandardCharsets.US_ASCII));
		String mac = Utils.getMACAddress("wlan0");
		assertEquals(mac.length(), payload.getInt(24));
		// The password length at 46 is 0, so the model's length follows at 50 and the model ends
		// the payload.
		assertEquals(0, payload.getInt(46));
		assertEquals(Build.MODEL.length(), payload.getInt(50));
		assertTrue(new String(record.getPayload(), StandardCharsets.UTF_8).endsWith(Build.MODEL));
	}
}

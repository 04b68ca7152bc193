/*
 * Drives the saved-PC screens with Robolectric against the PC that the base class starts on its
 * own loopback address. Each test builds the list, the name-and-password form and the Wi-Fi
 * settings screen itself, feeding each one the intent the previous screen started, then checks the
 * stored rows through the database helpers. The base class resets the shared flags and Constants
 * fields before and after every test, so tests may overwrite them freely. The tests cover adding a
 * PC, listing it, name suffixes, renaming and removing, correcting a failed address or password,
 * UPnP discovery and the Wi-Fi-off warning.
 */
package com.lenovo.quickcontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.utils.Constants;
import com.lenovo.upnpsettings.LnvUpnpService;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.registry.Registry;

/** Jobs 5 and 6: adding a PC over Wi-Fi, the saved-PC list, renaming, removing and correcting a PC. */
@RunWith(RobolectricTestRunner.class)
public class SavedPcsTest extends SavedPcBase {

	/**
	 * Runs the list screen through create, start and resume. Each call makes a new activity, so a
	 * test builds a fresh one to see rows saved since an earlier instance.
	 */
	private static SelectPcActivity pcList() {
		return Robolectric.buildActivity(SelectPcActivity.class).setup().get();
	}

	@Test
	public void listLeftBeforeItsSearchTaskRanLeavesNoServiceBound() throws Exception {
		// Occupies AsyncTask's serial executor with a task blocked on the latch. Any AsyncTask the
		// list screen starts therefore stays queued until after the screen has been paused and
		// stopped.
		CountDownLatch release = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { // another task still running
			try {
				release.await();
			} catch (InterruptedException e) {
			}
		});
		// Leaves the screen while its queued task still cannot run.
		Robolectric.buildActivity(SelectPcActivity.class).setup().pause().stop();
		release.countDown();
		// Gives the released task time to run on its executor thread. Its completion is posted to
		// the main looper, which is drained next before checking that no service connection
		// remains.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}

	/**
	 * Builds the row straight from the adapter with no recycled view, so its text and icon follow
	 * the adapter's current data without a layout pass.
	 */
	private static View row(SelectPcActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.listPc);
		return view.getAdapter().getView(position, null, view);
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.pcName)).getText().toString();
	}

	/**
	 * Uses a freshly built row as the clicked view and the position as the id. This reaches the
	 * list's item-click listener the way a tap would.
	 */
	private static void tap(SelectPcActivity list, int position) {
		ListView view = (ListView) list.findViewById(R.id.listPc);
		view.performItemClick(row(list, position), position, position);
	}

	/** Add new PC -> name and password -> IP and port -> Connect. */
	private WifiDirectConfScreen addPc(SelectPcActivity list, String name) throws Exception {
		list.findViewById(R.id.btnAddNewPc).performClick();
		PcConnectionScreen form = Robolectric.buildActivity(PcConnectionScreen.class,
				next(list, PcConnectionScreen.class)).setup().get();
		type(form, R.id.txtPcName, name);
		type(form, R.id.txtQCPwd, "abcd123");
		form.findViewById(R.id.btnNext).performClick();
		WifiDirectConfScreen conf = Robolectric.buildActivity(WifiDirectConfScreen.class,
				next(form, WifiDirectConfScreen.class)).setup().get();
		type(conf, R.id.txtIpAdd, IP);
		conf.findViewById(R.id.btnEdit).performClick();
		// The port editor is a plain dialog, so it is fetched as the latest dialog rather than
		// through an activity.
		Dialog port = ShadowDialog.getLatestDialog();
		((TextView) port.findViewById(R.id.txtPortEditVal)).setText("80");
		// A port of 80 must leave OK disabled; only then is the base class's port typed and
		// accepted.
		assertFalse(port.findViewById(R.id.btnPortOkay).isEnabled());
		((TextView) port.findViewById(R.id.txtPortEditVal)).setText(PORT);
		port.findViewById(R.id.btnPortOkay).performClick();
		assertEquals(PORT, ((TextView) conf.findViewById(R.id.txtPortNo)).getText().toString());
		// Connect only starts the attempt. Callers wait for the next activity or alert themselves.
		conf.findViewById(R.id.btnWifiDConnect).performClick();
		return conf;
	}

	@Test
	public void addedPcIsListedWithItsIconAndTappingItConnectsWithStoredDetails() throws Exception {
		SelectPcActivity list = pcList();
		addPc(list, "Office");
		next(list, TabActivity.class);
		assertConnectedAndSaved("Office");

		// A new list screen must show the row that the connection saved.
		list = pcList();
		View row = row(list, 0);
		assertEquals("Office", name(row));
		ImageView icon = (ImageView) row.findViewById(R.id.pcImage);
		// The row's icon comes from the machine type the PC reported during the handshake.
		assertEquals(R.drawable.list_img_tablet, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Wrong values go into Constants before the tap. The later assertions show that the tap
		// loads the stored address and password over them.
		Constants.password = "wrong";
		Constants.ipAddress = NO_PC;
		tap(list, 0);
		next(list, TabActivity.class);
		assertNotNull(pc.awaitLine("handshake ok", 5000));
		assertEquals(IP, Constants.ipAddress);
		assertEquals("abcd123", Constants.password);
	}

	@Test
	public void takenNameIsOfferedWithSuffix() throws Exception {
		// Suffixes keep counting within one test. After _1 has been offered, the next taken name
		// gets _2, and the base class's reset of the static suffix to 0 is why each test starts at
		// _1.
		save("Office", "Lenovo-PC", IP);
		PcConnectionScreen form = Robolectric.buildActivity(PcConnectionScreen.class).setup().get();
		type(form, R.id.txtPcName, "Office");
		type(form, R.id.txtQCPwd, "abcd123");
		form.findViewById(R.id.btnNext).performClick();

		alert(R.string.PCNAME_EXISTS_MSG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the positive button so that the form's name field holds the
		// offered name.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Office_1", ((TextView) form.findViewById(R.id.txtPcName)).getText().toString());
		form.findViewById(R.id.btnNext).performClick();
		next(form, WifiDirectConfScreen.class);
		assertEquals("Office_1", Constants.selectedPcName);

		save("Home_Office", "Lenovo-PC", IP);
		form = Robolectric.buildActivity(PcConnectionScreen.class).setup().get();
		// No password is typed here; the name-taken alert must still appear.
		type(form, R.id.txtPcName, "Home_Office");
		form.findViewById(R.id.btnNext).performClick();
		alert(R.string.PCNAME_EXISTS_MSG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Home_Office_2", ((TextView) form.findViewById(R.id.txtPcName)).getText().toString());
	}

	@Test
	public void longPressRenamesAndRemoves() throws Exception {
		save("Office", "Lenovo-PC", IP);
		save("Home", "Home-PC", NO_PC);
		SelectPcActivity list = pcList();
		ListView view = (ListView) list.findViewById(R.id.listPc);

		// Calls the long-click listener directly with the first row, which is Office because it
		// was saved first.
		view.getOnItemLongClickListener().onItemLongClick(view, row(list, 0), 0, 0);
		Dialog edit = ShadowDialog.getLatestDialog();
		assertEquals("Lenovo-PC", ((TextView) edit.findViewById(R.id.txtWinCompName)).getText().toString());
		((TextView) edit.findViewById(R.id.edtTxtEditPcName)).setText("Study");
		edit.findViewById(R.id.btnOkay).performClick();
		// The rename must show at once in the list built from the adapter.
		assertEquals("Study", name(row(list, 0)));

		view.getOnItemLongClickListener().onItemLongClick(view, row(list, 1), 1, 1);
		// Removes the second row, Home. One row must be left both in the adapter and in the
		// database, and it is the renamed one.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRemoveFromList).performClick();
		assertEquals(1, view.getAdapter().getCount());
		assertEquals("Study", saved().get(0).getPcaname());
		assertEquals(1, saved().size());
	}

	@Test
	public void failedPcCorrectedInSettingsIsStoredCorrected() throws Exception {
		// Stored at an address where nothing listens, so tapping the row fails to connect.
		save("Office", "Lenovo-PC", NO_PC);
		SelectPcActivity list = pcList();
		tap(list, 0);

		// Confirming the unable-to-connect alert opens the settings form, prefilled from the saved
		// PC.
		alert(R.string.strUnableToConnect).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PcConnectionScreen form = Robolectric.buildActivity(PcConnectionScreen.class,
				next(list, PcConnectionScreen.class)).setup().get();
		assertEquals("Office", ((TextView) form.findViewById(R.id.txtPcName)).getText().toString());
		form.findViewById(R.id.btnNext).performClick();
		WifiDirectConfScreen conf = Robolectric.buildActivity(WifiDirectConfScreen.class,
				next(form, WifiDirectConfScreen.class)).setup().get();
		// The settings screen shows the failing address, which is then replaced with the one where
		// the PC listens.
		assertEquals(NO_PC, ((TextView) conf.findViewById(R.id.txtIpAdd)).getText().toString());
		type(conf, R.id.txtIpAdd, IP);
		conf.findViewById(R.id.btnWifiDConnect).performClick();

		next(list, TabActivity.class);
		// The correction must update the existing row, not add a second one.
		assertEquals(IP, saved().get(0).getIpaddress());
		assertEquals(1, saved().size());
	}

	@Test
	public void pcWithChangedPasswordCorrectedInSettingsIsEditedInPlace() throws Exception {
		save("Office", "Lenovo-PC", IP);
		// The PC now expects a different password. The stored row reaches it but is refused, which
		// brings the connection-error prompt rather than the unreachable alert.
		pc.password("other");
		SelectPcActivity list = pcList();
		tap(list, 0);

		alert(R.string.CON_ERR_PROMPT).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PcConnectionScreen form = Robolectric.buildActivity(PcConnectionScreen.class,
				next(list, PcConnectionScreen.class)).setup().get();
		assertEquals("Office", ((TextView) form.findViewById(R.id.txtPcName)).getText().toString());
		assertEquals("abcd123", ((TextView) form.findViewById(R.id.txtQCPwd)).getText().toString());
		type(form, R.id.txtQCPwd, "other");
		form.findViewById(R.id.btnNext).performClick();
		Robolectric.buildActivity(WifiDirectConfScreen.class, next(form, WifiDirectConfScreen.class)).setup().get()
				.findViewById(R.id.btnWifiDConnect).performClick();

		next(list, TabActivity.class);
		assertEquals(1, saved().size());
		// The new password is written into the same row.
		assertEquals("other", saved().get(0).getPassword());
	}

	@Test
	public void discoveredPeerAddressReplacesStoredOneOnlyForThatPc() throws Exception {
		// This Windows name differs from the advertised one only in letter case, yet tapping it
		// reaches the PC. The name match therefore ignores case.
		save("Office", "Lenovo-pc", NO_PC);
		save("Home", "Home-PC", NO_PC);
		save("Lab", "Lenovo", NO_PC); // a name that is part of the discovered PC's
		// Creates the UPnP service by hand and registers its binder. When the list binds the
		// service, Robolectric hands it this instance.
		ServiceController<LnvUpnpService> upnp = Robolectric.buildService(LnvUpnpService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), LnvUpnpService.class), upnp.get().onBind(null));
		try {
			SelectPcActivity list = pcList();
			// The PC announces itself once the list's finder listens: the finder lists only what it hears after that.
			Registry registry = ((AndroidUpnpService) upnp.get().onBind(null)).getRegistry();
			assertTrue(BtHost.await(() -> !registry.getLocalDevices().isEmpty(), 5000));
			pc.advertise();
			assertTrue("PC not discovered", BtHost.await(() -> {
				// DeviceDiscovery is called on every poll so that listUpnp is rebuilt from what
				// the finder has heard so far.
				list.DeviceDiscovery();
				return SelectPcActivity.listUpnp.contains("LENOVO-PC");
			}, 10000));
			tap(list, 0);
			next(list, TabActivity.class);
			assertNotNull(pc.awaitLine("handshake ok", 5000));
			assertEquals(IP, Constants.ipAddress);

			// Home and Lab keep their stored address. Lab's Windows name is only part of the
			// discovered one, so a partial match does not replace an address.
			tap(list, 1);
			assertEquals(NO_PC, Constants.ipAddress);
			tap(list, 2);
			assertEquals(NO_PC, Constants.ipAddress);
		} finally {
			// Destroyed even when an assertion fails, so the service never carries into the next
			// test.
			upnp.destroy();
		}
	}

	@Test
	public void wrongPasswordShowsErrorAndSavesNothing() throws Exception {
		SelectPcActivity list = pcList();
		pc.password("other");
		addPc(list, "Office");
		alert(R.string.CON_ERR_PROMPT);
		// The refusal has already been logged by the time the alert shows, so the line is looked
		// up without waiting.
		assertNotNull(pc.awaitLine("handshake refused", 0));
		assertTrue(saved().isEmpty());
	}

	@Test
	public void wifiOffIsWarnedAndStopsAddingPc() throws Exception {
		// Reports Wi-Fi as disconnected before the list is built.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		SelectPcActivity list = pcList();
		alert(R.string.NO_WIFI_MSG);
		// Clears the first warning. The second alert() call then cannot match that dialog, since
		// it carries the same message.
		ShadowAlertDialog.reset();

		list.findViewById(R.id.btnAddNewPc).performClick();
		PcConnectionScreen form = Robolectric.buildActivity(PcConnectionScreen.class,
				next(list, PcConnectionScreen.class)).setup().get();
		type(form, R.id.txtPcName, "Office");
		form.findViewById(R.id.btnNext).performClick();
		// With no password the form stops at a toast, before any Wi-Fi check.
		assertEquals(form.getString(R.string.QC_PWD_MSG), ShadowToast.getTextOfLatestToast());
		type(form, R.id.txtQCPwd, "abcd123");
		form.findViewById(R.id.btnNext).performClick();
		alert(R.string.NO_WIFI_MSG);
		// After the warning, no settings screen is started.
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}

package com.lenovo.quickcontrol.ui;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.socketclient.KeepAliveService;
import com.lenovo.quickcontrol.socketclient.UDPClient;
import com.lenovo.quickcontrol.socketclient.wificonnectivity;
import com.lenovo.quickcontrol.utils.Constants;

/**
 * The connected screen: tabs Touchpad, Applications, Settings and About, and the Screen mode
 * choice. Over Wi-Fi it also watches Wi-Fi changes and runs the keep-alive service.
 */
public class TabActivity extends FragmentActivity implements
		ListDialogFragment.OnListDialogItemSelect {

	public static String connectedPcValue;
	DisplayOpt displayOpt = new DisplayOpt();
	boolean isWifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// a new connection: the time connected counts from 00:00 again
			Home.isTimerStarted = false;
		}
		connectedPcValue = Constants.selectedPcName;
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		addTab(actionBar, R.string.strTouchpad, "touchpad", new Trackpad());
		addTab(actionBar, R.string.strApplications, "apps", new OpenApps());
		addTab(actionBar, R.string.strSettings, "settings", new Home());
		addTab(actionBar, R.string.strAbout, "about", new About());
		if (savedInstanceState != null) {
			actionBar.setSelectedNavigationItem(savedInstanceState.getInt("tab"));
		}
		isWifi = !BluetoothScreen.isFromBT;
		if (isWifi) {
			registerReceiver(wificonnectivity.myWifiConnection, new IntentFilter(
					WifiManager.WIFI_STATE_CHANGED_ACTION));
			startService(new Intent(this, KeepAliveService.class));
		}
	}

	/**
	 * A fragment the activity got back after being recreated is reused for its tab, so the tab
	 * shows it again instead of a second copy.
	 */
	private void addTab(ActionBar actionBar, int text, final String tag,
			final Fragment fragment) {
		actionBar.addTab(actionBar.newTab().setText(text)
				.setTabListener(new ActionBar.TabListener() {
					Fragment shown = getFragmentManager().findFragmentByTag(tag);

					public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
						if (shown == null) {
							shown = fragment;
							ft.add(android.R.id.content, shown, tag);
						} else {
							ft.attach(shown);
						}
					}

					public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
						if (shown != null)
							ft.detach(shown);
					}

					public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
					}
				}));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, R.id.action_screenmode, Menu.NONE, R.string.strScreenMode)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_screenmode) {
			String[] modes = { getString(R.string.strPcScreenOnly), getString(R.string.strDup),
					getString(R.string.strExtend), getString(R.string.strSecScrnOnly) };
			new ListDialogFragment(this, modes, getString(R.string.strScreenMode)).show(
					getSupportFragmentManager(), "screenmode");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * DisplayOpt builds the command from the chosen text and sends it on its own thread.
	 */
	public void onListItemSelected(String item, int position) {
		displayOpt.Projectscreen = item;
		displayOpt.ProjectorTcpPacketStructure();
		displayOpt.TcpWriteRead();
	}

	/**
	 * Sends Constants.cursorsize (0 Normal, 1 Medium, 2 Large) over the link in use, as the
	 * Settings tab does when a size is picked.
	 */
	public static void setCursorSize() {
		String size = Constants.cursorsize == 1 ? "Medium"
				: Constants.cursorsize == 2 ? "Large" : "Normal";
		if (BluetoothScreen.isFromBT) {
			BluetoothScreen.btSocketClient.MouseCursorSize(size);
		} else {
			new UDPClient(Constants.ipAddress).MouseCursorSize(size);
		}
	}

	@Override
	protected void onDestroy() {
		if (isWifi) {
			unregisterReceiver(wificonnectivity.myWifiConnection);
			stopService(new Intent(this, KeepAliveService.class));
		}
		super.onDestroy();
	}
}

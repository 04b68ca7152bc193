package com.lenovo.connect.BluetoothSDK;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * This activity relays the system discoverable prompt. Its result goes to the handler stored by
 * MakeDeviceDiscoverable.
 */
public class EnableDiscoveryActivity extends Activity
{
	// Handler to send the results of making the device discoverable
	private Handler m_handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Get the singleton reference to the controller
		BluetoothController m_controller = BluetoothController.GetInstance();
		
		// Open an activity to make the device discoverable only if the controller is valid
		if (m_controller != null)
		{
			// Get the handler for enabling discoverability
			m_handler = m_controller.GetDiscoverableHandler();
			
			// Prompt user to make the device discoverable
			Intent i_discoverBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			// The result comes back to onActivityResult below under REQUEST_DISCOVERABLE.
			startActivityForResult(i_discoverBluetooth, BluetoothConstants.REQUEST_DISCOVERABLE);
		}
		else
		{
			// Close this activity
			finish();
		}
	}
	
	@Override
	public void onActivityResult(int i_request, int i_result, Intent i_data)
	{
		super.onActivityResult(i_request, i_result, i_data);
		
		// Check if activity results match those expected from enabling Bluetooth discoverability
		if (i_request == BluetoothConstants.REQUEST_DISCOVERABLE && m_handler != null)
		{
			// Prepare the return message
			Message m_discoverable = m_handler.obtainMessage();
				m_discoverable.what = BluetoothConstants.REQUEST_DISCOVERABLE;
				
				Bundle m_result = new Bundle();
				// For this prompt the result code is the number of seconds the device stays
				// discoverable. A denied request gives 0, so both branches store the same value.
				if (i_result == 0)
				{
					m_result.putInt(BluetoothConstants.EXTRA_DISCOVERABLE_SECONDS, 0);
				}
				else
				{
					m_result.putInt(BluetoothConstants.EXTRA_DISCOVERABLE_SECONDS, i_result);
				}
				
				m_discoverable.setData(m_result);
				
			m_handler.sendMessage(m_discoverable);
			
			// Close this activity
			finish();
		}
	}
}

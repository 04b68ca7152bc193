package com.lenovo.connect.BluetoothSDK;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * This activity only relays the system enable prompt. Its result goes to the handler that
 * EnableBluetooth stored on the controller.
 */
public class EnableBluetoothActivity extends Activity
{
	// Handler to send the results of the enable Bluetooth operation
	private Handler m_handler = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Get the singleton reference to the controller
		BluetoothController m_controller = BluetoothController.GetInstance();
		
		// Open an activity to enable Bluetooth only if the controller is valid
		if (m_controller != null)
		{
			// Get the handler for enabling Bluetooth
			m_handler = m_controller.GetEnableHandler();
			
			// Prompt user to enable Bluetooth
			Intent i_enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The result comes back to onActivityResult below under REQUEST_ENABLE_BLUETOOTH.
			startActivityForResult(i_enableBluetooth, BluetoothConstants.REQUEST_ENABLE_BLUETOOTH);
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
		
		// Check if activity results match those expected from enabling Bluetooth
		if (i_request == BluetoothConstants.REQUEST_ENABLE_BLUETOOTH && m_handler != null)
		{
			// Prepare the return message
			Message m_enableBT = m_handler.obtainMessage();
				m_enableBT.what = BluetoothConstants.REQUEST_ENABLE_BLUETOOTH;
					
				// Inform caller whether Bluetooth was enabled or not
				Bundle m_result = new Bundle();
				// RESULT_OK is returned only when the user let Bluetooth be turned on. Any other
				// result is reported as false.
				if (i_result == RESULT_OK)
				{
					m_result.putBoolean(BluetoothConstants.EXTRA_ENABLE_BLUETOOTH, true);
				}
				else
				{
					m_result.putBoolean(BluetoothConstants.EXTRA_ENABLE_BLUETOOTH, false);
				}
				
				m_enableBT.setData(m_result);
					
			m_handler.sendMessage(m_enableBT);
			
			// Close this activity
			finish();
		}
	}
}

/*
 * Watches Wi-Fi state broadcasts to drop the TCP client socket when Wi-Fi turns off and, after a
 * quick off-on toggle, to start a new TCPClient thread four seconds later. State lives in static
 * fields shared with TCPClient and KeepAliveService. wificheck marks a disable seen, time_disable
 * and time_enable time the toggle, and wifitoggle_count counts quick re-enables.
 */
package com.lenovo.quickcontrol.socketclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.utils.Constants;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class wificonnectivity {

    static public int wificheck=0;
    public static int firsttime=0;
    static long time_enable;
    static long time_disable;
    static Thread mSocketThread;
    static Handler mHandler;
    public static int wifitoggle_count=0;
    public static boolean flagReconnect = false;

    /* Below BroadcastReceiver reacts to Wi-Fi being enabled or disabled */

    public static BroadcastReceiver myWifiConnection = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            //This will give WIFI_STATE_UNKNOWN	Constant Value: 4 (0x00000004).
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 4);

            switch(state)
            {
                case WifiManager.WIFI_STATE_DISABLED:

                    try
                    {
                        // wificheck = 1 lets the next quick enable schedule a reconnect; when no
                        // socket exists the NullPointerException is caught, and if close throws
                        // IOException the field is not set to null.
                        wificheck=1;
                        time_disable= System.currentTimeMillis();
                        TCPClient.clientSocket.close();
                        TCPClient.clientSocket=null;
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                    break;

                case WifiManager.WIFI_STATE_ENABLED:

                    time_enable=System.currentTimeMillis();
                    // result is the gap since the last disable; time_disable starts at 0, so an
                    // enable with no earlier disable gives a gap equal to the current epoch time
                    // and takes the over-5000 branch.
                    long result=time_enable-time_disable;

                    // A re-enable within 5000 ms increments wifitoggle_count, and once it exceeds
                    // 1 wificheck is cleared, so only the first quick toggle schedules a
                    // reconnect. Example: disable at t, enable at t+3000 with count 0 gives count
                    // 1 and a reconnect attempt about 4000 ms later.
                    if(result>0 && result<=5000) {
                        wifitoggle_count++;
                        if(wifitoggle_count>1)
                            wificheck=0;

                        if (wificheck == 1) {
                            // The Handler binds to the looper of the thread running onReceive, so
                            // the delayed work, including the Toast, runs back on that thread
                            // rather than on the Timer thread.
                            final Handler handler = new Handler();
                            final Timer timer = new Timer();
                            TimerTask doAsynchronousTask = new TimerTask() {
                                @Override
                                public void run() {
                                    // the one run is done, so the Timer's thread ends
                                    timer.cancel();
                                    handler.post(new Runnable() {
                                        public void run() {
                                            // The count and KeepAliveService.isdisconnected are
                                            // checked again when the timer fires, so a second
                                            // toggle or a disconnect flagged during the 4 s wait
                                            // stops the reconnect; the flag is cleared either way.
                                            if(wifitoggle_count<=1 && !KeepAliveService.isdisconnected)
                                            {
                                                Toast.makeText(context, R.string.reconnect, Toast.LENGTH_SHORT).show();
                                                TCPReconnect();
                                            }
                                            KeepAliveService.isdisconnected=false;
                                        }
                                    });
                                }
                            };
                            timer.schedule(doAsynchronousTask, 4000);
                        }
                    }
                    if(result>5000)
                    {
                        wificheck=0;
                        KeepAliveService.isdisconnected=false;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    static void TCPReconnect()
    {
        // Each reconnect starts a new thread running a TCPClient for Constants.ipAddress;
        // mSocketThread keeps only the latest one.
        mSocketThread = new Thread(new TCPClient(Constants.ipAddress, mHandler));
        mSocketThread.start();
    }
}

/*
 * Builds a fixed 8-byte screen-projection command and sends it to the connected PC over Bluetooth
 * or TCP. It also swaps between the landscape and portrait button layouts when this is the active
 * tab. ProjectorTcpPacketStructure turns the Projectscreen text into bytes stored in the static
 * FinalResult. TcpWriteRead then writes those bytes and reads a reply on a background thread, so
 * the packet must be built before the write starts. BluetoothScreen.isFromBT chooses the transport
 * on every call.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lenovo.quickcontrol.socketclient.TCPClient;
import com.lenovo.quickcontrol.utils.Constants;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DisplayOpt extends Fragment {
    Button DuplicateLand, SecondScreenOnlyLand, ExtendLand, PcScreenOnlyLand;

    static ProgressDialog pd;
    static int dialogDelay = 4000;
    static Context ctxDisplayOpt;
    String Projectscreen;
    /**
     * Shared between the packet builder and write(): write sends whatever packet was built last.
     */
    public static byte[] FinalResult;
    static LinearLayout layoutLand;
    Button PcScreenOnly, Duplicate, SecondScreenOnly, Extend;
    static LinearLayout layoutPort;
    private String screenselected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctxDisplayOpt = getActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only onResume here sets index 1, so layouts switch only while this fragment is the
        // current tab. Any other orientation value leaves both layouts as they are.
        if (Constants.tabCurrentIndex != 1) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutLand.setVisibility(View.VISIBLE);
            layoutPort.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutPort.setVisibility(View.VISIBLE);
            layoutLand.setVisibility(View.GONE);
        }

    }

    public static void write() {

        try {
            if (BluetoothScreen.isFromBT) {
                BluetoothScreen.btSocketClient.sendData(FinalResult);
            } else {
                // A new DataOutputStream wraps the socket's stream on each call. A null
                // clientSocket throws NullPointerException, which is caught below and only
                // printed, so callers never learn that a send failed.
                TCPClient.outToServer = new DataOutputStream(TCPClient.clientSocket.getOutputStream());
                TCPClient.outToServer.write(FinalResult);
            }
        } catch (IOException e1) {
            e1.printStackTrace();

        } catch (NullPointerException NullPtr) {
            NullPtr.printStackTrace();
        }
    }

    public void Read() {
        try {
            if (BluetoothScreen.isFromBT) {
                byte[] inStream = BluetoothScreen.btSocketClient.readData()[0];
            } else {
                InputStream inFromServer = TCPClient.clientSocket.getInputStream();
                byte[] byteRcvd = new byte[480];
                // read fills at most 480 bytes; -1 means the server closed the stream, and that
                // case is only logged.
                if (inFromServer.read(byteRcvd) == -1) {
                    Log.d("IOException:", "I/O error occured");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void TcpWriteRead() {
        // Socket I/O runs on its own thread, off the UI thread. The write always comes before the
        // read, and no other query uses the socket between them.
        Thread tcpthread = new Thread() {

            @Override
            public void run() {
                try {
                    synchronized (TCPClient.queryLock) {
                        write();
                        Read();
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        };

        // Returns at once; the caller is not told whether the send or read succeeded, since every
        // exception ends inside the thread.
        tcpthread.start();

    }

    public void ProjectorTcpPacketStructure() {

        byte[] preamble, cmdCode, dataLength, cmd;
        // If Projectscreen is null, contains throws and the catch-all below leaves FinalResult as
        // it was.
        screenselected = Projectscreen;
        try {
            preamble = new byte[1];
            cmdCode = new byte[1];

            preamble[0] = 0x1C;
            cmdCode[0] = 0x0C;

            // no. of bytes following the length field
            ByteBuffer dataLengthBuffer = ByteBuffer.allocate(4);
            // Little-endian, so the length 2 goes out as the bytes 02 00 00 00.
            dataLengthBuffer.order(ByteOrder.LITTLE_ENDIAN);

            dataLengthBuffer.putInt(2);
            dataLength = dataLengthBuffer.array();

            cmd = new byte[2];

            // Select the screen
            if (screenselected.contains("Pc Screen Only")) {
                // The code is split low byte first: 0x00A3 gives cmd[0] = 0xA3 and cmd[1] = 0x00.
                // Branches are tried in this order and match by substring; text matching none
                // leaves cmd as two zero bytes.
                int screenCode = Integer.valueOf("00A3", 16);

                cmd[0] = (byte) (screenCode >> 0);
                cmd[1] = (byte) (screenCode >> 8);
            } else if (screenselected.contains("Duplicate")) {
                int screenCode = Integer.valueOf("00A4", 16);

                cmd[0] = (byte) (screenCode >> 0);
                cmd[1] = (byte) (screenCode >> 8);
            } else if (screenselected.contains("Extend")) {
                int screenCode = Integer.valueOf("00A5", 16);

                cmd[0] = (byte) (screenCode >> 0);
                cmd[1] = (byte) (screenCode >> 8);
            } else if (screenselected.contains("Second Screen Only")) {
                int screenCode = Integer.valueOf("00A6", 16);

                cmd[0] = (byte) (screenCode >> 0);
                cmd[1] = (byte) (screenCode >> 8);

            }
            // 1 + 1 + 4 + 2 = 8 bytes; for Duplicate the packet is 1C 0C 02 00 00 00 A4 00.
            FinalResult = new byte[preamble.length + cmdCode.length + dataLength.length + cmd.length];

            System.arraycopy(preamble, 0, FinalResult, 0, preamble.length);
            System.arraycopy(cmdCode, 0, FinalResult, preamble.length, cmdCode.length);
            System.arraycopy(dataLength, 0, FinalResult, preamble.length + cmdCode.length, dataLength.length);
            System.arraycopy(cmd, 0, FinalResult, preamble.length + cmdCode.length + dataLength.length, cmd.length);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this tab as current so onConfigurationChanged acts on rotation.
        Constants.tabCurrentIndex = 1;
    }
}

/*
 * Settings and status tab for an open connection. It shows the PC name, connection type and time
 * connected, and lets the user change the keep-alive interval, the tutorial setting and the cursor
 * size, or disconnect. The tutorial checkbox is stored in private SharedPreferences, while the
 * interval and cursor size go into static fields in Constants; a cursor-size change is also sent
 * to the PC over Bluetooth or a new UDP client. Disconnect closes whichever link is in use and
 * finishes the hosting activity, opening the PC selection screen first on the TCP path.
 */
package com.lenovo.quickcontrol.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.quickcontrol.R;
import com.lenovo.quickcontrol.socketclient.TCPClient;
import com.lenovo.quickcontrol.socketclient.UDPClient;
import com.lenovo.quickcontrol.utils.Constants;

import java.io.IOException;

@SuppressLint("NewApi")
public class Home extends Fragment {
    RadioButton CursorSmall, CursorMedium, CursorLarge;
    RadioGroup MouseCursor;
    Context ctx;
    Chronometer chronoTimeConnected;
    Button btnResetSettings;
    ImageView expandButtonDetails;
    TextView txtConnectedToPc, txtConnectedType, mLblTutorial, txtAdvancedSettings,
            mLblCursorSmall, mLblCursorMedium, mLblCursorLarge, MACaddress, txtDetails;
    CheckBox chkBoxTutorial;
    Button bDisconnet;
    RadioButton MouseCursorSize;
    RelativeLayout mLayoutConSettings, subMenu, subMenuDetails;
    SeekBar seekBar;
    TextView seekValue;
    public boolean switchtrue = false;
    boolean isTimeoutChanged = false;
    /**
     * Static flag that onPause sets after the keep-alive interval was changed; nothing in this
     * class clears it.
     */
    public static boolean isHomePaused = false;

    static boolean isTimerStarted = false;

    /**
     * Preference file and key that hold the tutorial checkbox state.
     */
    public static String prefsKey = "com.lenovo.quickcontrol";
    public static String checkBoxKey = "animChkBox";

    public static String settingsPrefKey = "com.lenovo.quickcontrol.settings";
    public static String autoDisconnectTime = "AutoDisconnectTime";
    public static String disconnectTimeout = "DisconnectTimeout";
    public static String cursorSize = "CursorSize";
    public static String swapTouchpadButtons = "SwapTouchpadButtons";
    public static String reverseScroll = "ReverseScroll";
    public static String displayTutorial = "DisplayTutorial";

    SharedPreferences animPrefs;
    SharedPreferences settingsPref;

    public static String selectedValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retain this fragment across configuration changes
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        // The application context is kept rather than the activity, so the stored ctx stays valid
        // for this retained fragment across activity restarts; it builds the disconnect Intent.
        ctx = getActivity().getApplicationContext();

        animPrefs = getActivity().getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        settingsPref = getActivity().getSharedPreferences(settingsPrefKey, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lnv_home, container, false);

        mLayoutConSettings = (RelativeLayout) v
                .findViewById(R.id.layout_connection_settings);
        // subMenuDetails is the same layout, so the Details label toggles the connection settings
        // block. In Bluetooth mode the block starts hidden, but the label can still show it.
        subMenuDetails = mLayoutConSettings;

        if (BluetoothScreen.isFromBT) {
            mLayoutConSettings.setVisibility(View.GONE);
        } else {
            mLayoutConSettings.setVisibility(View.VISIBLE);
        }

        txtConnectedToPc = (TextView) v
                .findViewById(R.id.valConnectedTo);
        txtConnectedToPc.setText(TabActivity.connectedPcValue);

        txtConnectedType = (TextView) v
                .findViewById(R.id.valConType);
        txtConnectedType.setText(Constants.conType);

        seekBar = (SeekBar) v.findViewById(R.id.seekBar);
        seekValue = (TextView) v.findViewById(R.id.seekVal);

        txtDetails = (TextView) v.findViewById(R.id.lblDetails);

        chronoTimeConnected = (Chronometer) v
                .findViewById(R.id.valTimeConnected);

        isTimerStarted = true;

        // Chronometer counts from its base, so with Trackpad.connectedTime as the base the shown
        // time runs from the connection, not from this view's creation, and keeps counting when
        // the view is rebuilt.
        chronoTimeConnected.setBase(Trackpad.connectedTime);
        chronoTimeConnected.start(); // Starting timer

        chkBoxTutorial = (CheckBox) v.findViewById(R.id.checkBoxTutorial);
        // Defaults to checked when nothing has been stored yet.
        chkBoxTutorial.setChecked(animPrefs.getBoolean(checkBoxKey, true));

        mLblTutorial = (TextView) v.findViewById(R.id.lblTutorial);
        try {
            Thread.sleep(60);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        CompoundButton.OnCheckedChangeListener tuturialCheckedListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // commit writes synchronously. Every toggle is saved, including those from label
                // taps and resetSettings.
                animPrefs.edit().putBoolean(checkBoxKey, isChecked).commit();
            }
        };

        chkBoxTutorial.setOnCheckedChangeListener(tuturialCheckedListener);

        mLblTutorial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // performClick toggles the box and fires its listener, so tapping the label also
                // saves the new value.
                chkBoxTutorial.performClick();
            }
        });

        bDisconnet = (Button) v.findViewById(R.id.btnDisconnect);
        bDisconnet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // TabActivity.setCursorSize runs before the link is torn down, and the UI thread
                // then waits 200 ms before closing it.
                TabActivity.setCursorSize();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (BluetoothScreen.isFromBT) {
                    // The Bluetooth path only disconnects; no new screen is started before the
                    // activity finishes.
                    BluetoothScreen.btSocketClient.disconnect();
                } else {
                    try {
                        TCPClient.clientSocket.close();
                        // Nulling the shared socket lets other code see that there is no TCP link.
                        // If it was already null, close throws NullPointerException, which is
                        // caught, and the navigation below still runs.
                        TCPClient.clientSocket = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(ctx, SelectPcActivity.class);
                    // CLEAR_TOP returns to an existing SelectPcActivity in the task, removing
                    // activities above it, instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The QR scan button is requested only when NFC is not available.
                    if (SplashScreen.isNfcAvailable) {
                        intent.putExtra("needQRScanButton", false);
                    } else {
                        intent.putExtra("needQRScanButton", true);
                    }
                    startActivity(intent);

                }
                // Runs on both paths, so the hosting activity closes after either kind of
                // disconnect.
                getActivity().finish();
            }

        });

        btnResetSettings = (Button) v.findViewById(R.id.btnResetSettings);
        btnResetSettings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetSettings();
            }
        });

        detailsListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (subMenuDetails.getVisibility() == View.VISIBLE) {
                    subMenuDetails.setVisibility(View.GONE);
                } else {
                    subMenuDetails.setVisibility(View.VISIBLE);
                }

            }
        };

        txtDetails.setOnClickListener(detailsListener);

        advancedSettingsListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // v.VISIBLE is the static View.VISIBLE reached through the instance; each click
                // flips subMenu between shown and gone.
                if (subMenu.getVisibility() == v.VISIBLE) {
                    subMenu.setVisibility(View.GONE);

                } else {
                    subMenu.setVisibility(View.VISIBLE);

                }

            }
        };

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // the interval never goes below 5 seconds
                if (progress >= 5) {
                    // Example: progress 12 shows 12 and sets 12000 ms; progress 3 shows 5 and sets
                    // 5000 ms, while the bar itself stays at 3.
                    seekValue.setText(Integer.toString(progress));
                    Constants.KEEP_ALIVE_INTERVAL = progress * 1000;
                } else {
                    seekValue.setText(Integer.toString(5));
                    Constants.KEEP_ALIVE_INTERVAL = 5000;
                }


                // fromUser is not checked, so the setProgress calls in onCreateView and
                // resetSettings also set this flag whenever they change the value.
                isTimeoutChanged = true;
            }
        });

        View.OnClickListener lableCursorsize = new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Each label is mapped to its radio button by text, so a label tap takes the same
                // path as tapping the radio itself.
                TextView txt = (TextView) v;
                String cursorsize = txt.getText().toString();

                if (cursorsize.contains("Small")) {
                    CursorSmall.performClick();

                } else if (cursorsize.contains("Medium")) {
                    CursorMedium.performClick();
                } else if (cursorsize.contains("Large")) {
                    CursorLarge.performClick();
                }


            }
        };

        MouseCursor = (RadioGroup) v.findViewById(R.id.radioGroupCursorSize);

        View.OnClickListener cursorsize = new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) v;
                String cursorsize = rb.getText().toString();
                // Text containing none of the three words leaves Constants.cursorsize unchanged,
                // but the button is still checked and the text still sent.
                if (cursorsize.contains("Normal")) {
                    Constants.cursorsize = 0;


                } else if (cursorsize.contains("Medium")) {
                    Constants.cursorsize = 1;

                } else if (cursorsize.contains("Large")) {
                    Constants.cursorsize = 2;

                }
                rb.setChecked(true);
                // The button's own text is what gets sent, not the numeric size.
                SendMouseCursorSize(cursorsize);


            }
        };

        CursorSmall = (RadioButton) v.findViewById(R.id.radio_smallCursor);
        CursorSmall.setOnClickListener(cursorsize);

        CursorMedium = (RadioButton) v.findViewById(R.id.radio_mediumCursor);
        CursorMedium.setOnClickListener(cursorsize);

        CursorLarge = (RadioButton) v.findViewById(R.id.radio_largeCursor);
        CursorLarge.setOnClickListener(cursorsize);

        mLblCursorSmall = (TextView) v.findViewById(R.id.lblCursorSmall);
        mLblCursorSmall.setOnClickListener(lableCursorsize);

        mLblCursorMedium = (TextView) v.findViewById(R.id.lblCursorMedium);
        mLblCursorMedium.setOnClickListener(lableCursorsize);

        mLblCursorLarge = (TextView) v.findViewById(R.id.lblCursorLarge);
        mLblCursorLarge.setOnClickListener(lableCursorsize);

        // The interval is held in ms and the bar in seconds: 10000 ms gives progress 10, which the
        // listener writes back as 10000.
        seekBar.setProgress(Constants.KEEP_ALIVE_INTERVAL / 1000);

        // Values 0 and 3 both show the small button; any value outside 0 to 3 leaves all three
        // unchecked.
        int Mousecursor = Constants.cursorsize;
        if (Mousecursor == 0) {
            CursorSmall.setChecked(true);

        } else if (Mousecursor == 1) {
            CursorMedium.setChecked(true);
        } else if (Mousecursor == 2) {
            CursorLarge.setChecked(true);
        } else if (Mousecursor == 3) {
            CursorSmall.setChecked(true);

        }
        return v;

    }

    protected void SendMouseCursorSize(String cursorsize) {
        if (BluetoothScreen.isFromBT) {
            BluetoothScreen.btSocketClient.MouseCursorSize(cursorsize);
        } else {
            // Each non-Bluetooth send builds a fresh UDPClient for Constants.ipAddress.
            UDPClient uc = new UDPClient(Constants.ipAddress);
            uc.MouseCursorSize(cursorsize);
        }


    }

    final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the confirmation dialog defined by AlertDialogFragment below, with the
            // R.string.disconnect_msg text.
            showDialog();
        }
    };

    View.OnClickListener advancedSettingsListener, detailsListener;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

    }

    @Override
    public void onPause() {
        super.onPause();

        // The flag is reset here, so isHomePaused is set once per batch of interval changes rather
        // than on every pause.
        if (isTimeoutChanged) {
            isTimeoutChanged = false;
            isHomePaused = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Index 3 marks this tab as current; DisplayOpt uses 1 for its own rotation handling.
        Constants.tabCurrentIndex = 3;

    }

    void showDialog() {
        AlertDialogFragment newFragment = new AlertDialogFragment();
        newFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Inner, non-static class, so it holds a reference to this Home, and its OK button can clear
     * switchtrue on it.
     */
    @SuppressLint("ValidFragment")
    public class AlertDialogFragment extends DialogFragment {
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            return new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(R.string.disconnect_msg)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    switchtrue = false;
                                }
                            })
                    .setNegativeButton(R.string.alert_dialog_cancel,
                            new DialogInterface.OnClickListener() {
                                // Cancel does nothing beyond closing the dialog.
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                }
                            })
                    .create();
        }
    }

    /**
     * Each step goes through the listeners, and each fires only when its value actually changes.
     * Progress 5 sets KEEP_ALIVE_INTERVAL to 5000 and marks the timeout changed, and the checkbox
     * change is saved to preferences. The small-cursor click always runs, updating
     * Constants.cursorsize and sending the size.
     */
    public void resetSettings() {
        seekBar.setProgress(5);
        chkBoxTutorial.setChecked(true);
        CursorSmall.performClick();
    }
}

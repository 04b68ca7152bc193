/*
 * Activity that does nothing beyond showing the show_me_how_popup layout as its content.
 */
package com.lenovo.quickcontrol.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.lenovo.quickcontrol.R;

public class MoreInfo extends Activity {

    Button btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_me_how_popup);
    }

}

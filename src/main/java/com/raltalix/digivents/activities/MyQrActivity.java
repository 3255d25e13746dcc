/*
 * Shows the signed-in user's check-in QR code, built by Utility.generateMyQrCode from the event
 * and user ids, and hides the header image; a null bitmap leaves the view empty.
 */
package com.raltalix.digivents.activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.raltalix.digivents.R;
import com.raltalix.digivents.Utility;

/**
 * The signed-in user's own QR code, for others to scan.
 */
public class MyQrActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr);
        ((ImageView) findViewById(R.id.ivQrCode)).setImageBitmap(Utility.generateMyQrCode(this));
    }

    @Override
    public boolean showHeaderImage() { return false; }
}

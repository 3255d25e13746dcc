package com.raltalix.digivents.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.raltalix.digivents.R;

/**
 * The message of a tapped notification: a plain screen that shows the message's id ("message_ID").
 */
public class PushMessageActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_plain);

        TextView tvPlainText = findViewById(R.id.tvPlainText);
        tvPlainText.setText(getString(R.string.messaggio_push, getIntent().getLongExtra("message_ID", 0)));
    }
}

package com.raltalix.digivents.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.raltalix.digivents.R;

/**
 * The events of a client: a plain screen that shows the client's id ("ID_CLIENTE").
 */
public class EventiActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_plain);

        TextView tvPlainText = findViewById(R.id.tvPlainText);
        tvPlainText.setText(getString(R.string.cliente_eventi, getIntent().getLongExtra("ID_CLIENTE", 0)));
    }
}

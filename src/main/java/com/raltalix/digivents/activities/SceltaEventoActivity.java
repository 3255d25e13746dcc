package com.raltalix.digivents.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.raltalix.digivents.R;

/**
 * The event choice: a plain screen that says no event is chosen.
 */
public class SceltaEventoActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_plain);

        TextView tvPlainText = findViewById(R.id.tvPlainText);
        tvPlainText.setText(R.string.nessun_evento);
    }
}

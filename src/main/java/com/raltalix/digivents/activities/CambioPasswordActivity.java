package com.raltalix.digivents.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.raltalix.digivents.R;

/**
 * Password change: a plain screen that shows the user it was opened for ("user", "idUser").
 */
public class CambioPasswordActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_plain);

        TextView tvPlainText = findViewById(R.id.tvPlainText);
        tvPlainText.setText(getString(R.string.utente_cambio_password,
                getIntent().getStringExtra("user"), getIntent().getLongExtra("idUser", 0)));
    }
}

package com.raltalix.digivents.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.raltalix.digivents.R;

/**
 * The chat of a tapped notification: a plain screen that shows the other user ("idUser", or with the new chat
 * "SENDER_ID", "SENDER_UK" and "SENDER_NAME").
 */
public class ChatActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_plain);

        TextView tvPlainText = findViewById(R.id.tvPlainText);
        if (getIntent().hasExtra("SENDER_ID"))
            tvPlainText.setText(getString(R.string.chat_nuova, getIntent().getStringExtra("SENDER_NAME"),
                    getIntent().getLongExtra("SENDER_ID", 0), getIntent().getStringExtra("SENDER_UK")));
        else
            tvPlainText.setText(getString(R.string.chat_utente, getIntent().getLongExtra("idUser", 0)));
    }
}

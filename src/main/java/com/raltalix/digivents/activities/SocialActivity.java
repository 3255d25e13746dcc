package com.raltalix.digivents.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.raltalix.digivents.R;

/**
 * The social wall of a tapped notification: a plain screen that shows the social type, wall and post
 * ("ID_TO", "ID_W", "ID_P").
 */
public class SocialActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_plain);

        TextView tvPlainText = findViewById(R.id.tvPlainText);
        tvPlainText.setText(getString(R.string.social_wall, getIntent().getLongExtra("ID_TO", 0),
                getIntent().getLongExtra("ID_W", 0), getIntent().getLongExtra("ID_P", 0)));
    }
}

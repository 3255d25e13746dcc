package com.raltalix.digivents.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.raltalix.digivents.R;
import com.raltalix.digivents.domain.models.EvtUser;

/**
 * The signed-in user's profile: a plain screen with the name and the company.
 */
public class ProfileActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_plain);

        EvtUser user = getApplicationData().USER_FULL();
        TextView tvPlainText = findViewById(R.id.tvPlainText);
        tvPlainText.setText(user.getFullName() + "\n" + user.getAzienda());
    }
}

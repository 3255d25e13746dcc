/*
 * Shows one attendee stored on the device: the id in the "idm" extra is looked up in the local
 * store, then the full name, the company and a new-contact label are filled in. The extras of the
 * intent drive the whole screen.
 */
package com.raltalix.digivents.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalix.digivents.R;
import com.raltalix.digivents.ThemeSettings;
import com.raltalix.digivents.Utility;
import com.raltalix.digivents.domain.models.EvtUserMinimal;
import com.raltalix.digivents.domain.services.EvtUserMinimalService;

/**
 * The profile of a user met (stored on the device): name and company; IS_NEW_CONTACT tells that the contact
 * was just added.
 */
public class ViewProfileActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_profile);

        ViewGroup layoutMain = findViewById(R.id.layout_main);
        // Applies the event's default text colour to every text in the main layout before any text
        // is set.
        Utility.setViewGroupTextColor(layoutMain, ThemeSettings.textColorDefault(getDigiventsContext()));

        // The lookup reads only the local store, so a user who was never saved with addToDb is not
        // found here.
        EvtUserMinimal user = getDigiventsContext().getService(EvtUserMinimalService.class)
                .findByIdInDb(getIntent().getLongExtra("idm", 0));
        ((TextView) findViewById(R.id.lbl_utente)).setText(user.getFullName());
        TextView lblAzienda = findViewById(R.id.lbl_azienda);
        // A null or empty company hides its label with GONE, so no blank line is left.
        if (user.getAzienda() != null && !user.getAzienda().isEmpty()) lblAzienda.setText(user.getAzienda());
        else lblAzienda.setVisibility(View.GONE);

        // The label shows only when IS_NEW_CONTACT is true; the extra defaults to false.
        findViewById(R.id.lbl_nuovo_contatto).setVisibility(
                getIntent().getBooleanExtra("IS_NEW_CONTACT", false) ? View.VISIBLE : View.GONE);
    }

    /**
     * This screen never shows the header image.
     */
    @Override
    public boolean showHeaderImage() { return false; }
}

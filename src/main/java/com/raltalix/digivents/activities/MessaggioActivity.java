/*
 * Shows the subject and body passed in the Intent, with placeholders filled from the stored user
 * and the current event, on the theme's text background and colour. When the Intent carries
 * idAppuntamento, a rating row appears. Its button builds a Valutazione from the event, the user,
 * the session and the star count, then sends it on a worker thread. The result comes back on the
 * UI thread as a toast.
 */
package com.raltalix.digivents.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltalix.digivents.R;
import com.raltalix.digivents.ThemeSettings;
import com.raltalix.digivents.Utility;
import com.raltalix.digivents.application.services.ServiceFactory;
import com.raltalix.digivents.domain.models.Valutazione;

import java.util.Collections;
import java.util.List;

/**
 * Shows a message ("subject", "body"), with the user's placeholders filled. With "idAppuntamento" the user can
 * rate that session: the vote is sent to the server (DigiventsService.sendRates).
 */
public class MessaggioActivity extends DeaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_messaggio);

        ViewGroup llMessaggio = findViewById(R.id.llMessaggio);
        llMessaggio.setBackground(ThemeSettings.getTextBackgroundDrawable(getDigiventsContext()));
        Utility.setViewGroupTextColor(llMessaggio, ThemeSettings.textColorDefault(getDigiventsContext()));

        ((TextView) findViewById(R.id.tvSubject)).setText(fill(getIntent().getStringExtra("subject")));
        ((TextView) findViewById(R.id.tvBody)).setText(fill(getIntent().getStringExtra("body")));

        // hasExtra decides, not the value, so an idAppuntamento of 0 still shows the rating row.
        if (getIntent().hasExtra("idAppuntamento")) {
            final long idAppuntamento = getIntent().getLongExtra("idAppuntamento", 0);
            findViewById(R.id.llRating).setVisibility(View.VISIBLE);
            findViewById(R.id.btnSendRate).setOnClickListener(v -> {
                // getRating returns a float, and the cast drops the fraction, so 3.5 stars sends
                // 3.
                int voto = (int) ((RatingBar) findViewById(R.id.rbVoto)).getRating();
                sendRate(new Valutazione(getApplicationData().ID_EVENTO(), getApplicationData().ID_USER(), idAppuntamento, voto));
            });
        }
    }

    private String fill(String text) {
        // A missing extra stays null. The placeholders use the stored full user; when that user is
        // null, only the event name is filled.
        return text == null ? null : Utility.replaceUserVars(this, getApplicationData().USER_FULL(), text);
    }

    private void sendRate(Valutazione valutazione) {
        final String authCookie = Utility.loadUserPreference(this, "AUTH_COOKIE");
        final List<Valutazione> valutazioni = Collections.singletonList(valutazione);
        final View btnSend = findViewById(R.id.btnSendRate);
        // Disabled before the request starts, so a second tap can't send the same vote while the
        // first request is running.
        btnSend.setEnabled(false);

        new Thread(() -> {
            boolean sent;
            try {
                // Blocking Retrofit call, so it runs off the UI thread; a response outside 2xx
                // counts as a failure, the same as an exception.
                sent = ServiceFactory.getService().sendRates(authCookie, valutazioni).execute().isSuccessful();
            } catch (Exception ex) {
                ex.printStackTrace();
                sent = false;
            }
            // Copied into a final local so the UI-thread lambda can read it.
            final boolean ok = sent;
            runOnUiThread(() -> {
                // After a failure the user may send again.
                btnSend.setEnabled(!ok);
                Utility.showToast(this, getString(ok ? R.string.rate_sent : R.string.rate_error));
            });
        }).start();
    }
}

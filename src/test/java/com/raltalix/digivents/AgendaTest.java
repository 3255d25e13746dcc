/*
 * Runs the agenda screen under Robolectric against the stub server and the event loaded by
 * TestSupport, as one scenario from day navigation to sending a rating. The ids helper reads the
 * shown list in order, so each check compares a whole day or search result as one string. Searches
 * go through the adapter's filter, which publishes later, so those checks poll with idleUntil
 * instead of asserting right after setText.
 */
package com.raltalix.digivents;

import static com.raltalix.digivents.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raltalix.digivents.activities.AgendaActivity;
import com.raltalix.digivents.activities.MessaggioActivity;
import com.raltalix.digivents.domain.models.Appuntamento;
import com.raltalix.digivents.domain.models.EvtUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.DigiventsServer;

@RunWith(RobolectricTestRunner.class)
public class AgendaTest {

    /** Days in order with back/next, search on the 12-session day, a tap on a session and its rating. */
    @Test
    public void browseSearchOpenAndRate() throws Exception {
        Digivents app = TestSupport.loadEvent();
        DigiventsServer server = TestSupport.server();
        // Signs in user 1001 so the message text and the rating carry a known name and id.
        app.getApplicationData().signIn("anna", new Gson().fromJson("{id:1001,nome:'Anna',cognome:'Rossi'}", EvtUser.class), "AUTH=x");

        Intent intent = new Intent(app, AgendaActivity.class).putExtra("IdTipoOggetto", 10L).putExtra("titolo", "Agenda");
        AgendaActivity agenda = Robolectric.buildActivity(AgendaActivity.class, intent).setup().get();
        ListView lv = agenda.findViewById(R.id.lvAgenda);
        EditText etSearch = agenda.findViewById(R.id.etSearch);
        View back = agenda.findViewById(R.id.btnBackAgenda), next = agenda.findViewById(R.id.btnNextAgenda);

        // On the first day back and the search box are hidden; after next, on the 12-session day,
        // both show.
        assertEquals("201 202 213", ids(lv));
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(View.GONE, etSearch.getVisibility());

        next.performClick();
        assertEquals(12, lv.getCount());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, etSearch.getVisibility());
        etSearch.setText("sala b");
        // The filter result arrives later, so the check polls until the list matches.
        assertTrue(idleUntil(() -> "206 207 209".equals(ids(lv))));
        etSearch.setText("09:");
        // The search 09: matches the time part of the shown text, not only titles.
        assertTrue(idleUntil(() -> "203 204".equals(ids(lv))));

        next.performClick();
        next.performClick();
        // Two more days reach the last one, where next is hidden; the ids are compared in display
        // order.
        assertEquals("216 215", ids(lv));
        assertEquals(View.GONE, next.getVisibility());
        back.performClick();
        back.performClick();
        // Two backs return to the first day with its full list.
        assertEquals("201 202 213", ids(lv));

        // Tapping the first row must start MessaggioActivity with that session's id.
        lv.performItemClick(null, 0, 0);
        Intent msg = shadowOf(agenda).getNextStartedActivity();
        assertEquals(MessaggioActivity.class.getName(), msg.getComponent().getClassName());
        assertEquals(201, msg.getLongExtra("idAppuntamento", 0));

        MessaggioActivity messaggio = Robolectric.buildActivity(MessaggioActivity.class, msg).setup().get();
        assertEquals("Benvenuto", text(messaggio, R.id.tvSubject));
        assertEquals("Gentile Anna Rossi, benvenuto a Expo Demo 2027!", text(messaggio, R.id.tvBody));
        ((RatingBar) messaggio.findViewById(R.id.rbVoto)).setRating(4);
        // Counts the ratings already on the stub server so the new one is read at that index
        // whatever ran earlier.
        int sent = server.ratings.size();
        messaggio.findViewById(R.id.btnSendRate).performClick();
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Valutazione inviata, grazie!", ShadowToast.getTextOfLatestToast());
        JsonObject rating = server.ratings.get(sent);
        // The sent rating must carry event 100, user 1001, session 201 and the 4 stars set above.
        assertEquals("100 1001 201 4", rating.get("IdEvento") + " " + rating.get("IdUtente") + " "
                + rating.get("IdAppuntamento") + " " + rating.get("Voto"));
    }

    private static String ids(ListView lv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getCount(); i++)
            s.append(i == 0 ? "" : " ").append(((Appuntamento) lv.getItemAtPosition(i)).getId());
        return s.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}

package com.raltalix.digivents;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalix.digivents.activities.AgendaActivity;
import com.raltalix.digivents.activities.MessaggioActivity;
import com.raltalix.digivents.domain.models.Appuntamento;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgendaTmpTest {
    @Test
    public void tabbedAndSingle() throws Exception {
        Digivents app = TestSupport.loadEvent();
        app.getConfigConstants().TABBED_AGENDA = true;
        AgendaActivity a = Robolectric.buildActivity(AgendaActivity.class, new Intent(app, AgendaActivity.class).putExtra("IdTipoOggetto", 10L)).setup().get();
        LinearLayout ll = a.findViewById(R.id.ll_dates);
        System.out.println("TMP buttons " + ll.getChildCount() + " hsv " + a.findViewById(R.id.hsv_dates).getVisibility() + " rl " + a.findViewById(R.id.rlAgendaBackAndNext).getVisibility());
        for (int i = 0; i < ll.getChildCount(); i++) System.out.println("TMP btn " + ((Button) ll.getChildAt(i)).getText());
        ListView lv = a.findViewById(R.id.lvAgenda);
        System.out.println("TMP count " + lv.getCount());
        ll.getChildAt(1).performClick();
        System.out.println("TMP count after tap " + lv.getCount() + " data " + ((TextView) a.findViewById(R.id.tvDataAgenda)).getText());
        lv.performItemClick(null, 0, 0);
        Intent m = shadowOf(a).getNextStartedActivity();
        System.out.println("TMP " + m.getExtras());

        AgendaActivity t0 = Robolectric.buildActivity(AgendaActivity.class, new Intent(app, AgendaActivity.class)).setup().get();
        System.out.println("TMP type0 buttons " + ((LinearLayout) t0.findViewById(R.id.ll_dates)).getChildCount());

        app.getConfigConstants().TABBED_AGENDA = false;
        AgendaActivity s = Robolectric.buildActivity(AgendaActivity.class, new Intent(app, AgendaActivity.class).putExtra("IdAppuntamento", 220L).putExtra("titolo", "X")).setup().get();
        ListView lv2 = s.findViewById(R.id.lvAgenda);
        System.out.println("TMP single title " + ((TextView) s.findViewById(R.id.tvTitolo)).getText() + " count " + lv2.getCount() + " back " + s.findViewById(R.id.btnBackAgenda).getVisibility() + " next " + s.findViewById(R.id.btnNextAgenda).getVisibility());
        lv2.performItemClick(null, 0, 0);
        Intent m2 = shadowOf(s).getNextStartedActivity();
        System.out.println("TMP " + m2.getExtras());
        MessaggioActivity msg = Robolectric.buildActivity(MessaggioActivity.class, m2).setup().get();
        System.out.println("TMP rating " + msg.findViewById(R.id.llRating).getVisibility() + " body " + ((TextView) msg.findViewById(R.id.tvBody)).getText());

        AgendaActivity none = Robolectric.buildActivity(AgendaActivity.class, new Intent(app, AgendaActivity.class)).setup().get();
        System.out.println("TMP none count " + ((ListView) none.findViewById(R.id.lvAgenda)).getCount());
    }
}

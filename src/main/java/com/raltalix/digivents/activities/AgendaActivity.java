/*
 * Shows appointments one day at a time. onCreate gathers Appuntamento objects from one of three
 * sources chosen by the intent extras, groups them in appuntamenti under a yyyy-MM-dd key, sorts
 * each day by time and sorts the day keys into appDates. currentDateIdx indexes appDates, and
 * populate() redraws the date label, the back and next arrows and lvAgenda with a fresh adapter
 * for that day. Days are switched by the arrows, or in tabbed mode by a row of date buttons whose
 * tags hold the day index. The search box filters the current adapter, and tapping a row opens
 * MessaggioActivity through itemSelected.
 */
package com.raltalix.digivents.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalix.digivents.FontSettings;
import com.raltalix.digivents.R;
import com.raltalix.digivents.ThemeSettings;
import com.raltalix.digivents.Utility;
import com.raltalix.digivents.domain.models.Appuntamento;
import com.raltalix.digivents.domain.models.TipoOggetto;
import com.raltalix.digivents.ui.adapters.AgendaListContentAdapter;
import com.raltalix.digivents.ui.components.fontawesome.TextAwesome;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgendaActivity extends DeaActivity {

    /**
     * Request code that onRequestPermissionsResult consumes without further action.
     */
    public static final int REQUEST_PERMISSION_READ_WRITE_CALENDAR = 1;

    /**
     * Day key in sdfInternal's yyyy-MM-dd form, mapped to that day's appointments.
     */
    private Map<String, List<Appuntamento>> appuntamenti;
    /**
     * Keys of appuntamenti in date order; currentDateIdx is an index into this list.
     */
    private List<String> appDates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_raltalix_agenda);

        // etSearch must be set before populate runs, since populate clears it and shows or hides
        // it.
        etSearch = findViewById(R.id.etSearch);

        TextView tvTitolo = findViewById(R.id.tvTitolo);

        // With a titolo extra the heading is shown centered; otherwise it is hidden, though the
        // single-appointment branch below can show it again with the type label.
        String titolo = getIntent().getStringExtra("titolo");
        if (titolo != null) {
            tvTitolo.setText(titolo);
            tvTitolo.setGravity(Gravity.CENTER_HORIZONTAL);
            tvTitolo.setVisibility(View.VISIBLE);
        } else {
            tvTitolo.setVisibility(View.GONE);
        }

        boolean tabbedAgenda = getConfigConstants().TABBED_AGENDA;

        appuntamenti = new HashMap<String, List<Appuntamento>>();


        // Key format for grouping and sorting; the zero-padded year-month-day form makes string
        // order match date order.
        sdfInternal = new SimpleDateFormat("yyyy-MM-dd");

        // Display format for day labels: the device's locale date format unless the tabbed branch
        // replaces it with day and short month.
        sdf = (SimpleDateFormat) DateFormat.getDateFormat(AgendaActivity.this);


        // IdAppuntamento takes priority over IdTipoOggetto: only that one appointment is shown,
        // under its own day, and nothing is added if it is not found.
        if (getIntent().hasExtra("IdAppuntamento")) {
            long idAppuntamento = getIntent().getLongExtra("IdAppuntamento", 0);
            Appuntamento appuntamento = getDigiventsContext().getApplicationData().findAppuntamentoInAgenda(idAppuntamento);
            if (appuntamento != null) {
                TipoOggetto t = this.getApplicationData().findTipoOggetto(appuntamento.getIdTipoOggetto());
                if (t != null) {
                    tvTitolo.setText(t.getLabelTipoOggetto());
                    tvTitolo.setGravity(Gravity.CENTER_HORIZONTAL);
                    tvTitolo.setVisibility(View.VISIBLE);
                }

                String date = sdfInternal.format(appuntamento.getDataOra().getTime());
                if (!appuntamenti.containsKey(date))
                    appuntamenti.put(date, new ArrayList<Appuntamento>());

                appuntamenti.get(date).add(appuntamento);
            }
        } else {
            // A missing IdTipoOggetto reads as 0. Tabbed mode calls findAllAppuntamenti even
            // without the extra, while list mode loads findAgenda only when the extra is present
            // and otherwise leaves appuntamenti empty.
            long idTipoOggetto = getIntent().getLongExtra("IdTipoOggetto", 0);

            if (tabbedAgenda) {

                sdf = new SimpleDateFormat("dd MMM");

                for (Appuntamento appuntamento : this.getApplicationData().findAllAppuntamenti(idTipoOggetto)) {
                    String day = sdfInternal.format(appuntamento.getDataOra().getTime());

                    if (!appuntamenti.containsKey(day))
                        appuntamenti.put(day, new ArrayList<Appuntamento>());

                    appuntamenti.get(day).add(appuntamento);
                }
            } else {
                if (getIntent().hasExtra("IdTipoOggetto")) {
                    sdf = (SimpleDateFormat) DateFormat.getDateFormat(AgendaActivity.this);

                    for (Appuntamento t : getDigiventsContext().getApplicationData().findAgenda(idTipoOggetto)) {
                        String day = sdfInternal.format(t.getDataOra().getTime());

                        if (!appuntamenti.containsKey(day))
                            appuntamenti.put(day, new ArrayList<Appuntamento>());

                        appuntamenti.get(day).add(t);
                    }
                }
            }
        }

        this.appDates = new ArrayList<String>();
        for (String k : appuntamenti.keySet()) {
            this.appDates.add(k);
            // Each day's list is sorted in place by getDataOra().getTime(), so the adapter shows
            // appointments in time order.
            Collections.sort(appuntamenti.get(k), new Comparator<Appuntamento>() {
                @Override
                public int compare(Appuntamento lhs, Appuntamento rhs) {
                    return lhs.getDataOra().getTime().compareTo(rhs.getDataOra().getTime());
                }
            });
        }

        try {
            // Keys are compared as parsed dates; if parsing fails the comparator falls back to
            // plain string order.
            Collections.sort(this.appDates, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    try {
                        Date ldate = sdfInternal.parse(lhs);
                        Date rdate = sdfInternal.parse(rhs);

                        return ldate.compareTo(rdate);
                    } catch (Exception ex) {
                        return lhs.compareTo(rhs);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Starts on the earliest day.
        this.currentDateIdx = 0;


        TextAwesome btnBack = findViewById(R.id.btnBackAgenda);
        // Back steps one day; at index 0 the decrement is undone and nothing is redrawn.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                --AgendaActivity.this.currentDateIdx;
                if (AgendaActivity.this.currentDateIdx < 0)
                    ++AgendaActivity.this.currentDateIdx;
                else
                    AgendaActivity.this.populate();
            }
        });

        TextAwesome btnNext = findViewById(R.id.btnNextAgenda);
        // Next steps forward; past the last day the increment is undone. With appDates empty the
        // index returns to 0 and populate is not called.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ++AgendaActivity.this.currentDateIdx;
                if (AgendaActivity.this.currentDateIdx >= AgendaActivity.this.appDates.size())
                    --AgendaActivity.this.currentDateIdx;
                else
                    AgendaActivity.this.populate();
            }
        });

        ViewGroup g = (ViewGroup) findViewById(android.R.id.content).getRootView();
        Utility.setAppFont(g, AgendaActivity.this);

        // Tabbed mode hides the arrow row and builds the date buttons before the first populate,
        // so the first button is highlighted along with day 0.
        if (tabbedAgenda) {
            findViewById(R.id.rlAgendaBackAndNext).setVisibility(View.GONE);
            this.buildNewDateNavigator();
        }


        // With no appointments populate is skipped and the list stays empty.
        if (!appuntamenti.isEmpty())
            this.populate();

        etSearch.addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
                // lvAgenda is null until the first populate, so typing before that does nothing;
                // the adapter cast sits inside the catch, so a failed filter is only printed.
                if(lvAgenda == null)
                    return;
                try{
                    ((AgendaListContentAdapter)lvAgenda.getAdapter()).getFilter().filter(s);
                }
                catch(Throwable ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

    }

    private View.OnClickListener onDateClickListener;

    /**
     * Shared by all date buttons: it resets every child of ll_dates to the normal cell drawable,
     * switches to the day in the clicked button's tag, repopulates and then darkens the clicked
     * button. Every child must be a Button with an Integer tag, as buildNewDateNavigator creates
     * them.
     */
    private class OnDateClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            LinearLayout oLayout = AgendaActivity.this.findViewById(R.id.ll_dates);

            for (int i = 0; i < oLayout.getChildCount(); i++) {
                Button oButton = (Button) oLayout.getChildAt(i);

                oButton.setBackground(ThemeSettings.Cell.getBackgroundDrawable(getDigiventsContext()));

            }

            AgendaActivity.this.currentDateIdx = (int) v.getTag();

            populate();

            Button oButton = (Button) v;
            oButton.setBackground(ThemeSettings.Cell.getBackgroundDrawableDark(getDigiventsContext()));

        }
    }

    private void buildNewDateNavigator() {
        LinearLayout oLayout = this.findViewById(R.id.ll_dates);

        this.findViewById(R.id.hsv_dates).setVisibility(View.VISIBLE);

        onDateClickListener = new OnDateClickListener();
        // Sizes in dp scaled by density: at density 2 the margin is 20px, the height 90px and the
        // width round(247.5) = 248px. The one LayoutParams object is shared by every button.
        int oRightMargin = Math.round(10.0f * Utility.getDensity(this));
        int oHeight = Math.round(45.0f * Utility.getDensity(this));
        int oWidth = Math.round(oHeight * 2.75f);
        LinearLayout.LayoutParams oLayoutParams = new LinearLayout.LayoutParams(oWidth, oHeight);
        oLayoutParams.setMarginEnd(oRightMargin);

        for (int i = 0; i < appDates.size(); i++) {
            String date = appDates.get(i);

            Button oButton = new Button(this);
            // The label is the key reformatted with sdf and lowercased; if the key cannot be
            // parsed the raw key is shown.
            try {
                oButton.setText(sdf.format(sdfInternal.parse(date)).toLowerCase());
            } catch (Exception ex) {
                oButton.setText(date.toLowerCase());
            }

            oButton.setTextSize(16f);

            // The tag is the index into appDates that OnDateClickListener reads back.
            oButton.setTag(i);

            oButton.setTypeface(FontSettings.getFontBold(getDigiventsContext()), Typeface.BOLD);

            oButton.setLayoutParams(oLayoutParams);

            oButton.setBackground(ThemeSettings.Cell.getBackgroundDrawable(getDigiventsContext()));
            oButton.setTextColor(ThemeSettings.Cell.textColor(getDigiventsContext()));

            oButton.setOnClickListener(onDateClickListener);

            oLayout.addView(oButton);
        }

        // Selezioniamo subito il primo bottone
        if (oLayout.getChildCount() > 0) {
            Button oButton = (Button) oLayout.getChildAt(0);
            oButton.setBackground(ThemeSettings.Cell.getBackgroundDrawableDark(getDigiventsContext()));
        }
    }

    /**
     * Redraws for appDates.get(currentDateIdx). Any exception, such as an index outside appDates
     * or a null day list, stops the update at that point and is only printed.
     */
    private void populate() {
        try {
            TextView tvData = findViewById(R.id.tvDataAgenda);
            try {
                tvData.setText(sdf.format(sdfInternal.parse(appDates.get(currentDateIdx))).toLowerCase());
            } catch (Exception ex) {
                tvData.setText(appDates.get(currentDateIdx).toLowerCase());
            }

            // For this one event id the date label is hidden; the arrows are still updated.
            if (this.getApplicationData().ID_EVENTO() == 849)
                tvData.setVisibility(View.GONE);

            // Back is hidden on the first day and next on the last; with a single day both are
            // hidden.
            if (currentDateIdx == 0)
                findViewById(R.id.btnBackAgenda).setVisibility(View.GONE);
            else
                findViewById(R.id.btnBackAgenda).setVisibility(View.VISIBLE);

            if (currentDateIdx == appDates.size() - 1)
                findViewById(R.id.btnNextAgenda).setVisibility(View.GONE);
            else
                findViewById(R.id.btnNextAgenda).setVisibility(View.VISIBLE);

            List<Appuntamento> apptms = appuntamenti.get(appDates.get(currentDateIdx));

            // Clearing the search fires afterTextChanged against the previous adapter before the
            // new one is set, so the new day starts unfiltered. Search is shown only for more than
            // 10 appointments.
            etSearch.setText("");
            if(apptms.size() > 10)
                etSearch.setVisibility(View.VISIBLE);
            else
                etSearch.setVisibility(View.GONE);

            lvAgenda = findViewById(R.id.lvAgenda);

            // A new adapter per day; the click listener reads the Appuntamento at the tapped
            // position and hands it to itemSelected.
            AgendaListContentAdapter aa = new AgendaListContentAdapter(getDigiventsContext(),
                    R.layout.com_raltalix_agenda_row_layout, apptms, this, new Handler());

            lvAgenda.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Appuntamento apt = (Appuntamento) parent.getItemAtPosition(position);
                    itemSelected(apt);
                }
            });
            lvAgenda.setAdapter(aa);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The calendar request code is consumed here; all others go to DeaActivity.
        switch (requestCode) {
            case REQUEST_PERMISSION_READ_WRITE_CALENDAR: {
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }

    }

    private SimpleDateFormat sdf;
    private SimpleDateFormat sdfInternal;
    private int currentDateIdx;

    private ListView lvAgenda;
    private EditText etSearch;

    public void itemSelected(Appuntamento appuntamento) {
        // body stays null when the appointment has no dettaglio; otherwise it is trimmed and has
        // user variables filled in from USER_FULL.
        String body = null;

        if (appuntamento.getDettaglio() != null) {
            body = appuntamento.getDettaglio().trim();
            body = Utility.replaceUserVars(getApplicationContext(), getApplicationData().USER_FULL(), body);
        }

        Intent intent = new Intent(this, MessaggioActivity.class);
        // The subject falls back to testo when titolo is null.
        intent.putExtra("subject", appuntamento.getTitolo() == null ? appuntamento.getTesto() : appuntamento.getTitolo());
        intent.putExtra("body", body);
        // Se l'appuntamento si riferisce ad un tipooggetto che consente la votazione,
        // aggiungo l'id dell'appuntamento
        try {
            // If the type is not found, t is null and isRating throws; the catch swallows it and
            // the activity starts without idAppuntamento.
            TipoOggetto t = getDigiventsContext().getApplicationData().findTipoOggetto(appuntamento.getIdTipoOggetto());
            if (t.isRating())
                intent.putExtra("idAppuntamento", appuntamento.getId());
        } catch (Exception ex) {
        }

        this.startActivity(intent);
    }
}

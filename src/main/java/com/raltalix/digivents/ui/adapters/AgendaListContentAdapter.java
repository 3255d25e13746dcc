/*
 * Backs an agenda day's ListView: getView fills a row from one Appuntamento and the filter narrows
 * the rows shown. The adapter holds two lists: the caller's list, which the filter always
 * searches, and the ArrayAdapter's own copy, which getView shows and publishResults replaces. The
 * ora, titolo and testo helpers build both the shown texts and the searched text, so a search
 * matches exactly what the user sees.
 */
package com.raltalix.digivents.ui.adapters;

import android.app.Activity;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.raltalix.digivents.Digivents;
import com.raltalix.digivents.R;
import com.raltalix.digivents.ThemeSettings;
import com.raltalix.digivents.domain.models.Appuntamento;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one agenda day: time, title (the text when there is no title) and text, on the event's cell
 * colours. The filter keeps the rows whose shown texts contain the typed text.
 */
public class AgendaListContentAdapter extends ArrayAdapter<Appuntamento> {

    private final Digivents context;
    private final int rowLayout;
    private final Activity activity;
    /**
     * The full day, left unchanged so every search starts from all rows rather than from the
     * previous result.
     */
    private final List<Appuntamento> appuntamenti;
    private Filter filter;

    public AgendaListContentAdapter(Digivents context, int rowLayout, List<Appuntamento> appuntamenti, Activity activity, Handler handler) {
        // The adapter works on its own copy: filtering clears and refills it, never the caller's list.
        super(activity, rowLayout, new ArrayList<Appuntamento>(appuntamenti));
        this.context = context;
        this.rowLayout = rowLayout;
        this.activity = activity;
        this.appuntamenti = appuntamenti;
    }

    private static String ora(Appuntamento a) {
        return DateFormat.format("HH:mm", a.getDataOra()).toString();
    }

    private static String titolo(Appuntamento a) {
        return a.getTitolo() == null ? a.getTesto() : a.getTitolo();
    }

    /**
     * The text under the title; none when the text is already the title.
     */
    private static String testo(Appuntamento a) {
        // Example: with no title and the text Pausa, the row's title is Pausa and this returns an
        // empty string, so the text line is hidden.
        return a.getTitolo() == null || a.getTesto() == null ? "" : a.getTesto();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row still shows another item's values, which is why every view below is set
        // again.
        if (row == null)
            row = activity.getLayoutInflater().inflate(rowLayout, parent, false);

        Appuntamento a = getItem(position);
        int textColor = ThemeSettings.Cell.textColor(context);

        row.findViewById(R.id.llAgendaCell).setBackground(ThemeSettings.Cell.getBackgroundDrawable(context));

        TextView tvOra = row.findViewById(R.id.tvAgendaOra);
        tvOra.setText(ora(a));
        tvOra.setTextColor(textColor);

        TextView tvTitolo = row.findViewById(R.id.tvAgendaTitolo);
        tvTitolo.setText(titolo(a));
        tvTitolo.setTextColor(textColor);

        TextView tvTesto = row.findViewById(R.id.tvAgendaTesto);
        tvTesto.setText(testo(a));
        tvTesto.setTextColor(textColor);
        // GONE rather than an empty text, so a row without text takes no extra height.
        tvTesto.setVisibility(testo(a).isEmpty() ? View.GONE : View.VISIBLE);

        return row;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // An empty or null constraint matches every row, since every string contains
                    // the empty string.
                    String search = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                    List<Appuntamento> found = new ArrayList<Appuntamento>();
                    for (Appuntamento a : appuntamenti) {
                        // Example: a session at 09:15 gives a searched text beginning with 09:15,
                        // so the search 09: finds it by its time; the match is case-insensitive
                        // through toLowerCase.
                        String shown = ora(a) + " " + titolo(a) + " " + testo(a);
                        if (shown.toLowerCase().contains(search))
                            found.add(a);
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Notifications are held off during clear and addAll so the list is redrawn
                    // once, by notifyDataSetChanged.
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<Appuntamento>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}

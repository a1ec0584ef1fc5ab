/*
 * Shows the events returned by EventoORM in an animated list, sorted by start date and scrolled to
 * just before the first event tagged "forzagrifo". The object mapper binds each event to a row in
 * one of two forms. Tagged events show their date or date range in larger text, with buttons to
 * add the event to a calendar or look up its address in a map app. Other events show when they
 * were played and display their tag. The list's scroll state passes through a static Parcelable
 * that onSaveInstanceState and onRestoreInstanceState fill and onResume applies once.
 */
package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelin.acperugia.db.orm.EventoORM;
import com.valrelin.acperugia.model.Evento;
import com.valrelin.acperugia.ui.alv.AnimatedListView;
import com.valrelin.acperugia.ui.alv.AnimatedListViewAdapter;
import com.valrelin.acperugia.ui.alv.AnimatedListViewObjectMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EventiActivity extends Activity {

    /**
     * Tag that selects the upcoming-event row form and the initial scroll target; it is compared
     * with equals, so spelling and case must match exactly.
     */
    private static final String EVENTO_TAG_STOP = "forzagrifo";
    /**
     * Format of the start and end strings stored on each event; the three output formats render
     * parsed dates for display.
     */
    private static final SimpleDateFormat _dateFormatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat _dateFormatOut = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ITALIAN);
    private static final SimpleDateFormat _datePlayedFormatOut = new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN);
    private static final SimpleDateFormat _timePlayedFormatOut = new SimpleDateFormat("HH:mm", Locale.ITALIAN);

    private AnimatedListView eventiListView;
    private List<Evento> eventiList;

    /**
     * Index of the first tagged event after sorting, or the list size when no event has the tag.
     */
    private int nextEventPos = 0;

    /**
     * Static, so the state is kept between the save and restore callbacks and onResume, which
     * clears it after use so that it is applied once.
     */
    private static Parcelable listViewState = null;

    /**
     * Rebuilds the adapter from the current eventiList and swaps it in, which redraws every row.
     */
    private Runnable reloadPostList = new Runnable() {
        @Override
        public void run() {
            AnimatedListViewAdapter postListAdapter = new AnimatedListViewAdapter(EventiActivity.this, R.layout.eventi_list_item, eventiList, objectMapper);
            eventiListView.setAdapter(postListAdapter);
        }
    };

    private AnimatedListViewObjectMapper objectMapper = new AnimatedListViewObjectMapper() {
        @Override
        public void bindObjectToView(Object object, View v) {
            final Evento evento = (Evento) object;

            TextView tvTitoloEvento = (TextView) v.findViewById(R.id.tvTitoloEvento);
            tvTitoloEvento.setText(evento.getTitolo());

            final TextView tvDataEvento = (TextView) v.findViewById(R.id.tvDataEvento);

            Date dataInizio;
            Date dataFine = null;

            // Each date falls back to the current time when its string does not parse, so a bad
            // end date paired with a good start date shows a range ending now.
            if (evento.getTagEvento().equals(EVENTO_TAG_STOP)) {
                try {
                    dataInizio = _dateFormatIn.parse(evento.getDataInizio());
                } catch (ParseException e) {
                    dataInizio = Calendar.getInstance().getTime();
                }

                try {
                    dataFine = _dateFormatIn.parse(evento.getDataFine());
                } catch (ParseException e) {
                    dataFine = Calendar.getInstance().getTime();
                }

                // Equal start and end show a single date-time; otherwise the text reads "Dal
                // <start> al <end>".
                if (dataInizio.equals(dataFine))
                    tvDataEvento.setText(_dateFormatOut.format(dataInizio));
                else
                    tvDataEvento.setText("Dal " + _dateFormatOut.format(dataInizio) + " al " + _dateFormatOut.format(dataFine));
            } else {
                try {
                    dataInizio = _dateFormatIn.parse(evento.getDataInizio());
                } catch (ParseException e) {
                    dataInizio = Calendar.getInstance().getTime();
                }

                // Untagged events read only the start date, shown as "Giocata il dd-MM-yyyy alle
                // ore HH:mm".
                tvDataEvento.setText("Giocata il " + _datePlayedFormatOut.format(dataInizio) + " alle ore " + _timePlayedFormatOut.format(dataInizio));
            }

            TextView tvTestoEvento = (TextView) v.findViewById(R.id.tvTestoEvento);
            tvTestoEvento.setText(evento.getTesto());

            if (!evento.getTagEvento().equals(EVENTO_TAG_STOP)) {
                tvTestoEvento.setTextSize(12);
            } else {
                tvTestoEvento.setTextSize(18);
            }

            LinearLayout llEventoBtns = (LinearLayout) v.findViewById(R.id.llEventoBtns);
            TextView tvTagEvento = (TextView) v.findViewById(R.id.tvTagEvento);

            if (evento.getTagEvento().equals(EVENTO_TAG_STOP)) {
                ImageView ivEventoBt1 = (ImageView) v.findViewById(R.id.ivEventoBt1);
                ImageView ivEventoBt2 = (ImageView) v.findViewById(R.id.ivEventoBt2);

                // dataFine is non-null here because the same tag check assigned it above.
                final long dataInizioInMillis = dataInizio.getTime();
                final long dataFineInMillis = dataFine.getTime();

                ivEventoBt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens a calendar editor prefilled with title, description, and start and
                        // end in epoch milliseconds, as a timed rather than all-day event.
                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("title", evento.getTitolo());
                        intent.putExtra("beginTime", dataInizioInMillis);
                        intent.putExtra("endTime", dataFineInMillis);
                        intent.putExtra("allDay", false);
                        intent.putExtra("description", evento.getTesto());
                        startActivity(intent);
                    }
                });

                ivEventoBt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String s = "";

                        if (evento.getIndirizzo() == null) {
                            Toast.makeText(view.getContext(), R.string.msg_eventi_no_address, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // UTF-8 is a charset every Java platform must support, so the
                                // catch does not run and s holds the encoded address.
                                s = URLEncoder.encode(evento.getIndirizzo(), "utf-8");
                            } catch (UnsupportedEncodingException ignored) {
                            }

                            // geo:0,0 with a q parameter asks a map app to search for the address
                            // rather than show a fixed coordinate.
                            String url = "geo:0,0?q=" + s;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    }
                });

                // Tagged rows show the buttons and hide the tag text.
                llEventoBtns.setVisibility(View.VISIBLE);
                tvTagEvento.setVisibility(View.GONE);

                tvTagEvento.setText(evento.getTagEvento());
            } else {
                llEventoBtns.setVisibility(View.GONE);
                tvTagEvento.setText(evento.getTagEvento());
                tvTagEvento.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventi);

        eventiListView = (AnimatedListView) findViewById(R.id.alvEventi);

        eventiList = EventoORM.getEventi(getApplicationContext());

        // Sorts by parsed start date, oldest first. An unparsable start date throws
        // IllegalArgumentException out of the sort, unlike row binding, which falls back to the
        // current time.
        Collections.sort(eventiList, new Comparator<Evento>() {
            @Override
            public int compare(Evento o1, Evento o2) {
                try {
                    return _dateFormatIn.parse(o1.getDataInizio()).compareTo(_dateFormatIn.parse(o2.getDataInizio()));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });

        // Counts the events before the first tagged one; for example, tags [a, b, forzagrifo, c]
        // give nextEventPos 2.
        for (Evento e : eventiList) {
            if (e.getTagEvento().equals(EVENTO_TAG_STOP))
                break;
            else
                nextEventPos++;
        }

        final AnimatedListViewAdapter eventiListAdapter = new AnimatedListViewAdapter(this, R.layout.eventi_list_item, eventiList, objectMapper);
        // Shown in place of the list when the adapter has no events.
        eventiListView.setEmptyView(findViewById(R.id.empty_list_item));
        eventiListView.setAdapter(eventiListAdapter);
        // Selects the row before the first tagged event, so one earlier event stays in view above
        // it; in the example above that is row 1. With no tagged event this is the last row, and
        // an empty list selects 0.
        eventiListView.setSelection(nextEventPos > 0 ? nextEventPos - 1 : nextEventPos);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (eventiListView != null) {
            // Saved both in the bundle and in the static field, so an onResume later in the same
            // process can apply it even when no restore call happens.
            listViewState = eventiListView.onSaveInstanceState();
            savedInstanceState.putParcelable("LISTVIEW_STATE", listViewState);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // onRestoreInstanceState runs after onStart and before onResume, so the state read here is
        // the one onResume applies.
        listViewState = savedInstanceState.getParcelable("LISTVIEW_STATE");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (eventiListView != null) {
            if (listViewState != null)
                eventiListView.onRestoreInstanceState(listViewState);
        }

        listViewState = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = new Intent(this, FirstLevelActivity.class);
                // Up returns to FirstLevelActivity with tab index 0 in the GOTO_TAB extra.
                upIntent.putExtra("GOTO_TAB", 0);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Lists every stored interview, newest first by start date, in an animated list. Each row shows
 * the interview's first photo, title, start date and the interviewee's name. Tapping a row opens
 * IntervistaDetailActivity for that interview. The scroll position is carried through the static
 * listViewState, which onSaveInstanceState and onRestoreInstanceState fill and onResume applies
 * once before clearing. Up returns to FirstLevelActivity on tab 1.
 */
package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelin.acperugia.db.orm.IntervistaORM;
import com.valrelin.acperugia.model.Intervista;
import com.valrelin.acperugia.ui.alv.AnimatedListView;
import com.valrelin.acperugia.ui.alv.AnimatedListViewAdapter;
import com.valrelin.acperugia.ui.alv.AnimatedListViewObjectMapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IntervisteActivity extends Activity {

    private static final String TAG = "IntervistaActivity";

    private List<Intervista> intervisteList;

    private AnimatedListView intervisteListView;
    /**
     * This is shared across instances because it is static. It lives only from a save or restore
     * until the next onResume.
     */
    private static Parcelable listViewState = null;

    /**
     * Binds an Intervista to a row built from interviste_list_item.
     */
    private AnimatedListViewObjectMapper objectMapper
            = new AnimatedListViewObjectMapper() {

        @Override
        public void bindObjectToView(java.lang.Object item, View view) {

            Intervista intervista = (Intervista) item;

            ImageView imgIntervista = (ImageView) view.findViewById(R.id.ivIntervista);
            // Needs a non-empty photo list, because get(0) throws on an empty one.
            Glide.with(IntervisteActivity.this.getApplicationContext()).load(intervista.getFoto().get(0))
                    .placeholder(R.drawable.ic_placeholder)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(imgIntervista);

            TextView tvTitoloIntervista = (TextView) view.findViewById(R.id.tvTitoloIntervista);
            tvTitoloIntervista.setText(intervista.getTitolo());

            Date dataInizio;
            try {
                // A date that fails to parse shows as today. Otherwise the stored date-time is
                // reduced to day-month-year.
                dataInizio = IntervisteActivity._dateFormatIn.parse(intervista.getDataInizio());
            } catch (ParseException e) {
                dataInizio = Calendar.getInstance().getTime();
            }

            TextView tvDataIntervista = (TextView) view.findViewById(R.id.tvDataIntervista);
            tvDataIntervista.setText(IntervisteActivity._dateFormatOut.format(dataInizio));

            TextView tvNomeIntervista = (TextView) view.findViewById(R.id.tvNomeIntervista);
            // Builds the label from first name then surname, separated by one space.
            tvNomeIntervista.setText("Intervista a " + intervista.getNome() + " " + intervista.getCognome());
        }
    };

    /**
     * Swaps in a new adapter over intervisteList, using news_list_item as the row layout.
     */
    private Runnable reloadPostList= new Runnable() {
        @Override
        public void run() {

            AnimatedListViewAdapter postListAdapter = new AnimatedListViewAdapter(
                    IntervisteActivity.this,
                    R.layout.news_list_item,
                    intervisteList,
                    objectMapper);

            intervisteListView.setAdapter(postListAdapter);
        }
    };

    private AdapterView.OnItemClickListener intervistaItemSelectedListener
            = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intervista selectedIntervista = intervisteList.get(position);

            Intent toDetailActivity = new Intent(IntervisteActivity.this, IntervistaDetailActivity.class);
            // Only the interview id is passed; the detail screen receives no position or size.
            toDetailActivity.putExtra("INTERVISTAID", selectedIntervista.getId());
            startActivity(toDetailActivity);
            overridePendingTransition(R.anim.start_right_to_left, R.anim.start_left_to_right);
        }
    };

    /**
     * Both formats are static and shared across instances. Parsing uses the default locale, and
     * the output uses Italian.
     */
    private static final SimpleDateFormat _dateFormatIn =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final SimpleDateFormat _dateFormatOut =
            new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interviste);

        intervisteListView = (AnimatedListView) findViewById(R.id.alvInterviste);
        intervisteListView.setOnItemClickListener(intervistaItemSelectedListener);

        intervisteList = IntervistaORM.getInterviste(getApplicationContext());
        // Compares interviews by parsed start date. Any unparseable date throws
        // IllegalArgumentException out of onCreate.
        Collections.sort(intervisteList, new Comparator<Intervista>() {
            @Override
            public int compare(Intervista lhs, Intervista rhs) {
                try {
                    return IntervisteActivity._dateFormatIn.parse(lhs.getDataInizio())
                            .compareTo(IntervisteActivity._dateFormatIn.parse(rhs.getDataInizio()));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });
        // Turns the ascending order into newest first. Because the sort is stable, interviews with
        // equal dates end up in the reverse of their stored order.
        Collections.reverse(intervisteList);

        AnimatedListViewAdapter intervisteListAdapter = new AnimatedListViewAdapter(
                this,
                R.layout.interviste_list_item,
                intervisteList,
                objectMapper);

        // This view is shown whenever the list has no interviews.
        intervisteListView.setEmptyView(findViewById(R.id.empty_list_item));
        intervisteListView.setAdapter(intervisteListAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void  onSaveInstanceState(@NonNull Bundle savedState) {

        super.onSaveInstanceState(savedState);

        // Skips saving when the list view has not been looked up yet.
        if (intervisteListView != null) {
            // Save ListView state
            listViewState = intervisteListView.onSaveInstanceState();
            savedState.putParcelable("LISTVIEW_STATE", listViewState);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // This runs between onStart and onResume, so onResume receives this value.
        listViewState = savedState.getParcelable("LISTVIEW_STATE");
    }

    @Override
    protected void onResume() {
        super.onResume();

                // The list already has its adapter from onCreate when this runs. Resetting the
                // field to null afterwards makes the state apply only once.
                if (intervisteListView != null && listViewState != null) {
                    intervisteListView.onRestoreInstanceState(listViewState);
                }
                listViewState = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                // Create a simple intent that starts the hierarchical parent activity and
                // use NavUtils in the Support Package to ensure proper handling of Up.
                Intent upIntent = new Intent(this, FirstLevelActivity.class);
                // This parent is asked for tab 1, whereas the gallery list asks for tab 2.
                upIntent.putExtra("GOTO_TAB", 1);
                NavUtils.navigateUpTo(this, upIntent);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }
}

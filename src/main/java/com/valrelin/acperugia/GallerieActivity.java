/*
 * Lists every stored gallery, newest first by start date, in an animated list. Each row shows the
 * gallery's first photo, its title and its start date. Tapping a row opens the photo grid for that
 * gallery with thumbnails on and a cell edge derived from the screen width. The scroll position
 * survives recreation through the static listViewState: it is saved in onSaveInstanceState, filled
 * again in onRestoreInstanceState, then applied and cleared in onResume. Up navigates to
 * FirstLevelActivity and asks it for tab 2.
 */
package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelin.acperugia.db.orm.GalleriaORM;
import com.valrelin.acperugia.model.Galleria;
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

public class GallerieActivity extends Activity {

    private static final String TAG = "GallerieActivity";

    private List<Galleria> gallerieList;

    private AnimatedListView gallerieListView;
    /**
     * This is static, so every instance of this activity shares it. It carries the list state from
     * a save or restore until the next onResume consumes it.
     */
    private static Parcelable listViewState = null;

    /**
     * Fills one row view from a Galleria, and both adapters built in this class use it.
     */
    private AnimatedListViewObjectMapper objectMapper
            = new AnimatedListViewObjectMapper() {

        @Override
        public void bindObjectToView(java.lang.Object item, View view) {

            Galleria galleria = (Galleria) item;

            ImageView imgGalleria = (ImageView) view.findViewById(R.id.ivGallerie);
            // Expects at least one photo, since get(0) on an empty list throws. The application
            // context ties the load to the app's lifecycle, not this activity's.
            Glide.with(GallerieActivity.this.getApplicationContext()).load(galleria.getFoto().get(0))
                    .placeholder(R.drawable.ic_placeholder)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(imgGalleria);

            TextView tvTitoloGalleria = (TextView) view.findViewById(R.id.tvTitoloGallerie);
            tvTitoloGalleria.setText(galleria.getTitolo());

            Date dataInizio;
            try {
                // Input is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "dd-MM-yyyy", so the time
                // part is dropped. An unparseable value falls back to the current time, and the
                // row then shows today's date.
                dataInizio = GallerieActivity._dateFormatIn.parse(galleria.getDataInizio());
            } catch (ParseException e) {
                dataInizio = Calendar.getInstance().getTime();
            }

            TextView tvDataGalleria = (TextView) view.findViewById(R.id.tvDataGallerie);
            tvDataGalleria.setText(GallerieActivity._dateFormatOut.format(dataInizio));
        }
    };

    /**
     * Builds a fresh adapter over the current list, using the news_list_item row layout, and
     * replaces the list's adapter with it.
     */
    private Runnable reloadPostList= new Runnable() {
        @Override
        public void run() {

            AnimatedListViewAdapter postListAdapter = new AnimatedListViewAdapter(
                    GallerieActivity.this,
                    R.layout.news_list_item,
                    gallerieList,
                    objectMapper);

            gallerieListView.setAdapter(postListAdapter);
        }
    };

    private AdapterView.OnItemClickListener gallerieItemSelectedListener
            = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Galleria selectedGalleria = gallerieList.get(position);

            Intent toDetailActivity = new Intent(GallerieActivity.this, GalleriaPhotoGridActivity.class);
            toDetailActivity.putExtra("GALLERIAID", selectedGalleria.getId());
            toDetailActivity.putExtra("THUMBNAIL", true);

            // Reads the current display width in pixels each time a row is tapped.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;

            // For example, a width of 1080 gives an edge of 1080/2 - 16 = 524 pixels, a little
            // under half the screen.
            toDetailActivity.putExtra("IMAGE_SIZE", (width / 2) - 16);

            startActivity(toDetailActivity);
            overridePendingTransition(R.anim.start_right_to_left, R.anim.start_left_to_right);
        }
    };

    /**
     * These formats are static and shared by every instance. The input pattern uses the default
     * locale, and the output uses Italian.
     */
    private static final SimpleDateFormat _dateFormatIn =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final SimpleDateFormat _dateFormatOut =
            new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallerie);

        gallerieListView = (AnimatedListView) findViewById(R.id.alvGallerie);
        gallerieListView.setOnItemClickListener(gallerieItemSelectedListener);

        gallerieList = GalleriaORM.getGalleria(getApplicationContext());
        // Sorts ascending by parsed start date. An unparseable date makes the comparator throw, so
        // onCreate fails here, whereas the row binder falls back to the current time.
        Collections.sort(gallerieList, new Comparator<Galleria>() {
            @Override
            public int compare(Galleria lhs, Galleria rhs) {
                try {
                    return GallerieActivity._dateFormatIn.parse(lhs.getDataInizio())
                            .compareTo(GallerieActivity._dateFormatIn.parse(rhs.getDataInizio()));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });
        // Reversing the ascending sort gives newest first. Collections.sort is stable, so
        // galleries with equal dates come out in the reverse of their loaded order.
        Collections.reverse(gallerieList);

        AnimatedListViewAdapter gallerieListAdapter = new AnimatedListViewAdapter(
                this,
                R.layout.gallerie_list_item,
                gallerieList,
                objectMapper);

        // The empty view appears in place of the list when the adapter has no items.
        gallerieListView.setEmptyView(findViewById(R.id.empty_list_item));
        gallerieListView.setAdapter(gallerieListAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void  onSaveInstanceState(@NonNull Bundle savedState) {

        super.onSaveInstanceState(savedState);

        // The null check covers a save that happens before onCreate has found the list view.
        if (gallerieListView != null) {
            // Save ListView state
            listViewState = gallerieListView.onSaveInstanceState();
            // The state is kept both in the static field and in the bundle, so a restore can use
            // either source.
            savedState.putParcelable("LISTVIEW_STATE", listViewState);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Android calls this after onStart and before onResume, so the value read here is the one
        // onResume applies.
        listViewState = savedState.getParcelable("LISTVIEW_STATE");
    }

    @Override
    protected void onResume() {
        super.onResume();

                // The adapter was already set in onCreate, so the restored scroll position applies
                // to the populated list. Clearing it afterwards stops a later resume from jumping
                // back to the same position.
                if (gallerieListView != null && listViewState != null) {
                    gallerieListView.onRestoreInstanceState(listViewState);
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
                // Tab index 2 is handed to the parent activity so it opens on that tab.
                upIntent.putExtra("GOTO_TAB", 2);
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

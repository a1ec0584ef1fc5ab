/*
 * Lists the Storia records returned by StoriaORM in an AnimatedListView. objectMapper fills each
 * row, and a tap opens StoriaDetailActivity with the record's id. Scroll state passes from
 * onSaveInstanceState through the bundle and the static listViewState to onResume, where it is
 * applied and then cleared. Up navigation returns to FirstLevelActivity with a GOTO_TAB extra of
 * 1.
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

import com.valrelin.acperugia.db.orm.StoriaORM;
import com.valrelin.acperugia.model.Storia;
import com.valrelin.acperugia.ui.alv.AnimatedListView;
import com.valrelin.acperugia.ui.alv.AnimatedListViewAdapter;
import com.valrelin.acperugia.ui.alv.AnimatedListViewObjectMapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class StoriaActivity extends Activity {

    /**
     * Static, so it is shared by every instance of this activity. onResume clears it after each
     * use, so a saved state is applied at most once.
     */
    private static Parcelable listViewState = null;

    private List<Storia> storiaList;
    private AnimatedListView storiaListView;
    /**
     * Rebuilds the adapter from the current storiaList with the same row mapper, replacing
     * whatever adapter the list view had.
     */
    private Runnable reloadPostList = new Runnable()
    {
        @Override
        public void run()
        {
            AnimatedListViewAdapter postListAdapter = new AnimatedListViewAdapter(StoriaActivity.this, R.layout.storia_list_item, storiaList, objectMapper);
            storiaListView.setAdapter(postListAdapter);
        }
    };

    private static final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALIAN);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storia);

        storiaListView = (AnimatedListView)findViewById(R.id.alvStoria);
        storiaListView.setOnItemClickListener(storiaItemSelectedListener);
        // The adapter is built on this same list, so list positions in the click listener index
        // straight into it.
        storiaList = StoriaORM.getStorie(getApplicationContext());
        AnimatedListViewAdapter storiaListAdapter = new AnimatedListViewAdapter(this, R.layout.storia_list_item, storiaList, objectMapper);
        // The empty view is shown in place of the list whenever the adapter has no rows, e.g.
        // before the first data load has filled the table.
        storiaListView.setEmptyView(findViewById(R.id.empty_list_item));
        storiaListView.setAdapter(storiaListAdapter);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle state)
    {
        super.onSaveInstanceState(state);

        // The guard covers a save before the list view has been looked up.
        if (storiaListView != null) {
            listViewState = storiaListView.onSaveInstanceState();
            state.putParcelable("LISTVIEW_STATE", listViewState);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle state)
    {
        super.onRestoreInstanceState(state);

        // Android calls onRestoreInstanceState after onStart and before onResume, so the value is
        // ready when onResume applies it.
        listViewState = state.getParcelable("LISTVIEW_STATE");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (storiaListView != null && listViewState != null) {
            // Applied after the adapter is set in onCreate, so the list can return to the saved
            // scroll position over its rows.
            storiaListView.onRestoreInstanceState(listViewState);
        }
        listViewState = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // An explicit intent with GOTO_TAB = 1 is used instead of the manifest parent, so
                // FirstLevelActivity receives which tab to show.
                Intent upIntent = new Intent(this, FirstLevelActivity.class);
                upIntent.putExtra("GOTO_TAB", 1);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private AnimatedListViewObjectMapper objectMapper = new AnimatedListViewObjectMapper()
    {
        @Override
        public void bindObjectToView(Object object, View view)
        {
            Storia storia = (Storia)object;

            ImageView imgStoria = (ImageView)view.findViewById(R.id.ivStoria);
            // Only the first photo is loaded, so each Storia needs at least one entry in
            // getFoto(). DiskCacheStrategy.ALL caches both the source and the resized image, and
            // the placeholder shows until loading finishes.
            Glide.with(StoriaActivity.this.getApplicationContext())
                    .load(storia.getFoto().get(0))
                    .placeholder(R.drawable.ic_placeholder)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(imgStoria);

            TextView tvTitoloStoria = (TextView)view.findViewById(R.id.tvTitoloStoria);
            tvTitoloStoria.setText(storia.getTitolo());

            TextView tvDataStoria = (TextView)view.findViewById(R.id.tvDataStoria);
            tvDataStoria.setText(storia.getDataInizio());
        }
    };

    private AdapterView.OnItemClickListener storiaItemSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // position matches the index in storiaList because the adapter was built from that
            // list.
            Storia storia = storiaList.get(position);
            Intent storiaDetailIntent = new Intent(StoriaActivity.this, StoriaDetailActivity.class);
            storiaDetailIntent.putExtra("STORIAID", storia.getId());

            startActivity(storiaDetailIntent);
            // Called right after startActivity, so the custom slide animation replaces the default
            // transition.
            overridePendingTransition(R.anim.start_right_to_left, R.anim.start_left_to_right);
        }
    };
}

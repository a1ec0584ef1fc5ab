/*
 * Lists the VecchiaGloria records from VecchiaGloriaORM in an AnimatedListView. objectMapper binds
 * photo, full name and role into each row, and a tap opens VecchiaGloriaDetailActivity with the
 * record's id. Scroll position is saved into the bundle and the static listViewState, applied once
 * in onResume and then cleared. Up navigation explicitly targets FirstLevelActivity with GOTO_TAB
 * set to 1.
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

import com.valrelin.acperugia.db.orm.VecchiaGloriaORM;
import com.valrelin.acperugia.model.VecchiaGloria;
import com.valrelin.acperugia.ui.alv.AnimatedListView;
import com.valrelin.acperugia.ui.alv.AnimatedListViewAdapter;
import com.valrelin.acperugia.ui.alv.AnimatedListViewObjectMapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class VecchieGlorieActivity extends Activity {

    /**
     * Static, so it is shared across instances of this activity. It is reset to null after each
     * onResume, so a restored state is used only once.
     */
    private static Parcelable listViewState = null;

    private List<VecchiaGloria> vecchieGlorieList;
    private AnimatedListView vecchieGlorieListView;
    /**
     * Builds a fresh adapter over the current vecchieGlorieList with the same mapper and swaps it
     * into the list view.
     */
    private Runnable reloadPostList = new Runnable()
    {
        @Override
        public void run()
        {
            AnimatedListViewAdapter postListAdapter = new AnimatedListViewAdapter(VecchieGlorieActivity.this, R.layout.vecchie_glorie_list_item, vecchieGlorieList, objectMapper);
            vecchieGlorieListView.setAdapter(postListAdapter);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vecchie_glorie);

        vecchieGlorieListView = (AnimatedListView)findViewById(R.id.alvVecchieGlorie);
        // Clicks resolve rows through vecchieGlorieList, which is loaded on the next line before
        // any click can arrive.
        vecchieGlorieListView.setOnItemClickListener(vecchiaGloriaItemSelectedListener);
        // This list backs both the adapter and the click listener, so their positions stay
        // aligned.
        vecchieGlorieList = VecchiaGloriaORM.getVecchieGlorie(getApplicationContext());

        AnimatedListViewAdapter vecchieGlorieListAdapter = new AnimatedListViewAdapter(this, R.layout.vecchie_glorie_list_item, vecchieGlorieList, objectMapper);
        // If the ORM returns no rows, the empty_list_item view is shown instead of the list.
        vecchieGlorieListView.setEmptyView(findViewById(R.id.empty_list_item));
        vecchieGlorieListView.setAdapter(vecchieGlorieListAdapter);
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

        // Skipped when the list view has not been looked up yet; state from an earlier save may
        // remain in the static field.
        if (vecchieGlorieListView != null) {
            listViewState = vecchieGlorieListView.onSaveInstanceState();
            state.putParcelable("LISTVIEW_STATE", listViewState);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle state)
    {
        super.onRestoreInstanceState(state);

        // Android delivers this between onStart and onResume, so onResume below sees the restored
        // state.
        listViewState = state.getParcelable("LISTVIEW_STATE");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs after onCreate has set the adapter, so the saved position applies to the populated
        // list.
        if (vecchieGlorieListView != null && listViewState != null) {
            vecchieGlorieListView.onRestoreInstanceState(listViewState);
        }
        // Cleared even when nothing was applied, so a later resume without a fresh save keeps the
        // current scroll position.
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
                // GOTO_TAB = 1 is passed so FirstLevelActivity can open on the tab that leads back
                // here; NavUtils.navigateUpTo uses this intent instead of the manifest parent.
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
            VecchiaGloria vecchiaGloria = (VecchiaGloria)object;

            ImageView imgVecchiaGloria = (ImageView)view.findViewById(R.id.ivVecchiaGloria);
            // Uses the application context, so the image request is not tied to this activity's
            // lifecycle. Only the first photo is loaded, and there is no placeholder, so the row's
            // image area stays empty until loading finishes.
            Glide.with(VecchieGlorieActivity.this.getApplicationContext())
                    .load(vecchiaGloria.getFoto().get(0))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(imgVecchiaGloria);

            TextView tvNomeVecchiaGloria = (TextView)view.findViewById(R.id.tvNomeVecchiaGloria);
            // Full name is given name and surname joined by one space.
            tvNomeVecchiaGloria.setText(vecchiaGloria.getNome() + " " + vecchiaGloria.getCognome());

            TextView tvRuoloVecchiaGloria = (TextView)view.findViewById(R.id.tvRuoloVecchiaGloria);
            tvRuoloVecchiaGloria.setText(vecchiaGloria.getRuolo());
        }
    };

    private AdapterView.OnItemClickListener vecchiaGloriaItemSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // position indexes vecchieGlorieList directly, because the adapter was built on that
            // same list.
            VecchiaGloria vecchiaGloria = vecchieGlorieList.get(position);
            Intent vecchiaGloriaDetailIntent = new Intent(VecchieGlorieActivity.this, VecchiaGloriaDetailActivity.class);
            vecchiaGloriaDetailIntent.putExtra("VECCHIAGLORIAID", vecchiaGloria.getId());

            startActivity(vecchiaGloriaDetailIntent);
            // Replaces the default opening transition with the slide animations; it must follow
            // startActivity.
            overridePendingTransition(R.anim.start_right_to_left, R.anim.start_left_to_right);
        }
    };
}

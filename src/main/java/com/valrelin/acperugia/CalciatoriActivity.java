/*
 * Lists every Calciatore loaded through CalciatoreORM, sorted by getOrd, in an AnimatedListView.
 * objectMapper binds each player to a row with photo, name and role. A tap opens
 * CalciatoreDetailActivity with the player's id under "CALCIATOREID". The list scroll state is
 * kept in a static field between saving and onResume, and up navigation goes to FirstLevelActivity
 * on tab 1.
 */
package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelin.acperugia.db.orm.CalciatoreORM;
import com.valrelin.acperugia.model.Calciatore;
import com.valrelin.acperugia.ui.alv.AnimatedListView;
import com.valrelin.acperugia.ui.alv.AnimatedListViewAdapter;
import com.valrelin.acperugia.ui.alv.AnimatedListViewObjectMapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CalciatoriActivity extends Activity {

    /**
     * Static, so the saved scroll state outlives this instance; onSaveInstanceState and
     * onRestoreInstanceState write it, and onResume applies it and clears it.
     */
    private static Parcelable listViewState = null;

    private AnimatedListView calciatoriListView;

    private List<Calciatore> calciatoriList;

    /**
     * Called by AnimatedListViewAdapter for each row; the object is cast to Calciatore, and
     * getFoto() must hold at least one entry for get(0).
     */
    private AnimatedListViewObjectMapper objectMapper = new AnimatedListViewObjectMapper() {

        @Override
        public void bindObjectToView(Object object, View view) {

            Calciatore calciatore = (Calciatore) object;

            ImageView imgCalciatore = (ImageView) view
                    .findViewById(R.id.ivCalciatore);

            Log.d("DIOCAN", "FOTO: " + calciatore.getFoto().get(0));

            Glide.with(getApplicationContext())
                    .load(calciatore.getFoto().get(0))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(imgCalciatore);

            TextView tvNomeCalciatore = (TextView) view
                    .findViewById(R.id.tvNomeCalciatore);

            tvNomeCalciatore.setText(calciatore.getNome() + " " + calciatore.getCognome());

            TextView tvRuoloCalciatore = (TextView) view
                    .findViewById(R.id.tvRuoloCalciatore);

            tvRuoloCalciatore.setText(calciatore.getRuolo());
        }
    };

    private AdapterView.OnItemClickListener calciatoreItemSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view,
                                int position, long id) {

            // position indexes the sorted calciatoriList, the same list handed to the adapter, so
            // the tapped row and the chosen player line up as long as the adapter keeps the given
            // order.
            Calciatore selectedCalciatore = calciatoriList.get(position);
            Intent toDetailActivity = new Intent(CalciatoriActivity.this,
                    CalciatoreDetailActivity.class);

            toDetailActivity.putExtra("CALCIATOREID",
                    selectedCalciatore.getId());

            startActivity(toDetailActivity);
            overridePendingTransition(R.anim.start_right_to_left,
                    R.anim.start_left_to_right);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calciatori);

        calciatoriListView = (AnimatedListView) findViewById(R.id.alvCalciatori);
        calciatoriListView.setOnItemClickListener(calciatoreItemSelectedListener);

        calciatoriList = CalciatoreORM.getCalciatori(getApplicationContext());

        if (this.calciatoriList != null) {
            // Ascending by ord: with ords 3 and 1 the comparator returns 2, so the player with ord
            // 1 comes first; a null list is left unsorted.
            Collections.sort(this.calciatoriList, new Comparator<Calciatore>() {
                @Override
                public int compare(Calciatore o1, Calciatore o2) {
                    return o1.getOrd() - o2.getOrd();
                }
            });
        }

        AnimatedListViewAdapter calciatoriListAdapter = new AnimatedListViewAdapter(
                CalciatoriActivity.this, R.layout.calciatori_list_item,
                calciatoriList, objectMapper);

        calciatoriListView.setEmptyView(findViewById(R.id.empty_list_item));
        calciatoriListView.setAdapter(calciatoriListAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle state) {
        super.onSaveInstanceState(state);

        if (calciatoriListView != null) {
            // Stored in the static field as well as the Bundle, so onResume can still restore it
            // when the activity is not recreated.
            listViewState = calciatoriListView.onSaveInstanceState();
            state.putParcelable("LISTVIEW_STATE", listViewState);
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle state) {
        super.onRestoreInstanceState(state);

        // Runs after onStart and before onResume, so the state read here is applied by onResume.
        listViewState = state.getParcelable("LISTVIEW_STATE");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied after onCreate has set the adapter, and then cleared so a later resume does not
        // jump back to an old position.
        if (calciatoriListView != null && listViewState != null) {
            calciatoriListView.onRestoreInstanceState(listViewState);
        }
        listViewState = null;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // GOTO_TAB 1 asks FirstLevelActivity for its second tab; navigateUpTo returns to
                // that activity instead of simply finishing this one.
                Intent intent = new Intent(this, FirstLevelActivity.class);
                intent.putExtra("GOTO_TAB", 1);
                NavUtils.navigateUpTo(this, intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

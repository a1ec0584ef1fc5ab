/*
 * Shows the league table returned by ClassificaORM in a ListView. Each row has a crest drawable
 * found from the team name, the team name, games played and points, and the row for "Perugia" gets
 * a grey background. Up navigation goes to FirstLevelActivity with GOTO_TAB 0.
 */
package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrelin.acperugia.db.orm.ClassificaORM;
import com.valrelin.acperugia.model.Classifica;

import java.util.List;

public class ClassificaActivity extends Activity {

    private List<Classifica> classificaList = null;
    private ListView listView = null;
    private CustomListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classifica);

        // Loaded before the adapter is created, because the adapter's getCount and getView read
        // this field directly.
        classificaList = ClassificaORM.getClassifica(getApplicationContext());
        listView = (ListView) findViewById(R.id.lvClassifica);
        adapter = new CustomListAdapter(this);
        listView.setAdapter(adapter);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, FirstLevelActivity.class);
                intent.putExtra("GOTO_TAB", 0);
                NavUtils.navigateUpTo(this, intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the outer classificaList on every call and keeps no copy, so rows always reflect that
     * list.
     */
    private class CustomListAdapter extends BaseAdapter {

        private LayoutInflater inflater; // The LayoutInflater

        @Override
        public int getCount() {
            return classificaList.size();
        }

        @Override
        public Object getItem(int position) {
            return classificaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * CustomListAdapter constructor.
         */
        public CustomListAdapter(ClassificaActivity activity) {
            super();

            // Get the layout inflater
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View listItem = convertView;

            // A new row is inflated only when no recycled view is offered; every field below is
            // then set again.
            if (listItem == null) {
                // inflate the layout
                listItem = inflater.inflate(R.layout.classifica_list_item, null);
            }

            ImageView ivSquadra = (ImageView) listItem.findViewById(R.id.ivSquadra);
            TextView tvSquadra = (TextView) listItem.findViewById(R.id.tvSquadra);
            TextView tvPartiteGiocate = (TextView) listItem.findViewById(R.id.tvPartiteGiocate);
            TextView tvPunti = (TextView) listItem.findViewById(R.id.tvPunti);
            LinearLayout llClassificaItem = (LinearLayout) listItem.findViewById(R.id.llClassificaItem);

            Classifica squadra = classificaList.get(position);

            // The drawable name is the team name without whitespace, in lower case, so "Virtus
            // Entella" looks up "virtusentella"; getIdentifier returns 0 when no such drawable
            // exists.
            int resource = getResources()
                    .getIdentifier(squadra.getSquadra().replaceAll("\\s", "").toLowerCase(), "drawable",
                            "com.valrelin.acperugia");

            ivSquadra.setImageResource(resource);
            tvSquadra.setText(squadra.getSquadra());

            // Both branches set a colour because rows are recycled: without the else, a reused
            // Perugia row would keep its grey background on another team.
            if(squadra.getSquadra().equals("Perugia")) {
                llClassificaItem.setBackgroundColor(getResources().getColor(R.color.light_grey_mark));
            } else {
                llClassificaItem.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // Appending "" makes text of the numbers, so setText does not take them as resource
            // ids.
            tvPartiteGiocate.setText(squadra.getGiocate() + "");
            tvPunti.setText(squadra.getPunti() + "");

            return listItem;
        }
    }

}

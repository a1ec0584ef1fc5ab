package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.valrelin.acperugia.adapters.OffertaDetailAdapter;
import com.valrelin.acperugia.db.orm.OffertaORM;
import com.valrelin.acperugia.model.Offerta;

/**
 * Shows one offer, looked up by the id passed in the intent, as the rows of OffertaDetailAdapter:
 * thumbnail, company, link and one row per address.
 */
public class OffertaDetailActivity extends Activity {

    private Offerta offerta = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offerta_detail);

        Intent intent = this.getIntent();
        long offertaId = intent.getLongExtra("OFFERTAID", 1);

        offerta = OffertaORM.findOffertaById(getApplicationContext(), offertaId);

        if (offerta != null) {
            RecyclerView rvOffertaDetail = (RecyclerView) findViewById(R.id.rvOffertaDetail);
            rvOffertaDetail.setLayoutManager(new LinearLayoutManager(this));
            rvOffertaDetail.setAdapter(new OffertaDetailAdapter(offerta, R.layout.indirizzo_list_item, this));
        }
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
                // The offers are on tab 4.
                upIntent.putExtra("GOTO_TAB", 4);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

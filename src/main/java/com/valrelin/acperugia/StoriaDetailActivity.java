/*
 * Shows one Storia in detail. The record is found by the STORIAID extra through StoriaORM, its
 * title and text are shown, and its start date is converted from "yyyy-MM-dd hh:mm:ss" into
 * "dd-MM-yyyy". The Up button returns to the parent activity declared for this screen.
 */
package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.valrelin.acperugia.db.orm.StoriaORM;
import com.valrelin.acperugia.model.Storia;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StoriaDetailActivity extends Activity {

    private static final String TAG = "StoriaDetailActivity";

    private Storia storia = null;

    private static final SimpleDateFormat _dateFormatIn = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    private static final SimpleDateFormat _dateFormatOut = new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storia_detail);

        TextView tvStoriaTitolo = (TextView)findViewById(R.id.tvStoriaTitoloDetail);
        TextView tvStoriaTesto = (TextView)findViewById(R.id.tvStoriaTestoDetail);
        TextView tvStoriaData = (TextView)findViewById(R.id.tvStoriaDataDetail);

        Intent intent = this.getIntent();
        // A missing extra falls back to id 1.
        long storiaId = intent.getLongExtra("STORIAID", 1);

        storia = StoriaORM.findStoriaById(getApplicationContext(), storiaId);

        // When no record is found, the views keep their layout defaults.
        if (intent != null && storia != null) {
            tvStoriaTitolo.setText(storia.getTitolo());
            tvStoriaTesto.setText(storia.getTesto());
            Date dataInizio = null;
            try {
                // Example: "2015-03-08 10:30:00" parses and is shown as "08-03-2015". Text that
                // does not match the pattern falls back to today's date, so the field is never
                // left unset.
                dataInizio = _dateFormatIn.parse(storia.getDataInizio());
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
                dataInizio = Calendar.getInstance().getTime();
            }
            tvStoriaData.setText(_dateFormatOut.format(dataInizio));
        }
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
                // navigateUpFromSameTask goes to the parentActivityName declared in the manifest.
                // The list screens instead build an explicit intent.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

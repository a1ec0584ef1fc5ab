package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelin.acperugia.db.orm.IntervistaORM;
import com.valrelin.acperugia.model.Intervista;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one Intervista, looked up by the id passed in the intent.
 */
public class IntervistaDetailActivity extends Activity {

    private static final String TAG = "IntervistaDetailActivity";

    private Intervista intervista = null;

    private static final SimpleDateFormat _dateFormatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat _dateFormatOut = new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intervista_detail);

        ImageView ivIntervista = (ImageView)findViewById(R.id.ivIntervistaDetail);
        TextView tvIntervistaTitolo = (TextView)findViewById(R.id.tvIntervistaTitoloDetail);
        TextView tvIntervistaNome = (TextView)findViewById(R.id.tvIntervistaNomeDetail);
        TextView tvIntervistaData = (TextView)findViewById(R.id.tvIntervistaDataDetail);
        TextView tvIntervistaTesto = (TextView)findViewById(R.id.tvIntervistaTestoDetail);

        Intent intent = this.getIntent();
        long intervistaId = intent.getLongExtra("INTERVISTAID", 1);

        intervista = IntervistaORM.findIntervistaById(getApplicationContext(), intervistaId);

        if (intent != null && intervista != null) {
            tvIntervistaTitolo.setText(intervista.getTitolo());
            tvIntervistaNome.setText("Intervista a " + intervista.getNome() + " " + intervista.getCognome());
            tvIntervistaTesto.setText(intervista.getTesto());
            Date dataInizio = null;
            try {
                dataInizio = _dateFormatIn.parse(intervista.getDataInizio());
            } catch (ParseException e) {
                Log.e(TAG, e.getMessage());
                dataInizio = Calendar.getInstance().getTime();
            }
            tvIntervistaData.setText(_dateFormatOut.format(dataInizio));
            Glide.with(getApplicationContext())
                    .load(intervista.getFoto().get(0))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(ivIntervista);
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
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

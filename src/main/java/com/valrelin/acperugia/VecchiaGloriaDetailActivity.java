/*
 * Shows one VecchiaGloria in detail, looked up through VecchiaGloriaORM by the VECCHIAGLORIAID
 * extra. Name, role, birthplace, active years and appearances/goals are composed into display
 * strings, and the first photo is loaded with Glide. The Up button returns to the
 * manifest-declared parent.
 */
package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelin.acperugia.db.orm.VecchiaGloriaORM;
import com.valrelin.acperugia.model.VecchiaGloria;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class VecchiaGloriaDetailActivity extends Activity {

    private static final String TAG = "VecchiaGloriaDetailActivity";

    private VecchiaGloria vecchiaGloria = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vecchia_gloria_detail);

        ImageView ivVecchiaGloria = (ImageView) findViewById(R.id.ivVecchiaGloriaDetail);
        TextView tvNomeVecchiaGloria = (TextView) findViewById(R.id.tvNomeVecchiaGloriaDetail);
        TextView tvRuoloVecchiaGloria = (TextView) findViewById(R.id.tvVecchiaGloriaRuoloDetail);
        TextView tvNazioneVecchiaGloria = (TextView) findViewById(R.id.tvVecchiaGloriaNazioneDetail);
        TextView tvAnniVecchiaGloria = (TextView) findViewById(R.id.tvVecchiaGloriaAnniDetail);
        TextView tvPresenzeGoalVecchiaGloria = (TextView) findViewById(R.id.tvVecchiaGloriaPresenzeGoalDetail);

        Intent intent = this.getIntent();
        // Without the extra, id 1 is used.
        long vecchiaGloriaId = intent.getLongExtra("VECCHIAGLORIAID", 1);

        vecchiaGloria = VecchiaGloriaORM.findVecchiaGloriaById(getApplicationContext(), vecchiaGloriaId);

        // If the lookup returns null, every view keeps its layout default and no image is
        // requested.
        if (intent != null && vecchiaGloria != null) {
            tvNomeVecchiaGloria.setText(vecchiaGloria.getNome() + " " + vecchiaGloria.getCognome());
            tvRuoloVecchiaGloria.setText(vecchiaGloria.getRuolo());
            tvNazioneVecchiaGloria.setText("(" + vecchiaGloria.getLuogoNascita() + ")");
            // Example: years 1975 and 1980 produce "Dal 1975 al 1980".
            tvAnniVecchiaGloria.setText("Dal " + vecchiaGloria.getAnnoInizio() + " al " + vecchiaGloria.getAnnoFine());
            // Example: 120 appearances and 35 goals produce "120 presenze / 35 goal".
            tvPresenzeGoalVecchiaGloria.setText(vecchiaGloria.getPresenze() + " presenze / " + vecchiaGloria.getGoalFatti() + " goal");
            // Only getFoto().get(0) is used, so the record needs at least one photo. centerCrop
            // fills the view by cropping, and DiskCacheStrategy.ALL keeps the downloaded and
            // resized copies.
            Glide.with(getApplicationContext())
                    .load(vecchiaGloria.getFoto().get(0))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(ivVecchiaGloria);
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
                // Unlike VecchieGlorieActivity's Up handling, this passes no GOTO_TAB extra and
                // relies on the declared parent.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

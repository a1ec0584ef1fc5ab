package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valrelin.acperugia.db.orm.LotteriaORM;
import com.valrelin.acperugia.model.Lotteria;
import com.valrelin.acperugia.parser.JSONParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows the current lottery and the number the server gives this device for it.
 */
public class LotteryActivity extends Activity {

    private static final SimpleDateFormat _dateFormatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat _dateFormatOut = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ITALIAN);

    private View llLotteryLoading;
    private TextView tvLotteryInfo;
    private TextView tvLotteryNumero;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);

        llLotteryLoading = findViewById(R.id.llLotteryLoading);
        tvLotteryInfo = (TextView) findViewById(R.id.tvLotteryInfo);
        tvLotteryNumero = (TextView) findViewById(R.id.tvLotteryNumero);

        Lotteria lotteria = LotteriaORM.getLastLotteria(getApplicationContext());

        if (lotteria == null) {
            llLotteryLoading.setVisibility(View.GONE);
            tvLotteryInfo.setText(R.string.msg_lottery_none);
        } else {
            String dataFine = lotteria.getDataFine();
            try {
                Date date = _dateFormatIn.parse(dataFine);
                dataFine = _dateFormatOut.format(date);
            } catch (ParseException e) {
                // The date is shown as stored.
            }
            tvLotteryInfo.setText(getString(R.string.lottery_info, lotteria.getNumero(), dataFine));
            new LotteryNumberTask().execute(
                    Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        }
    }

    /**
     * Asks the server for this device's number off the main thread.
     */
    private class LotteryNumberTask extends AsyncTask<String, Void, Long> {

        @Override
        protected Long doInBackground(String... deviceIds) {
            return new JSONParser().getLotteryNumber(getApplicationContext(), deviceIds[0]);
        }

        @Override
        protected void onPostExecute(Long lotteryNumber) {
            llLotteryLoading.setVisibility(View.GONE);
            // 0 stands for no number.
            if (lotteryNumber == 0) {
                tvLotteryNumero.setText(R.string.msg_lottery_no_number);
            } else {
                tvLotteryNumero.setText(getString(R.string.lottery_numero, lotteryNumber));
            }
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
                // The lottery button is on tab 2.
                upIntent.putExtra("GOTO_TAB", 2);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

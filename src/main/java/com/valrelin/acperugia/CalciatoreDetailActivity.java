/*
 * Shows one Calciatore, looked up by the id passed in the launching Intent. The header views get
 * the name, number and role, a birth line and a weight/height line with bold labels, and a photo
 * loaded with Glide. Below them a ListView shows four statistic rows. onCreate fills itemList once
 * through the adapter's getCustomItem, which reads the calciatore field, so the player must be
 * loaded before the rows are built and the rows must exist before setAdapter. Up navigation
 * returns to the parent activity declared for this one.
 */
package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrelin.acperugia.db.orm.CalciatoreORM;
import com.valrelin.acperugia.model.Calciatore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalciatoreDetailActivity extends Activity {

    private Calciatore calciatore = null;
    private ListView listView = null;
    private CustomListAdapter adapter = null;
    /**
     * Shared with the inner adapter, which reads its size and entries; it stays null when no
     * player is found, and then no adapter is ever set.
     */
    private List<CustomListAdapter.CustomItem> itemList = null;
    /**
     * Number of statistic rows; getCustomItem has cases only for positions 0 to 3, so this must
     * match them.
     */
    public static final int NUM_ROWS = 4;

    private static final String TAG = "CalciatoreDetailActivity";

    /**
     * Stored birth dates are parsed with the first pattern and shown with the second, so
     * "1990-03-15" is displayed as "15/03/1990".
     */
    private static final SimpleDateFormat _dateFormatIn = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat _dateFormatOut = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calciatore_detail);

        ImageView ivCalciatore = (ImageView) findViewById(R.id.ivCalciatoreDetail);
        TextView tvNomeCalciatore = (TextView) findViewById(R.id.tvNomeCalciatoreDetail);
        TextView tvNumCalciatore = (TextView) findViewById(R.id.tvNumCalciatoreDetail);
        TextView tvRuoloCalciatore = (TextView) findViewById(R.id.tvCalciatoreRuoloDetail);
        TextView tvNascitaCalciatore = (TextView) findViewById(R.id.tvCalciatoreNascitaDetail);
        TextView tvPesoAltezzaCalciatore = (TextView) findViewById(R.id.tvCalciatorePesoAltezzaDetail);

        Intent intent = this.getIntent();
        // Falls back to id 1 when the extra is missing; the key must match the one
        // CalciatoriActivity puts.
        long calciatoreId = intent.getLongExtra("CALCIATOREID", 1);

        // When this yields null, the whole block below is skipped and the views keep whatever the
        // layout gives them.
        calciatore = CalciatoreORM.findCalciatoreById(getApplicationContext(), calciatoreId);

        if(intent != null && calciatore != null) {
            Date dataNascita = null;
            try {
                // On a ParseException dataNascita stays null, and the stored string is used in the
                // text below.
                dataNascita = _dateFormatIn.parse(calciatore.getDataNascita());
            } catch (ParseException e) {
            }

            // A date that cannot be parsed is shown as it is stored.
            SpannableStringBuilder sb1 = new SpannableStringBuilder("Nato a " + calciatore.getLuogoNascita() + " il " + (dataNascita != null ? _dateFormatOut.format(dataNascita) : calciatore.getDataNascita()));
            // b1 bolds the leading label and b2 the middle label; the values between and after
            // them stay in normal weight.
            StyleSpan b1 = new StyleSpan(Typeface.BOLD);
            StyleSpan b2 = new StyleSpan(Typeface.BOLD);
            //calcolo lunghezza bold
            int startBold = "Nato a ".length() + calciatore.getLuogoNascita().length();
            sb1.setSpan(b1, 0, "Nato a ".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // startBold is where " il " begins: with luogo "Roma" it is 7 + 4 = 11, so indices 11
            // to 15 are bold.
            sb1.setSpan(b2, startBold, startBold+" il ".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvNascitaCalciatore.setText(sb1);
            SpannableStringBuilder sb2 = new SpannableStringBuilder("Peso: " + calciatore.getPeso() + " Altezza: " +calciatore.getAltezza());
            // The weight is turned into text with the same concatenation used to build sb2, so its
            // length matches what was written: peso 75 gives 6 + 2 = 8, and " Altezza: " is bold
            // from 8 to 18.
            startBold = "Peso: ".length() + ("" + calciatore.getPeso()).length();
            sb2.setSpan(b1, 0, "Peso: ".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb2.setSpan(b2, startBold, startBold+" Altezza: ".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvPesoAltezzaCalciatore.setText(sb2);
            tvNomeCalciatore.setText(calciatore.getNome() + " " + calciatore.getCognome());
            // Concatenating with "" makes the number text; an int passed to setText would be taken
            // as a string resource id.
            tvNumCalciatore.setText(calciatore.getNumero() + "");
            tvRuoloCalciatore.setText(calciatore.getRuolo());

            //SET LISTA
            listView = (ListView) findViewById(R.id.lvCalciatoreStatisticheDetail);
            adapter = new CustomListAdapter(this);
            itemList = new ArrayList<>();

            // Builds rows 0 to NUM_ROWS - 1 from the player's statistics; positions beyond the
            // switch cases in getCustomItem would add null entries.
            for(int i = 0; i < NUM_ROWS; i++) {
                itemList.add((CustomListAdapter.CustomItem)adapter.getCustomItem(i));
            }

            // Set only after itemList is filled, because getCount and getView read that list.
            listView.setAdapter(adapter);

            // Only the first photo is shown, so getFoto() must hold at least one entry;
            // DiskCacheStrategy.ALL keeps both the source image and the cropped result on disk.
            Glide.with(getApplicationContext())
                    .load(calciatore.getFoto().get(0))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(ivCalciatore);
        }


    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Only enables the up arrow in the action bar; the menu gets no items, and returning true
        // lets it be shown.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Serves rows from the outer itemList rather than building them itself; getCustomItem is
     * called only by onCreate to fill that list.
     */
    private class CustomListAdapter extends BaseAdapter {

        // The LayoutInflater
        private LayoutInflater inflater;

        /**
         * The class of the item to build.
         */
        private class CustomItem {

            private String titolo;
            private String campionato;
            private String coppa;
            private String totale;

            /**
             * Constructor.
             */
            public CustomItem(String titolo, String campionato, String coppa, String totale) {
                this.titolo = titolo;
                this.campionato = campionato;
                this.coppa = coppa;
                this.totale = totale;
            }

            /**
             * Get the title of the item.
             *
             * @return title
             */
            public String getTitolo() {
                return titolo;
            }

            /**
             * Set the title of the item.
             *
             * @param titolo the new title
             */
            public void setTitolo(String titolo) {
                this.titolo = titolo;
            }

            /**
             * Get the campionato of the item.
             *
             * @return campionato
             */
            public String getCampionato() {
                return campionato;
            }

            /**
             * Set the campionato of the item.
             *
             * @param campionato the new campionato
             */
            public void setCampionato(String campionato) {
                this.campionato = campionato;
            }

            /**
             * Get the coppa of the item.
             *
             * @return coppa
             */
            public String getCoppa() {
                return coppa;
            }

            /**
             * Set the coppa of the item.
             *
             * @param coppa the new coppa
             */
            public void setCoppa(String coppa) {
                this.coppa = coppa;
            }

            /**
             * Get the total of the item.
             *
             * @return total
             */
            public String getTotale() {
                return totale;
            }

            /**
             * Set the total of the item.
             *
             * @param totale the new total
             */
            public void setTotale(String totale) {
                this.totale = totale;
            }
        }

        @Override
        public int getCount() {

            return itemList.size();
        }

        @Override
        public Object getItem(int position) {

            return itemList.get(position);
        }

        /**
         * Builds a new row for position from calciatore with the campionato value, the coppa value
         * and their sum as totale; for example 20 presenze and 3 in coppa give "20", "3" and "23".
         * Position 0 is presenze, 1 goals, 2 ammonizioni and 3 espulsioni, and any other position
         * returns null.
         */
        public Object getCustomItem(int position) {

            CustomItem listItem = null;

            switch(position) {

                case 0:
                    listItem = new CustomItem("Presenze", calciatore.getPresenze() + "", calciatore.getPresenzeCoppa() + "", (calciatore.getPresenze() + calciatore.getPresenzeCoppa()) + "");
                    break;
                case 1:
                    listItem = new CustomItem("Goal", calciatore.getGoalFatti() + "", calciatore.getGoalCoppa() + "", (calciatore.getGoalFatti() + calciatore.getGoalCoppa()) + "");
                    break;
                case 2:
                    listItem = new CustomItem("Ammonizioni", calciatore.getAmmonizioni() + "", calciatore.getAmmonizioniCoppa() + "", (calciatore.getAmmonizioni() + calciatore.getAmmonizioniCoppa()) + "");
                    break;
                case 3:
                    listItem = new CustomItem("Espulsioni", calciatore.getEspulsioni() + "", calciatore.getEspulsioniCoppa() + "", (calciatore.getEspulsioni() + calciatore.getEspulsioniCoppa()) + "");
                    break;
            }

            return listItem;
        }

        @Override
        public long getItemId(int position) {

            // The position itself serves as the id, since rows have no other key.
            return position;
        }

        /**
         * CustomListAdapter constructor.
         *
         */
        public CustomListAdapter(CalciatoreDetailActivity activity) {
            super();

            // Get the layout inflater
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View listItem = convertView;

            // A layout is inflated only when no recycled row is passed in; all four texts are set
            // below on every call, so a reused row never keeps values from another statistic.
            if (listItem == null)

                // inflate the layout
                listItem = inflater.inflate(R.layout.calciatore_detail_list_item, null);

            // get the reference of the CustomItem
            CustomItem item = itemList.get(position);

            // get the TextViews of the row
            TextView tvTitolo = (TextView) listItem.findViewById(R.id.tvListItemStatDetail);
            TextView tvCampionato = (TextView) listItem.findViewById(R.id.tvCampionatoDetail);
            TextView tvCoppa = (TextView) listItem.findViewById(R.id.tvCoppaDetail);
            TextView tvTotale = (TextView) listItem.findViewById(R.id.tvTotaleDetail);

            tvTitolo.setText(item.getTitolo());
            tvCampionato.setText(item.getCampionato());
            tvCoppa.setText(item.getCoppa());
            tvTotale.setText(item.getTotale());

            return listItem;
        }
    }
}

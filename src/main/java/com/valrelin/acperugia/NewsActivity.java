package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelin.acperugia.db.orm.NewsORM;
import com.valrelin.acperugia.model.News;
import com.valrelin.acperugia.ui.alv.AnimatedListView;
import com.valrelin.acperugia.ui.alv.AnimatedListViewAdapter;
import com.valrelin.acperugia.ui.alv.AnimatedListViewObjectMapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists all news, newest first, each with its photo, title, date and text.
 */
public class NewsActivity extends Activity {

    private List<News> newsList;

    private AnimatedListView newsListView;

    private static final SimpleDateFormat _dateFormatIn =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final SimpleDateFormat _dateFormatOut =
            new SimpleDateFormat("dd-MM-yyyy", Locale.ITALIAN);

    private AnimatedListViewObjectMapper objectMapper
            = new AnimatedListViewObjectMapper() {

        @Override
        public void bindObjectToView(java.lang.Object item, View view) {

            News news = (News) item;

            ImageView imgNews = (ImageView) view.findViewById(R.id.ivNews);
            Glide.with(NewsActivity.this.getApplicationContext()).load(news.getFoto().get(0))
                    .placeholder(R.drawable.ic_placeholder)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade()
                    .into(imgNews);

            TextView tvTitoloNews = (TextView) view.findViewById(R.id.tvTitoloNews);
            tvTitoloNews.setText(news.getTitolo());

            Date dataInizio;
            try {
                dataInizio = _dateFormatIn.parse(news.getDataInizio());
            } catch (ParseException e) {
                dataInizio = Calendar.getInstance().getTime();
            }

            TextView tvDataNews = (TextView) view.findViewById(R.id.tvDataNews);
            tvDataNews.setText(_dateFormatOut.format(dataInizio));

            TextView tvTestoNews = (TextView) view.findViewById(R.id.tvTestoNews);
            tvTestoNews.setText(news.getTesto());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        newsListView = (AnimatedListView) findViewById(R.id.alvNews);

        newsList = NewsORM.getNews(getApplicationContext());
        // Sorted ascending by start date and then reversed, so the newest news comes first.
        Collections.sort(newsList, new Comparator<News>() {
            @Override
            public int compare(News lhs, News rhs) {
                try {
                    return _dateFormatIn.parse(lhs.getDataInizio())
                            .compareTo(_dateFormatIn.parse(rhs.getDataInizio()));
                } catch (ParseException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        });
        Collections.reverse(newsList);

        AnimatedListViewAdapter newsListAdapter = new AnimatedListViewAdapter(
                this,
                R.layout.news_list_item,
                newsList,
                objectMapper);

        newsListView.setEmptyView(findViewById(R.id.empty_list_item));
        newsListView.setAdapter(newsListAdapter);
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
                // The news button is on tab 0.
                upIntent.putExtra("GOTO_TAB", 0);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

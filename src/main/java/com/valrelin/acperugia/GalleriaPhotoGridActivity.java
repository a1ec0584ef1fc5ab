/*
 * Shows the photos of one gallery as a grid of square cells, using the gallery id, thumbnail flag
 * and cell edge passed in the launching intent. onCreate loads the gallery into the galleria field
 * before the adapter is attached, and the inner adapter and the click listener both read that
 * field. The adapter takes its count and items from the gallery's photo URL list and loads each
 * cell with Glide. Tapping a cell opens the detail activity with the gallery id and the tapped
 * position, and Up returns to the parent activity.
 */
package com.valrelin.acperugia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrelin.acperugia.db.orm.GalleriaORM;
import com.valrelin.acperugia.model.Galleria;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleriaPhotoGridActivity extends Activity {

    private Galleria galleria;

    /**
     * When true, getView puts a small low-resolution request in front of each full-size load.
     */
    private boolean thumbnail;

    private GridView grid;
    /**
     * Edge length in pixels, used for both the grid column width and each cell's width and height.
     */
    private int imageSize;

    private PhotoGridAdapter adapter;

    private AdapterView.OnItemClickListener photoItemSelectedListener
            = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Intent toDetailActivity = new Intent(GalleriaPhotoGridActivity.this, GalleriaPhotoDetailActivity.class);
            toDetailActivity.putExtra("GALLERIAID", galleria.getId());
            // The position is also the index into getFoto(), because getItemId returns the
            // position unchanged.
            toDetailActivity.putExtra("PHOTO_POS", position);
            startActivity(toDetailActivity);
            overridePendingTransition(R.anim.start_right_to_left, R.anim.start_left_to_right);
        }
    };

    /**
     * Keys are edge lengths in pixels, each mapped to a one-letter code.
     */
    private static final SparseArray<String> EDGE_TO_SIZE_KEY = new SparseArray<String>() {{
        put(75, "s");
        put(100, "t");
        put(150, "q");
        put(240, "m");
        put(320, "n");
        put(640, "z");
        put(1024, "b");
    }};

    /**
     * Holds the table's keys in ascending order, so index 0 is the smallest edge.
     */
    private static final List<Integer> SORTED_SIZE_KEYS = new ArrayList<>(EDGE_TO_SIZE_KEY.size());

    static {
        for (int i = 0; i < EDGE_TO_SIZE_KEY.size(); ++i) {
            SORTED_SIZE_KEYS.add(EDGE_TO_SIZE_KEY.keyAt(i));
        }
        Collections.sort(SORTED_SIZE_KEYS);
    }

    /**
     * Evaluates to 75, the smallest key. It must stay below the static block: static initializers
     * run in text order, and before that block the list is empty, so get(0) would throw.
     */
    public static final int SQUARE_THUMB_SIZE = SORTED_SIZE_KEYS.get(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galleria_photo_grid);

        Intent intent = getIntent();

        // Missing extras fall back to gallery id 1, thumbnails on and a 64 pixel edge.
        long galleriaId = intent.getLongExtra("GALLERIAID", 1);
        thumbnail = intent.getBooleanExtra("THUMBNAIL", true);
        imageSize = intent.getIntExtra("IMAGE_SIZE", 64);

        // This must come before setAdapter, because the grid calls getCount as soon as the adapter
        // is attached, and getCount reads galleria.
        galleria = GalleriaORM.findGalleriaById(getApplicationContext(), galleriaId);

        grid = (GridView) findViewById(R.id.imagesGrid);
        grid.setColumnWidth(imageSize);
        adapter = new PhotoGridAdapter(this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(photoItemSelectedListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret;

        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                // Use NavUtils in the Support Package to navigate up to the parent activity.
                NavUtils.navigateUpFromSameTask(this);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    private class PhotoGridAdapter extends BaseAdapter {

        private final LayoutInflater inflater;

        public PhotoGridAdapter(GalleriaPhotoGridActivity context) {

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // An empty photo list gives an empty grid.
            return galleria.getFoto().size();
        }

        @Override
        public Object getItem(int position) {
            return galleria.getFoto().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageView imageView;
            String thumbUrl = galleria.getFoto().get(position);
            // Only new cells get their size set. Recycled cells keep the params set when they were
            // first inflated. Inflating with the parent and false gives the view layout params
            // from the GridView, so getLayoutParams is not null here.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.galleria_photo_grid_item, parent, false);
                ViewGroup.LayoutParams layoutParams =  convertView.getLayoutParams();
                layoutParams.width = imageSize;
                layoutParams.height = imageSize;
            }
            // The cast requires the root of galleria_photo_grid_item to be an ImageView.
            imageView = (ImageView) convertView;

            // Glide cancels any earlier request bound to the same ImageView, so a recycled cell
            // shows the photo for its new position and not the old one.
            DrawableRequestBuilder<String> thumbnailRequest = Glide.with(GalleriaPhotoGridActivity.this).load(thumbUrl)
                    .centerCrop()
                    .crossFade();

            if (thumbnail) {

                // The same URL is loaded at 75x75 with source caching, and this preview is shown
                // until the full center-cropped image arrives.
                thumbnailRequest.thumbnail(Glide.with(GalleriaPhotoGridActivity.this)
                        .load(thumbUrl)
                        .override(SQUARE_THUMB_SIZE, SQUARE_THUMB_SIZE)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE));
            }

            thumbnailRequest.into(imageView);

            return imageView;
        }
    }
}

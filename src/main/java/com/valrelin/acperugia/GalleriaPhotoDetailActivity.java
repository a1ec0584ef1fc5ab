/*
 * Shows one photo of a gallery and lets the user share or download it. The gallery id and photo
 * index come from the launching intent, defaulting to 1 and 0. The photo's URL string from the
 * gallery's list is what Glide loads, what the share intent carries and what DownloadManager
 * fetches.
 */
package com.valrelin.acperugia;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.valrelin.acperugia.db.orm.GalleriaORM;
import com.valrelin.acperugia.model.Galleria;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class GalleriaPhotoDetailActivity extends Activity {

    private Galleria galleria;
    private int photoPos;
    private ShareActionProvider shareActionProvider;
    /**
     * Looked up from the system on the first download and kept in a static field for later ones.
     */
    private static DownloadManager downloadManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galleria_photo_detail);

        Intent intent = getIntent();
        galleria = GalleriaORM.findGalleriaById(getApplicationContext(), intent.getLongExtra("GALLERIAID", 1));
        photoPos = intent.getIntExtra("PHOTO_POS", 0);

        ImageView ivGalleriaPhoto = (ImageView) findViewById(R.id.ivGalleriaPhotoDetail);

        // Loads the URL at photoPos, scales it to fit inside the view and caches the original
        // download on disk.
        Glide
                .with(ivGalleriaPhoto.getContext())
                .load(galleria.getFoto().get(photoPos))
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivGalleriaPhoto);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.galleria_photo_detail, menu);

        MenuItem item = menu.findItem(R.id.action_share);
        shareActionProvider = (ShareActionProvider) item.getActionProvider();

        // The share intent carries the URL both as plain text and as EXTRA_STREAM, and is typed
        // text/plain.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, galleria.getFoto().get(photoPos));
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(galleria.getFoto().get(photoPos)));
        shareIntent.setType("text/plain");

        setShareIntent(shareIntent);

        return true;
    }

    private void setShareIntent(Intent shareIntent) {
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returns true for share; the download branch falls through, so the superclass result is
        // returned.
        if (id == R.id.action_share) {
            doShare();
            return true;
        } else if (id == R.id.action_download) {
            downloadPhoto(galleria.getFoto().get(photoPos));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the same intent as onCreateOptionsMenu and hands it to the share provider; nothing
     * happens when the provider was never set.
     */
    public void doShare() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, galleria.getFoto().get(photoPos));
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(galleria.getFoto().get(photoPos)));
        shareIntent.setType("text/plain");

        setShareIntent(shareIntent);
    }

    private void downloadPhoto(String u) {
        if (downloadManager == null) {
            downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        }

        Toast.makeText(getApplicationContext(),
                R.string.msg_avvio_download, Toast.LENGTH_SHORT).show();

        // Only spaces are escaped, so "foto 1.jpg" becomes "foto%201.jpg"; other characters go
        // into the URI unchanged.
        Uri uri = Uri.parse(u.replace(" ", "%20"));

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDescription("Download immagine...");
        request.allowScanningByMediaScanner();
        // The system shows a notification during the download and after it completes;
        // allowScanningByMediaScanner lets the saved image be indexed.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        downloadManager.enqueue(request);
    }
}

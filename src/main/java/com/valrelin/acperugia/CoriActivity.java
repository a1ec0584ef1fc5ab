/*
 * Lists six chants; each row can play its chant or save it as a ringtone. Playback goes through
 * one static MediaPlayer shared by every row, and lastPlayPosition names the row whose play icon
 * is red. getView draws the icons from that index, the play listener switches or toggles it, and
 * onStop and the completion listener clear both the player and the index. Saving asks for
 * confirmation in a dialog. saveAs then copies the chant's raw resource into the public Ringtones
 * folder, asks the media scanner to scan it and registers it in MediaStore as a ringtone.
 */
package com.valrelin.acperugia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CoriActivity extends Activity {

    /**
     * Backing list of the adapter; its add order fixes each chant's row position, which is what
     * lastPlayPosition and the listeners index by.
     */
    private List<CoroItem> coriList;
    private CustomListAdapter adapter;

    /**
     * Static, so the player and the marked row belong to the class rather than to one activity
     * instance. The only place that creates a player first releases and nulls any existing one, so
     * at most one player exists at a time.
     */
    private static MediaPlayer mediaPlayer = null;
    /**
     * Row index whose play icon is red, or -1 when nothing is marked; getView compares each
     * position against it.
     */
    private static int lastPlayPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cori);

        coriList = new ArrayList<CoroItem>();

        // The third argument must match the raw resource's file name, because playback finds the
        // audio by that name while saving uses the id. The first argument is the title shown in
        // the row and is also used as the ringtone's file name.
        CoroItem coro1 = new CoroItem("Inno Ufficiale AC Perugia", R.raw.inno_perugia, "inno_perugia");
        CoroItem coro2 = new CoroItem("Alè Alè, Perugia Alè", R.raw.ale_ale_perugia, "ale_ale_perugia");
        CoroItem coro4 = new CoroItem("Forza Grifo dai...", R.raw.non_ti_lasceremo, "non_ti_lasceremo");
        CoroItem coro5 = new CoroItem("Grifo devi vincere", R.raw.grifo_devi_vincere, "grifo_devi_vincere");
        CoroItem coro6 = new CoroItem("Perugia è la mia vita", R.raw.la_mia_vita, "la_mia_vita");
        CoroItem coro7 = new CoroItem("Quando il Perugia segnerà...", R.raw.perugia_segnera, "perugia_segnera");

        coriList.add(coro1);
        coriList.add(coro2);
        coriList.add(coro4);
        coriList.add(coro5);
        coriList.add(coro6);
        coriList.add(coro7);

        // The adapter reads coriList directly, so the list has to be filled before the adapter is
        // attached.
        adapter = new CustomListAdapter(this);
        ListView coriListView = (ListView) findViewById(R.id.lvCori);
        coriListView.setAdapter(adapter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Releases the shared player when the activity leaves the screen, so a chant does not keep
        // playing and the next tap builds a fresh player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Nothing plays any more, so no row stays marked.
        lastPlayPosition = -1;
        // Redraws the visible rows so the red icon goes back to normal.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; the method only turns on the up arrow, whose taps arrive in
        // onOptionsItemSelected as android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes to FirstLevelActivity carrying tab index 2 in the GOTO_TAB extra.
                Intent upIntent = new Intent(this, FirstLevelActivity.class);
                upIntent.putExtra("GOTO_TAB", 2);
                NavUtils.navigateUpTo(this, upIntent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Copies raw resource toCopy to toName + ".mp3" in the public Ringtones folder and then
     * registers it. For example, toName "Grifo devi vincere" gives the file "Grifo devi
     * vincere.mp3". Returns false when reading or writing fails; once the file is written it
     * returns true, and the scan and insert that follow do not change the result.
     */
    public boolean saveAs(int toCopy, String toName) {

        InputStream fIn = getBaseContext().getResources().openRawResource(toCopy);
        byte[] buffer = null;

        try {
            // The buffer is sized from available() and filled by one read call, so the whole chant
            // is held in memory before writing.
            int size = fIn.available();
            buffer = new byte[size];
            fIn.read(buffer);
            fIn.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        String filename = toName + ".mp3";
        // Public ringtone folder on shared storage; it is created, with its parents, when absent.
        File ringtonesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);

        if (!ringtonesDir.exists()) {
            ringtonesDir.mkdirs();
        }

        FileOutputStream save = null;
        try {
            save = new FileOutputStream(ringtonesDir.getPath() + '/' + filename);
            save.write(buffer);
            save.flush();
            save.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            // The stream is open here: only the constructor throws FileNotFoundException.
            try {
                save.close();
            } catch (IOException ignored) {
            }
            return false;
        }

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + ringtonesDir.getPath() + '/' + filename)));

        // Insert it into the database
        File ringtoneFile = new File(ringtonesDir.getPath(), filename);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, toName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, "AC Perugia");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Picks the audio content URI for the storage volume that holds this path, so the row goes
        // into the matching MediaStore table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());

        getContentResolver().insert(uri, values);

        return true;
    }

    /**
     * Holds a chant's display title, the raw resource id used when saving, and the raw resource
     * name used when playing.
     */
    private class CoroItem {

        private String nome;
        private int resourceId;
        private String resourceName;

        public CoroItem(String nome, int resourceId, String resourceName) {
            this.nome = nome;
            this.resourceId = resourceId;
            this.resourceName = resourceName;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public int getResourceId() {
            return resourceId;
        }

        public void setResourceId(int resourceId) {
            this.resourceId = resourceId;
        }

        public String getResourceName() {
            return resourceName;
        }

        public void setResourceName(String resourceName) {
            this.resourceName = resourceName;
        }
    }

    /**
     * Adapter over the outer coriList; item ids are simply row positions, and each row's icons and
     * listeners are bound in getView.
     */
    private class CustomListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CustomListAdapter(CoriActivity activity) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return coriList.size();
        }

        @Override
        public Object getItem(int position) {
            return coriList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View listItem, final ViewGroup parent) {
            // Reuses the row view the list hands back. Icon and listeners are set again below on
            // every call, so a recycled row never keeps another position's state.
            if (listItem == null) {
                listItem = inflater.inflate(R.layout.cori_list_item, null);
            }

            final CoroItem item = coriList.get(position);

            TextView tvNomeCoro = (TextView) listItem.findViewById(R.id.tvNomeCoro);
            ImageView ivAddRingtone = (ImageView) listItem.findViewById(R.id.ivAddRingtone);
            ImageView ivPlay = (ImageView) listItem.findViewById(R.id.ivPlayIcon);
            // Red only for the row that lastPlayPosition marks, so a playing row that scrolls off
            // and back keeps its mark.
            ivPlay.setImageResource(position == lastPlayPosition ? R.drawable.ic_action_play_red : R.drawable.ic_action_play);

            ivAddRingtone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Builds a confirmation dialog whose message includes the chant's title. The
                    // chant is saved only on OK; Annulla just closes the dialog.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_save_ringtone, null);
                    TextView tvSaveRingtone = (TextView) dialogView.findViewById(R.id.tvSaveRingtone);
                    tvSaveRingtone.setText(getString(R.string.msg_ringtone_save, coriList.get(position).getNome()));
                    dialog.setView(dialogView);

                    dialog.setTitle("Cori")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    // The title, not the resource name, becomes the ringtone's
                                    // file name and MediaStore title.
                                    saveAs(coriList.get(position).getResourceId(), coriList.get(position).getNome());
                                }
                            })
                            .setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int id) {
                                    // User cancelled the dialog
                                }
                            });

                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }
            });

            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured when the row is bound; getView sets this listener again
                    // on each call, so it matches the row's current item.
                    CoroItem selectedCoro = coriList.get(position);

                    // Resets the play icon of the previously marked row. The parent's children
                    // start at its first visible position; a row off screen has no child, and
                    // getView sets its icon when it scrolls back in.
                    if (lastPlayPosition != -1) {
                        ViewGroup viewGroup = parent;
                        // Converts the adapter position into a child index. For example,
                        // lastPlayPosition 5 with first visible position 3 gives child 2.
                        View lastView = viewGroup.getChildAt(lastPlayPosition - ((ListView) parent).getFirstVisiblePosition());

                        if (lastView != null) {
                            ImageView ivPlay = (ImageView) lastView.findViewById(R.id.ivPlayIcon);
                            ivPlay.setImageResource(R.drawable.ic_action_play);
                        }
                    }

                    // Stops and releases any current player before switching to another row or
                    // toggling off.
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                        }
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    // Tapping a different row starts its chant. Tapping the marked row again falls
                    // to the else branch; the player was already released above, so that branch
                    // only unmarks the row.
                    if (position != lastPlayPosition) {
                        try {
                            Uri mp3 = Uri.parse("android.resource://" + view.getContext().getPackageName() + "/raw/" + selectedCoro.getResourceName());

                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                            mediaPlayer.setDataSource(view.getContext(), mp3);
                            // prepare runs synchronously on the UI thread. setDataSource must come
                            // before it and start after it, or MediaPlayer throws
                            // IllegalStateException.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(onCompletionListener);

                            ImageView ivPlay = (ImageView) view.findViewById(R.id.ivPlayIcon);
                            ivPlay.setImageResource(R.drawable.ic_action_play_red);

                            // The row is marked only after the player has started; if any step
                            // above throws, the exception is printed and lastPlayPosition keeps
                            // its previous value.
                            lastPlayPosition = position;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ImageView ivPlay = (ImageView) view.findViewById(R.id.ivPlayIcon);
                        ivPlay.setImageResource(R.drawable.ic_action_play);

                        lastPlayPosition = -1;
                    }
                }

                // Releases the shared player when a chant ends, so the next tap creates a new one,
                // and unmarks its row.
                private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Acts on the shared static player rather than the mp argument; the redraw
                        // restores the normal icon on the visible rows.
                        mediaPlayer.release();
                        mediaPlayer = null;
                        lastPlayPosition = -1;
                        adapter.notifyDataSetChanged();
                    }
                };
            });


            tvNomeCoro.setText(item.getNome());

            return listItem;
        }
    }
}

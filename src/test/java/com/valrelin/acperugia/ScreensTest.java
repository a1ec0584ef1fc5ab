/*
 * Drives each content screen under Robolectric and checks what its lists, detail views, started
 * intents, dialogs and toasts show. Most tests follow one path: optionally rewrite an item's
 * "contenuto" with edit, call loadData, open the screen with start, and read rows through row,
 * text and texts. They then click something, take the resulting intent with started, and pass it
 * to the next screen's start. The two shadows listed in @Config make navigateUpTo really start its
 * intent and make the package monitor's register do nothing. This lets Up targets be read and lets
 * ShareActionProvider be built. layout forces an exact size so tests can control which list rows
 * exist and how they are recycled.
 */
package com.valrelin.acperugia;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content screens (jobs 12-22) and their Up targets. */
@Config(shadows = {ScreensTest.ShadowUpActivity.class, ScreensTest.ShadowPackageMonitor.class})
public class ScreensTest extends AppTest {

    /** Robolectric's ActivityClient ignores navigateUpTo (nothing starts); here the Up intent starts, as on a phone. */
    @Implements(Activity.class)
    public static class ShadowUpActivity extends ShadowActivity {
        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            // Starting and then finishing records the Up intent where getNextStartedActivity can
            // find it; the Up test reads it there. Returning true reports the navigation as
            // handled.
            realActivity.startActivity(upIntent);
            realActivity.finish();
            return true;
        }
    }

    /** SDK 35's ShareActionProvider registers a package monitor, which Robolectric's package manager refuses. */
    @Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
    public static class ShadowPackageMonitor {
        /**
         * An empty body skips registration, so the photo detail test can build its
         * ShareActionProvider.
         */
        @Implementation
        protected void register(Context context, Looper thread, boolean externalStorage) {
        }
    }

    /** Changes the "contenuto" of one item of the stand-in's data. */
    private void edit(long id, Consumer<JsonObject> change) throws IOException {
        // Reads the whole item array, changes the matching item's "contenuto" object in place
        // through the consumer, and writes the whole array back. Callers then call loadData before
        // opening a screen.
        JsonArray items = readItems();
        change.accept(item(items, id).getAsJsonObject("contenuto"));
        writeItems(items);
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity
        // already has its views attached and laid out.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private <T extends Activity> T start(Class<T> cls) {
        // Uses an explicit intent for the class itself with no extras, for screens that need no
        // id.
        return start(cls, new Intent(app, cls));
    }

    private static Intent started(Activity a) {
        // getNextStartedActivity takes the oldest recorded start off the list, so each call uses
        // up one intent. A null result means nothing more was started.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void layout(View v, int width, int height) {
        // EXACTLY specs fix the size whatever the view asks for. The following layout call places
        // children, which for a list decides which rows exist as child views. For example, 480x50
        // leaves room for about one event row.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
    }

    private static View row(ListView lv, int pos) {
        // Passes no view to recycle, so the row shows only the adapter's binding for that
        // position, whatever the list itself is displaying.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> texts(ListView lv, int id) {
        // Walks every adapter position in order, so the list reflects the sorting the adapter
        // exposes rather than what is on screen.
        List<String> list = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) list.add(text(row(lv, i), id));
        return list;
    }

    // Job 13
    @Test
    public void eventiSortedByStartWithForzagrifoRowsAndScrolledToLastPlayed() throws Exception {
        edit(401, c -> c.addProperty("dataInizio", "2026-12-20 15:00:00")); // stored order is no longer date order
        edit(405, c -> c.addProperty("dataFine", "2027-02-14 10:00:00"));   // one date
        loadData();
        // Only create has run here, so the layout below shows the selection made while the screen
        // was being created.
        ActivityController<EventiActivity> c = Robolectric.buildActivity(EventiActivity.class).create();
        ListView lv = c.get().findViewById(R.id.alvEventi);
        layout(lv, 480, 50); // one row high: the first row shown is the one selected
        // Position 2 is "Perugia - Bari", the last played match in the expected order, so creation
        // scrolled to the last played event.
        assertEquals(2, lv.getFirstVisiblePosition());
        EventiActivity a = c.start().resume().visible().get();
        // The order follows start dates, not the stored order that the first edit broke.
        assertEquals(Arrays.asList("Cesena - Perugia 1-1", "Perugia - Ternana 2-0", "Perugia - Bari 2-1",
                "Pranzo del tifoso", "Festa del Grifo"), texts(lv, R.id.tvTitoloEvento));

        // A played match shows a "Giocata" line and its competition tag, and hides the button bar.
        View played = row(lv, 0);
        assertEquals("Giocata il 06-12-2026 alle ore 20:30", text(played, R.id.tvDataEvento));
        assertEquals("Serie B", text(played, R.id.tvTagEvento));
        assertEquals(View.VISIBLE, played.findViewById(R.id.tvTagEvento).getVisibility());
        assertEquals(View.GONE, played.findViewById(R.id.llEventoBtns).getVisibility());

        // A future event with different start and end shows a from-to range and the buttons
        // instead of the tag.
        View stop = row(lv, 3);
        assertEquals("Dal 10-01-2027 12:00 al 10-01-2027 14:30", text(stop, R.id.tvDataEvento));
        assertEquals(View.VISIBLE, stop.findViewById(R.id.llEventoBtns).getVisibility());
        assertEquals(View.GONE, stop.findViewById(R.id.tvTagEvento).getVisibility());
        // The first button asks for a calendar entry. beginTime and endTime are in epoch
        // milliseconds and are compared with the same local times parsed in the default time zone.
        stop.findViewById(R.id.ivEventoBt1).performClick();
        Intent cal = started(a);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(Intent.ACTION_EDIT, cal.getAction());
        assertEquals(f.parse("2027-01-10 12:00").getTime(), cal.getLongExtra("beginTime", 0));
        assertEquals(f.parse("2027-01-10 14:30").getTime(), cal.getLongExtra("endTime", 0));
        // The second button opens a geo URI with place and address URL-encoded: spaces become +
        // and commas become %2C.
        stop.findViewById(R.id.ivEventoBt2).performClick();
        assertEquals("geo:0,0?q=Stadio+Renato+Curi%2C+Via+Piccolpasso+48%2C+Perugia", started(a).getDataString());

        // The last row shows a single date and has no address, so the map button starts nothing
        // and shows a toast instead.
        View noAddress = row(lv, 4);
        assertEquals("14-02-2027 10:00", text(noAddress, R.id.tvDataEvento));
        noAddress.findViewById(R.id.ivEventoBt2).performClick();
        assertNull(started(a));
        assertEquals(a.getString(R.string.msg_eventi_no_address), ShadowToast.getTextOfLatestToast());
    }

    // Job 14
    @Test
    public void classificaHighlightsOnlyPerugia() {
        loadData();
        ClassificaActivity a = start(ClassificaActivity.class);
        ListView lv = a.findViewById(R.id.lvClassifica);
        assertEquals(6, lv.getAdapter().getCount());
        View v = null;
        List<String> teams = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Passing the previous row back as convertView means Perugia's grey background would
            // carry over if the adapter did not set the colour for every team.
            v = lv.getAdapter().getView(i, v, lv); // recycled row, as the list does
            String team = text(v, R.id.tvSquadra);
            teams.add(team);
            int color = ((ColorDrawable) v.findViewById(R.id.llClassificaItem).getBackground()).getColor();
            // The team name is the assertion message, so a failure names the row.
            assertEquals(team, a.getResources().getColor(team.equals("Perugia") ? R.color.light_grey_mark : R.color.white), color);
        }
        // containsAll checks membership only; the ranking order is not asserted here.
        assertTrue(teams.containsAll(Arrays.asList("Pisa", "Perugia", "Cesena", "Bari", "Ternana", "Spezia")));
    }

    // Job 15
    @Test
    public void newsNewestFirst() throws IOException {
        // Gives this news item the newest date, so it must come first.
        edit(701, c -> c.addProperty("dataInizio", "2026-12-20 09:00:00"));
        loadData();
        NewsActivity a = start(NewsActivity.class);
        ListView lv = a.findViewById(R.id.alvNews);
        assertEquals(Arrays.asList("Abbonamenti girone di ritorno", "Convocati per il Pisa", "Allenamento a porte aperte"),
                texts(lv, R.id.tvTitoloNews));
        View first = row(lv, 0);
        assertEquals("20-12-2026", text(first, R.id.tvDataNews));
        assertEquals("Da lunedì in vendita gli abbonamenti per il girone di ritorno.", text(first, R.id.tvTestoNews));
        // When rows are present, the empty placeholder stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.empty_list_item).getVisibility());
    }

    @Test
    public void newsEmptyViewWhenNone() throws IOException {
        JsonArray items = readItems(), kept = new JsonArray();
        for (int i = 0; i < items.size(); i++) {
            // Keeps every item whose "tipo" is not "News", so the screen finds no news at all.
            if (!items.get(i).getAsJsonObject().get("tipo").getAsString().equals("News")) kept.add(items.get(i));
        }
        writeItems(kept);
        loadData();
        NewsActivity a = start(NewsActivity.class);
        // In the empty case visibility is swapped: the placeholder is shown and the list is
        // hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_list_item).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.alvNews).getVisibility());
    }

    // Job 16
    @Test
    public void calciatoriByOrdOpenDetailWithStatistics() throws IOException {
        // Changes player 101's ord so that the ord-based order is what the list must follow.
        edit(101, c -> c.addProperty("ord", 9));
        // A year-only birth date, read by the second detail screen at the end of this test.
        edit(103, c -> c.addProperty("dataNascita", "2000"));
        loadData();
        CalciatoriActivity a = start(CalciatoriActivity.class);
        ListView lv = a.findViewById(R.id.alvCalciatori);
        assertEquals(Arrays.asList("Luca Bellucci", "Davide Ferretti", "Karim Diallo", "Marco Rosati"),
                texts(lv, R.id.tvNomeCalciatore));
        // Clicking position 0 sends the first row's player id, 102, not the position.
        shadowOf(lv).performItemClick(0);
        Intent toDetail = started(a);
        assertEquals(102, toDetail.getLongExtra("CALCIATOREID", 0));

        View d = start(CalciatoreDetailActivity.class, toDetail).getWindow().getDecorView();
        assertEquals("Luca Bellucci", text(d, R.id.tvNomeCalciatoreDetail));
        // A full stored date is shown as dd/MM/yyyy after the birthplace.
        assertEquals("Nato a Foligno il 22/07/1998", text(d, R.id.tvCalciatoreNascitaDetail));
        assertEquals("Peso: 80 Altezza: 185", text(d, R.id.tvCalciatorePesoAltezzaDetail));
        assertEquals("5", text(d, R.id.tvNumCalciatoreDetail));
        assertEquals("Difensore", text(d, R.id.tvCalciatoreRuoloDetail));
        ListView stats = d.findViewById(R.id.lvCalciatoreStatisticheDetail);
        assertEquals(4, stats.getAdapter().getCount());
        // Each row is stat name, league, cup and total, and the total is league plus cup; for
        // example 15 + 2 = 17 appearances.
        String[][] expected = {{"Presenze", "15", "2", "17"}, {"Goal", "1", "0", "1"},
                {"Ammonizioni", "4", "1", "5"}, {"Espulsioni", "1", "0", "1"}};
        for (int i = 0; i < 4; i++) {
            View r = row(stats, i);
            assertArrayEquals(expected[i], new String[]{text(r, R.id.tvListItemStatDetail),
                    text(r, R.id.tvCampionatoDetail), text(r, R.id.tvCoppaDetail), text(r, R.id.tvTotaleDetail)});
        }

        // A bare intent carrying only the id extra is enough to open the detail screen.
        d = start(CalciatoreDetailActivity.class, new Intent().putExtra("CALCIATOREID", 103L)).getWindow().getDecorView();
        assertEquals("Nato a Terni il 2000", text(d, R.id.tvCalciatoreNascitaDetail)); // not a full date: as stored
    }

    // Job 17
    @Test
    public void intervisteNewestFirstOpenDetail() throws IOException {
        // Gives interview 501 the newest date, so it leads the list and is the one clicked below.
        edit(501, c -> c.addProperty("dataInizio", "2026-12-20 10:00:00"));
        loadData();
        IntervisteActivity a = start(IntervisteActivity.class);
        ListView lv = a.findViewById(R.id.alvInterviste);
        assertEquals(Arrays.asList("Il gol più bello della stagione", "Porta inviolata nel derby", "Il mister dopo Cesena"),
                texts(lv, R.id.tvTitoloIntervista));
        shadowOf(lv).performItemClick(0);
        Intent toDetail = started(a);
        // The click sends the item's id, not its position.
        assertEquals(501, toDetail.getLongExtra("INTERVISTAID", 0));

        View d = start(IntervistaDetailActivity.class, toDetail).getWindow().getDecorView();
        assertEquals("Il gol più bello della stagione", text(d, R.id.tvIntervistaTitoloDetail));
        assertEquals("Intervista a Karim Diallo", text(d, R.id.tvIntervistaNomeDetail));
        // The detail shows the date as dd-MM-yyyy, without the time.
        assertEquals("20-12-2026", text(d, R.id.tvIntervistaDataDetail));
        assertEquals("Dedico il gol ai tifosi, ci hanno spinto fino alla fine.", text(d, R.id.tvIntervistaTestoDetail));
    }

    // Job 18
    @Test
    public void vecchieGlorieOpenDetail() {
        loadData();
        VecchieGlorieActivity a = start(VecchieGlorieActivity.class);
        ListView lv = a.findViewById(R.id.alvVecchieGlorie);
        assertEquals("Fabrizio Ravanelli", text(row(lv, 2), R.id.tvNomeVecchiaGloria));
        // Clicking position 2 sends the id of that row's item, 1003.
        shadowOf(lv).performItemClick(2);
        Intent toDetail = started(a);
        assertEquals(1003, toDetail.getLongExtra("VECCHIAGLORIAID", 0));

        View d = start(VecchiaGloriaDetailActivity.class, toDetail).getWindow().getDecorView();
        assertEquals("Fabrizio Ravanelli", text(d, R.id.tvNomeVecchiaGloriaDetail));
        assertEquals("Attaccante", text(d, R.id.tvVecchiaGloriaRuoloDetail));
        assertEquals("(Perugia)", text(d, R.id.tvVecchiaGloriaNazioneDetail));
        // Years and totals are assembled into sentences from separate stored fields.
        assertEquals("Dal 1986 al 1989", text(d, R.id.tvVecchiaGloriaAnniDetail));
        assertEquals("90 presenze / 41 goal", text(d, R.id.tvVecchiaGloriaPresenzeGoalDetail));
    }

    // Job 19
    @Test
    public void storiaOpenDetail() {
        loadData();
        StoriaActivity a = start(StoriaActivity.class);
        ListView lv = a.findViewById(R.id.alvStoria);
        assertEquals("I Perugia dei miracoli", text(row(lv, 1), R.id.tvTitoloStoria));
        shadowOf(lv).performItemClick(1);
        Intent toDetail = started(a);
        // The second row's item has id 902.
        assertEquals(902, toDetail.getLongExtra("STORIAID", 0));

        View d = start(StoriaDetailActivity.class, toDetail).getWindow().getDecorView();
        assertEquals("I Perugia dei miracoli", text(d, R.id.tvStoriaTitoloDetail));
        assertEquals("Nel 1978-79 il Perugia chiude la Serie A imbattuto, secondo in classifica.",
                text(d, R.id.tvStoriaTestoDetail));
        // Same dd-MM-yyyy format as the other dated screens, here for a date in 1979.
        assertEquals("20-05-1979", text(d, R.id.tvStoriaDataDetail));
    }

    private static MediaPlayer coriPlayer() throws Exception {
        // mediaPlayer is a static field of CoriActivity, so get(null) reads it. It holds the one
        // player shared by all rows and is null when nothing is playing.
        Field f = CoriActivity.class.getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(null);
    }

    private static int icon(View row) {
        // Returns the resource id the icon drawable was created from, so the plain and red play
        // icons can be told apart.
        return shadowOf(((ImageView) row.findViewById(R.id.ivPlayIcon)).getDrawable()).getCreatedFromResId();
    }

    // Job 20
    @Test
    public void coriPlayOneAtATimeAndSaveRingtone() throws Exception {
        // Every data source reports a 1000 ms duration and no preparation delay, so playback
        // starts without real media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Robolectric's FakeMediaProvider refuses the _data column that the real provider takes from a legacy
        // (targetSdk 22) app; without a provider the content resolver records the insert.
        ShadowContentResolver.registerProviderInternal("media", null);
        CoriActivity a = start(CoriActivity.class);
        ListView lv = a.findViewById(R.id.lvCori);
        // Child views 0 and 1 exist because setup already laid the list out.
        View first = lv.getChildAt(0), second = lv.getChildAt(1);

        first.findViewById(R.id.ivPlayIcon).performClick();
        MediaPlayer firstPlayer = coriPlayer();
        assertTrue(firstPlayer.isPlaying());
        assertEquals(DataSource.toDataSource("android.resource://com.valrelin.acperugia/raw/inno_perugia"),
                shadowOf(firstPlayer).getDataSource());
        assertEquals(R.drawable.ic_action_play_red, icon(first));

        second.findViewById(R.id.ivPlayIcon).performClick();
        // Starting another row releases the previous player, which Robolectric moves to END, and
        // resets the first row's icon.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPlayer).getState()); // released
        assertTrue(coriPlayer().isPlaying());
        assertEquals(R.drawable.ic_action_play, icon(first));
        assertEquals(R.drawable.ic_action_play_red, icon(second));

        // Tapping the playing row again stops it and clears the shared player.
        second.findViewById(R.id.ivPlayIcon).performClick();
        assertNull(coriPlayer());
        assertEquals(R.drawable.ic_action_play, icon(second));

        // Two rows on screen: a marked row that is scrolled away, or shown at another child index, is unmarked.
        lv.getChildAt(5).findViewById(R.id.ivPlayIcon).performClick();
        // Row 5 is playing when the list shrinks to two rows high, so that row leaves the screen.
        // Tapping the first row must then mark only that row.
        layout(lv, 480, first.getHeight() * 2);
        first.findViewById(R.id.ivPlayIcon).performClick();
        assertEquals(R.drawable.ic_action_play_red, icon(first));
        // After selecting position 3 and laying out again, rows 3 and 4 are on screen in recycled
        // views. After tapping row 3 and then row 4, only row 4 may keep the red icon.
        lv.setSelection(3);
        layout(lv, 480, first.getHeight() * 2);
        lv.getChildAt(0).findViewById(R.id.ivPlayIcon).performClick();
        lv.getChildAt(1).findViewById(R.id.ivPlayIcon).performClick();
        assertEquals(R.drawable.ic_action_play, icon(lv.getChildAt(0)));
        assertEquals(R.drawable.ic_action_play_red, icon(lv.getChildAt(1)));

        first.findViewById(R.id.ivAddRingtone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is the save message filled in with the song title.
        assertEquals(a.getString(R.string.msg_ringtone_save, "Inno Ufficiale AC Perugia"),
                ((TextView) dialog.findViewById(R.id.tvSaveRingtone)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the work posted by the save finish before the file is read.
        idle();
        // The file is named after the song title plus .mp3 in the public ringtones directory, and
        // its bytes must equal the raw resource.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES),
                "Inno Ufficiale AC Perugia.mp3");
        try (InputStream raw = a.getResources().openRawResource(R.raw.inno_perugia)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        // The insert was recorded because the media provider was unregistered above. It must carry
        // the file path in DATA and the ringtone flag.
        ShadowContentResolver.InsertStatement insert = shadowOf(a.getContentResolver()).getInsertStatements().get(0);
        assertEquals(file.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(insert.getContentValues().getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
    }

    // Job 21
    @Test
    public void gallerieGridAndPhotoDetailDownload() throws IOException {
        // Gives gallery 1101 the newest date, so it leads the list and is the one clicked.
        edit(1101, c -> c.addProperty("dataInizio", "2026-12-20 18:00:00"));
        loadData();
        GallerieActivity a = start(GallerieActivity.class);
        ListView lv = a.findViewById(R.id.alvGallerie);
        assertEquals(Arrays.asList("Perugia - Bari", "Visita in ospedale", "Il derby"), texts(lv, R.id.tvTitoloGallerie));
        shadowOf(lv).performItemClick(0);
        Intent toGrid = started(a);
        assertEquals(1101, toGrid.getLongExtra("GALLERIAID", 0));

        GalleriaPhotoGridActivity g = start(GalleriaPhotoGridActivity.class, toGrid);
        GridView grid = g.findViewById(R.id.imagesGrid);
        assertEquals(4, grid.getAdapter().getCount());
        // Four photos: clicking the third sends both the gallery id and its zero-based position,
        // 2.
        shadowOf(grid).performItemClick(2);
        Intent toPhoto = started(g);
        assertEquals(1101, toPhoto.getLongExtra("GALLERIAID", 0));
        assertEquals(2, toPhoto.getIntExtra("PHOTO_POS", -1));

        GalleriaPhotoDetailActivity d = start(GalleriaPhotoDetailActivity.class, toPhoto);
        // A PopupMenu's menu is a real menu, so inflation creates real items with their action
        // providers. The package monitor shadow is what lets the share provider be constructed.
        Menu menu = new PopupMenu(d, d.findViewById(R.id.ivGalleriaPhotoDetail)).getMenu(); // a real menu
        d.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_share).getActionProvider() instanceof ShareActionProvider);
        assertNotNull(menu.findItem(R.id.action_download));
        // clickMenuItem goes through the activity's item handler, which queues one DownloadManager
        // request.
        shadowOf(d).clickMenuItem(R.id.action_download);
        DownloadManager dm = (DownloadManager) d.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request request = shadowOf(dm).getRequest(0); // the first id
        // The URL is the server's base URL plus the photo path and query, so the request points at
        // the test server.
        assertEquals(server.getBaseUrl() + "/img/placeholder.png?foto=bari3", shadowOf(request).getUri().toString());
        assertEquals(d.getString(R.string.msg_avvio_download), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the lottery screen on a device with this ANDROID_ID, lets its task finish and gives its views. */
    private View lottery(String deviceId) {
        // The shown number depends on this id, as device-1 and device-2 below receive different
        // numbers.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        View root = start(LotteryActivity.class).getWindow().getDecorView();
        // idle runs the screen's posted work and its result before the views are read.
        idle();
        return root;
    }

    // Job 22
    @Test
    public void lotteryShowsCurrentLotteryAndThisDevicesNumber() {
        loadData();
        View first = lottery("device-1");
        // The info line combines the lottery number and the draw date formatted as dd-MM-yyyy
        // HH:mm.
        assertEquals("Lotteria n. 2: estrazione il 10-01-2027 15:00", text(first, R.id.tvLotteryInfo));
        assertEquals("Il tuo numero è 1", text(first, R.id.tvLotteryNumero));
        // The loading row is hidden once the result has arrived.
        assertEquals(View.GONE, first.findViewById(R.id.llLotteryLoading).getVisibility());
        assertEquals("Il tuo numero è 2", text(lottery("device-2"), R.id.tvLotteryNumero));
    }

    @Test
    public void lotteryMessagesWithoutLotteryOrNumber() {
        // Runs before loadData, so no lottery is stored and the info line shows the "none"
        // message.
        assertEquals(app.getString(R.string.msg_lottery_none), text(lottery("device-1"), R.id.tvLotteryInfo));
        loadData();
        server.stop(); // no answer: getLotteryNumber gives 0
        View root = lottery("device-1");
        assertEquals("Lotteria n. 2: estrazione il 10-01-2027 15:00", text(root, R.id.tvLotteryInfo));
        // The lottery is still described, but with no number received the number line shows its
        // own message.
        assertEquals(app.getString(R.string.msg_lottery_no_number), text(root, R.id.tvLotteryNumero));
    }

    // Job 12
    @Test
    public void offertaDetailShowsCompanyLinkAndEveryAddress() {
        loadData();
        // The detail screen reads its offer from the OFFERTAID extra, here 801.
        OffertaDetailActivity a = start(OffertaDetailActivity.class, new Intent(app, OffertaDetailActivity.class).putExtra("OFFERTAID", 801L));
        RecyclerView rv = a.findViewById(R.id.rvOffertaDetail);
        layout(rv, 480, 20000); // tall enough for every row
        // Positions 1 and 2 hold the company and the link, and 3 to 8 hold the six addresses
        // checked below. The tall layout makes all nine exist as children.
        assertEquals(9, rv.getAdapter().getItemCount());
        assertEquals(9, rv.getChildCount());

        View company = rv.getChildAt(1);
        assertEquals("Grifo Store", text(company, R.id.tvNomeAziendaDetail));
        assertEquals("Sconto 20% sulla maglia", text(company, R.id.tvTitoloDetail));
        assertEquals("Mostra l'app in cassa: 20% di sconto sulla maglia ufficiale.", text(company, R.id.tvTestoAziendaDetail));

        View link = rv.getChildAt(2);
        assertEquals("https://grifostore.example", text(link, R.id.tvAziendaWeb));
        link.findViewById(R.id.llAziendaWeb).performClick();
        Intent web = started(a);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://grifostore.example", web.getDataString());

        View first = rv.getChildAt(3);
        first.findViewById(R.id.tvIndirizzo).performClick();
        assertEquals("geo:0,0?q=Via+Pievaiola+1%2C+Perugia", started(a).getDataString());
        // The phone number is passed to ACTION_DIAL as stored, space included.
        first.findViewById(R.id.tvIndirizzoTel).performClick();
        Intent dial = started(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:075 1234567", dial.getDataString());
        first.findViewById(R.id.tvIndirizzoWeb).performClick();
        assertEquals("https://grifostore.example", started(a).getDataString());
        // Mail goes through a chooser that wraps an ACTION_SEND intent with the address in
        // EXTRA_EMAIL.
        first.findViewById(R.id.tvIndirizzoMail).performClick();
        Intent chooser = started(a);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@grifostore.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // A short screen: rows leave it and come back, bound again from the recycled pool
        layout(rv, 480, 300);
        // One entry per address at positions 3 to 8. An empty string means that line must be GONE.
        String[][] addresses = { // indirizzo, telefono, link, mail
                {"Via Pievaiola 1, Perugia", "075 1234567", "https://grifostore.example", "info@grifostore.example"},
                {"Corso Vannucci 10, Perugia", "075 7654321", "", ""},
                {"Piazza IV Novembre 5, Perugia", "", "https://grifostore.example", "centro@grifostore.example"},
                {"Via dei Priori 30, Perugia", "075 5551111", "", ""},
                {"Via Settevalli 100, Perugia", "", "", "settevalli@grifostore.example"},
                {"Piazza Vittorio Veneto 1, Perugia", "075 5552222", "https://grifostore.example", ""}};
        int[] lines = {R.id.llIndirizzoTel, R.id.llIndirizzoWeb, R.id.llIndirizzoMail};
        int[] values = {R.id.tvIndirizzoTel, R.id.tvIndirizzoWeb, R.id.tvIndirizzoMail};
        List<Integer> shown = new ArrayList<>();
        // Scrolls down to the end, back to the top, then down again, 60 px at a time, checking
        // every bound address row after each step. do/while scrolls at least once in each
        // direction.
        for (int direction : new int[]{1, -1, 1}) {
            do {
                rv.scrollBy(0, 60 * direction);
                for (int c = 0; c < rv.getChildCount(); c++) {
                    View row = rv.getChildAt(c);
                    int pos = rv.getChildAdapterPosition(row);
                    // Positions below 3 are not addresses. pos - 3 indexes the table; for example,
                    // position 5 is Piazza IV Novembre.
                    if (pos < 3) continue;
                    String[] e = addresses[pos - 3];
                    assertEquals(e[0], text(row, R.id.tvIndirizzo));
                    for (int k = 0; k < 3; k++) {
                        boolean empty = e[k + 1].isEmpty();
                        // Visibility is checked both ways, so a view rebound from a row that had a
                        // line shown must hide that line again.
                        assertEquals(e[0], empty ? View.GONE : View.VISIBLE, row.findViewById(lines[k]).getVisibility());
                        if (!empty) assertEquals(e[k + 1], text(row, values[k]));
                    }
                    if (!shown.contains(pos)) shown.add(pos);
                }
            } while (rv.canScrollVertically(direction));
        }
        // All six addresses must have been seen bound at some point.
        assertEquals(6, shown.size());
    }

    // Job 5's "each screen's Up goes back to the tab its code names", and the manifest's parents
    @Test
    @SuppressWarnings("unchecked")
    public void upGoesToTheNamedTabOrTheDeclaredParent() {
        loadData();
        // One intent carries every id extra, so each detail screen finds its item.
        Intent extras = new Intent().putExtra("CALCIATOREID", 101L).putExtra("INTERVISTAID", 501L)
                .putExtra("VECCHIAGLORIAID", 1001L).putExtra("STORIAID", 901L).putExtra("GALLERIAID", 1101L)
                .putExtra("OFFERTAID", 801L);
        // An Integer second entry means Up goes to FirstLevelActivity with GOTO_TAB set to that
        // tab. A Class means Up goes to that parent activity.
        Object[][] screens = {
                {EventiActivity.class, 0}, {ClassificaActivity.class, 0}, {NewsActivity.class, 0},
                {CalciatoriActivity.class, 1}, {IntervisteActivity.class, 1}, {VecchieGlorieActivity.class, 1},
                {StoriaActivity.class, 1}, {CoriActivity.class, 2}, {GallerieActivity.class, 2},
                {LotteryActivity.class, 2}, {OffertaDetailActivity.class, 4},
                {CalciatoreDetailActivity.class, CalciatoriActivity.class},
                {IntervistaDetailActivity.class, IntervisteActivity.class},
                {VecchiaGloriaDetailActivity.class, VecchieGlorieActivity.class},
                {StoriaDetailActivity.class, StoriaActivity.class},
                {GalleriaPhotoGridActivity.class, GallerieActivity.class}};
        for (Object[] s : screens) {
            Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
            Activity a = start(cls, new Intent(app, cls).putExtras(extras));
            // A RoboMenuItem with android.R.id.home stands for the Up button. Through
            // ShadowUpActivity the Up intent is started and recorded.
            assertTrue(cls.getSimpleName(), a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
            Intent up = started(a);
            boolean toTab = s[1] instanceof Integer;
            String target = toTab ? FirstLevelActivity.class.getName() : ((Class<?>) s[1]).getName();
            assertEquals(cls.getSimpleName(), target, up.getComponent().getClassName());
            if (toTab) assertEquals(cls.getSimpleName(), s[1], up.getIntExtra("GOTO_TAB", -1));
        }
        // The photo screen has no Up of its own, and Back returns to the grid
        Activity photo = start(GalleriaPhotoDetailActivity.class, new Intent(app, GalleriaPhotoDetailActivity.class).putExtras(extras));
        // No DISPLAY_HOME_AS_UP bit means the photo screen shows no Up arrow.
        assertEquals(0, photo.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}

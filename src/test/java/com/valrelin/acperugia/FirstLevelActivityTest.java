/*
 * Drives the main tabbed screen against the local club server. The tests check that the action-bar
 * tabs and the pager stay in step, that the twelve buttons start their screens or links, and that
 * the notification items toggle their preferences. They also cover the location-off dialog, the
 * live tab's ten-second refresh limit, and how the offers tab sorts by ord and filters by location
 * mode. Most tests go through launch and then tab.
 */
package com.valrelin.acperugia;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's classes are instrumented so that their System.currentTimeMillis follows the test clock. */
@Config(instrumentedPackages = "com.valrelin.acperugia")
public class FirstLevelActivityTest extends AppTest {

    /**
     * Writes the location mode before building the activity, because setup runs create, start and
     * resume, which can read it. The idle afterwards lets posted work and any onPostExecute
     * finish.
     */
    private FirstLevelActivity launch(int locationMode, Integer gotoTab) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, locationMode);
        Intent intent = new Intent(app, FirstLevelActivity.class);
        // GOTO_TAB is added only when a tab is asked for, so launch(null) tests the default tab.
        if (gotoTab != null) intent.putExtra("GOTO_TAB", gotoTab);
        FirstLevelActivity activity = Robolectric.buildActivity(FirstLevelActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private FirstLevelActivity launch(Integer gotoTab) {
        return launch(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, gotoTab);
    }

    private static ViewPager pager(FirstLevelActivity activity) {
        return (ViewPager) activity.findViewById(R.id.menuPager);
    }

    /** Selects the tab in the pager and returns its fragment's root view. */
    private View tab(FirstLevelActivity activity, int pos) {
        // Setting the item and idling makes the pager create that page. Fragments are then matched
        // by their ARG_OBJECT position rather than by list order, since the manager also holds
        // neighbouring pages.
        pager(activity).setCurrentItem(pos);
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt(FirstLevelActivity.TabFragment.ARG_OBJECT) == pos) return f.getView();
        }
        throw new AssertionError("no fragment for tab " + pos);
    }

    @Test
    public void tabsFollowThePagerAndGotoTab() {
        FirstLevelActivity activity = launch(null);
        ActionBar bar = activity.getActionBar();
        String[] titles = {"Campionato", "Squadra", "Tifosi", "Live", "Offerte"};
        assertEquals(5, bar.getTabCount());
        for (int i = 0; i < 5; i++) assertEquals(titles[i], bar.getTabAt(i).getText().toString());
        assertEquals(0, pager(activity).getCurrentItem());

        // The link is checked both ways: a chosen action-bar tab must move the pager, and moving
        // the pager must move the selected tab.
        bar.selectTab(bar.getTabAt(3));
        assertEquals(3, pager(activity).getCurrentItem());
        pager(activity).setCurrentItem(1);
        assertEquals(1, bar.getSelectedNavigationIndex());

        FirstLevelActivity onTab2 = launch(2);
        assertEquals(2, pager(onTab2).getCurrentItem());
        assertEquals(2, onTab2.getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        FirstLevelActivity activity = launch(null);
        String[][] expected = {
                {"Calendario", EventiActivity.class.getName()},
                {"Classifica", ClassificaActivity.class.getName()},
                {"Biglietti", "https://www.listicket.com/ticketing/home/categoria.html?idMacro=1&idCat=2"},
                {"Grifo News", NewsActivity.class.getName()},
                {"Calciatori", CalciatoriActivity.class.getName()},
                {"Interviste", IntervisteActivity.class.getName()},
                {"Hall Of Fame", VecchieGlorieActivity.class.getName()},
                {"Storia", StoriaActivity.class.getName()},
                {"Cori", CoriActivity.class.getName()},
                {"Photo Gallery", GallerieActivity.class.getName()},
                {"Lottery", LotteryActivity.class.getName()},
                {"Grifo Shop", "http://fgsport.it"}};
        // Each of the first three tabs has four buttons, and expected row t*4+b belongs to tab t,
        // button b. For example, t=1 and b=3 picks row 7, Storia.
        int[] buttons = {R.id.ivButton1, R.id.ivButton2, R.id.ivButton3, R.id.ivButton4};
        int[] labels = {R.id.ivText1, R.id.ivText2, R.id.ivText3, R.id.ivText4};
        for (int t = 0; t < 3; t++) {
            View root = tab(activity, t);
            for (int b = 0; b < 4; b++) {
                String[] exp = expected[t * 4 + b];
                assertEquals(exp[0], ((TextView) root.findViewById(labels[b])).getText().toString());
                root.findViewById(buttons[b]).performClick();
                // getNextStartedActivity takes the intent off the queue, so each click is checked
                // against only the intent it started.
                Intent started = shadowOf(activity).getNextStartedActivity();
                // Links are recognised by their http prefix and checked as ACTION_VIEW with that
                // URL. The others are checked by the class of the started activity.
                if (exp[1].startsWith("http")) {
                    assertEquals(exp[0], Intent.ACTION_VIEW, started.getAction());
                    assertEquals(exp[0], exp[1], started.getDataString());
                } else {
                    assertEquals(exp[0], exp[1], started.getComponent().getClassName());
                }
            }
        }
    }

    @Test
    public void notificationItemsShowAndToggleThePreferences() {
        // Only NOTIFY_SOUND is written, so seeing the on item checked shows that an absent
        // NOTIFY_ON counts as on.
        prefs().edit().putBoolean("NOTIFY_SOUND", false).commit();
        FirstLevelActivity activity = launch(null);
        Menu menu = new PopupMenu(activity, pager(activity)).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem on = menu.findItem(R.id.action_notify_on);
        MenuItem sound = menu.findItem(R.id.action_notify_sound);
        assertTrue(on.isChecked());
        assertFalse(sound.isChecked());

        // Each selection flips the item's check mark and stores the new value, and selecting on a
        // second time flips it back.
        assertTrue(activity.onOptionsItemSelected(on));
        assertFalse(on.isChecked());
        assertFalse(prefs().getBoolean("NOTIFY_ON", true));
        activity.onOptionsItemSelected(sound);
        assertTrue(sound.isChecked());
        assertTrue(prefs().getBoolean("NOTIFY_SOUND", false));
        activity.onOptionsItemSelected(on);
        assertTrue(on.isChecked());
        assertTrue(prefs().getBoolean("NOTIFY_ON", false));
    }

    /**
     * Launches with location off, expects the location dialog, sets the don't-show box, presses OK
     * and returns the dialog once it has closed.
     */
    private AlertDialog okLocationDialog(boolean dontShow) {
        launch(Settings.Secure.LOCATION_MODE_OFF, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.loc_not_enabled_title), shadowOf(dialog).getTitle().toString());
        ((CheckBox) dialog.findViewById(R.id.cbDontShow)).setChecked(dontShow);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        return dialog;
    }

    @Test
    public void locationOffDialogIsShownUntilDontShowIsChecked() {
        // An unchecked box leaves DONT_SHOW_LOC_MSG unwritten, so the next launch shows the dialog
        // again.
        okLocationDialog(false);
        assertFalse(prefs().contains("DONT_SHOW_LOC_MSG"));
        AlertDialog second = okLocationDialog(true);
        assertTrue(prefs().getBoolean("DONT_SHOW_LOC_MSG", false));

        // Once the box has been checked, a third launch opens no new dialog, so the latest dialog
        // is still the second one.
        launch(Settings.Secure.LOCATION_MODE_OFF, null);
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Builds a fresh row through the adapter with no view to reuse, so the text comes from binding
     * that item rather than from what is on screen.
     */
    private static TextView rowText(ListView list, int pos, int id) {
        return (TextView) list.getAdapter().getView(pos, null, list).findViewById(id);
    }

    @Test
    public void liveTabShowsTheServerMessages() {
        View root = tab(launch(3), 3);
        ListView list = (ListView) root.findViewById(R.id.alvLive);
        // The live data holds three messages, and row 1 is the second of them.
        assertEquals(3, list.getCount());
        assertEquals("13-12-2026 18:34:00", rowText(list, 1, R.id.tvDataLive).getText().toString());
        assertEquals("Gol del Perugia! Segna Diallo di testa.", rowText(list, 1, R.id.tvMsgLive).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.llLiveLoading).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.empty_list_item).getVisibility());
    }

    @Test
    public void emptyLiveTabRefreshesAtMostEveryTenSeconds() throws Exception {
        // An empty array makes the first load return nothing, so the empty layout and the swipe
        // hint both show.
        write("live.json", "[]");
        View root = tab(launch(3), 3);
        ListView list = (ListView) root.findViewById(R.id.alvLive);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_list_item).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.swipeHint).getVisibility());

        // The new message goes to the server before the refreshes, so only a refresh that is
        // allowed through can pick it up. Its date arrives year first.
        write("live.json", "[{\"dataInizio\": \"2026-12-20 15:00:00\", \"testo\": \"Si parte!\"}]");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) root.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout has no getter for its listener, so the listener is read from the
        // mListener field and called directly, as a swipe would call it.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener) field.get(swipe);
        // The test clock moves 9 seconds, which is under the ten-second limit. This refresh loads
        // nothing, yet the spinner must still be turned off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        swipe.setRefreshing(true);
        listener.onRefresh();
        idle();
        assertEquals(0, list.getCount());
        assertFalse(swipe.isRefreshing());

        // Two more seconds bring the total to 11, past the limit, so this refresh fetches the new
        // message and shows its date as day-month-year.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        swipe.setRefreshing(true);
        listener.onRefresh();
        idle();
        assertFalse(swipe.isRefreshing());
        assertEquals(1, list.getCount());
        assertEquals("Si parte!", rowText(list, 0, R.id.tvMsgLive).getText().toString());
        assertEquals("20-12-2026 15:00:00", rowText(list, 0, R.id.tvDataLive).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.empty_list_item).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.swipeHint).getVisibility());
    }

    /** Clicks the image of each offer card; returns the OFFERTAID opened, or 0 for the "not active" toast. */
    private long[] clickOffers(FirstLevelActivity activity) {
        // Measures and lays out the list at 1000 by 20000 pixels so that every card gets a view
        // holder. Without this, findViewHolderForAdapterPosition can return null.
        RecyclerView rv = (RecyclerView) tab(activity, 4).findViewById(R.id.cvOfferte);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        long[] opened = new long[rv.getAdapter().getItemCount()];
        for (int i = 0; i < opened.length; i++) {
            // The toast count is taken before each click, so an inactive card must add exactly one
            // toast and start no activity.
            int toasts = ShadowToast.shownToastCount();
            rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivOfferta).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started == null) {
                assertEquals(toasts + 1, ShadowToast.shownToastCount());
                assertEquals(app.getString(R.string.msg_offerta_non_attiva), ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(OffertaDetailActivity.class.getName(), started.getComponent().getClassName());
                // The default of -1 keeps a missing extra apart from the 0 that marks an inactive
                // card.
                opened[i] = started.getLongExtra("OFFERTAID", -1);
            }
        }
        return opened;
    }

    /** Moves offer 801 last by its ord, so the tab's order shows the sort. */
    private void loadDataWith801Last() throws Exception {
        // The item file must be rewritten before loadData fetches from the server and stores the
        // result. With ord 9, offer 801 sorts after the others, as the expected orders show.
        JsonArray items = readItems();
        item(items, 801).getAsJsonObject("contenuto").addProperty("ord", 9);
        writeItems(items);
        loadData();
    }

    @Test
    public void offersTabWithLocationOnListsAllOffersByOrd() throws Exception {
        loadDataWith801Last();
        // With location on, all four offers are listed, inactive ones included, and an inactive
        // card answers a click with the toast.
        long[] opened = clickOffers(launch(4));
        // 802, 803 (inactive), 804 (inactive), 801
        assertEquals(4, opened.length);
        assertEquals(802, opened[0]);
        assertEquals(0, opened[1]);
        assertEquals(0, opened[2]);
        assertEquals(801, opened[3]);
    }

    @Test
    public void offersTabWithLocationOffListsOnlyActiveOffers() throws Exception {
        loadDataWith801Last();
        // With location off, only the active offers 802 and 801 remain, still in ord order.
        long[] opened = clickOffers(launch(Settings.Secure.LOCATION_MODE_OFF, 4));
        assertEquals(2, opened.length);
        assertEquals(802, opened[0]);
        assertEquals(801, opened[1]);
    }

    @Test
    public void offersTabWithLocationOffAndNoActiveOfferShowsTheEmptyLayout() throws Exception {
        JsonArray items = readItems();
        item(items, 801).getAsJsonObject("contenuto").addProperty("offertaAttiva", false);
        item(items, 802).getAsJsonObject("contenuto").addProperty("offertaAttiva", false);
        writeItems(items);
        loadData();
        View root = tab(launch(Settings.Secure.LOCATION_MODE_OFF, 4), 4);
        // With no active offer and location off, the tab's root is the empty layout itself and
        // holds no RecyclerView.
        assertEquals(R.id.empty_list_item, root.getId());
        assertNull(root.findViewById(R.id.cvOfferte));
    }
}

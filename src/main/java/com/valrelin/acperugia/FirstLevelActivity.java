package com.valrelin.acperugia;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrelin.acperugia.adapters.OfferteAdapter;
import com.valrelin.acperugia.db.orm.OffertaORM;
import com.valrelin.acperugia.db.orm.SimpleGeofenceORM;
import com.valrelin.acperugia.geofence.GeofenceRemover;
import com.valrelin.acperugia.geofence.GeofenceRequester;
import com.valrelin.acperugia.geofence.GeofenceUtils;
import com.valrelin.acperugia.itemanimator.CustomItemAnimator;
import com.valrelin.acperugia.model.LiveMessage;
import com.valrelin.acperugia.model.Offerta;
import com.valrelin.acperugia.model.SimpleGeofence;
import com.valrelin.acperugia.parser.JSONParser;
import com.valrelin.acperugia.ui.alv.AnimatedListView;
import com.valrelin.acperugia.ui.alv.AnimatedListViewAdapter;
import com.valrelin.acperugia.ui.alv.AnimatedListViewObjectMapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This is the first activity (after the splash screen) of the application.
 * It is divided by 5 tabs: each one of the tabs have different content.
 * Also it manages the geolocation requests and the notification preferences
 */
public class FirstLevelActivity extends FragmentActivity implements
        ActionBar.TabListener {

    private CollectionPagerAdapter collectionPagerAdapter;
    private ViewPager viewPager;
    private boolean geolocationEnabled;
    private static boolean dontShowAgain;

    // Web uri for the tickets page
    private static final String URI_TICKETS = "https://www.listicket.com/ticketing/home/categoria.html?idMacro=1&idCat=2";
    // Web uri for the shop page
    private static final String URI_SHOP = "http://fgsport.it";

    // Interval for update live list
    private static final long LIVE_UPDATE_DELTA = 10000;

    // Offerte tab elements
    private static List<Offerta> offerteList = null;
    /**
     * These are static because the static TabFragment and the static helpers write and read them
     * without a reference to the activity. Each build of tab 4 replaces them.
     */
    private static RecyclerView offerteRecyclerView = null;
    private static RecyclerView.LayoutManager lmOfferteRecyclerView = null;
    private static Parcelable offerteRVState = null;
    private static OfferteAdapter offerteAdapter = null;

    // Live tab elements
    private static View llLiveLoading;
    private static View llSwipeHint;
    private static AnimatedListView liveMessagesListView;
    private static View liveMessagesEmptyView;
    private static List<LiveMessage> liveMessagesList = null;
    private static AnimatedListViewAdapter liveMessagesListAdapter = null;
    private static SwipeRefreshLayout swipeContainer;

    /**
     * A start of 0 means the first refresh always passes the throttle check.
     */
    private static long lastLiveUpdate = 0;

    // Date formatters
    private static final SimpleDateFormat _dateFormatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * The output reorders to day-month-year with the same time, for example an input "yyyy-MM-dd
     * HH:mm:ss" value is shown as "dd-MM-yyyy HH:mm:ss".
     */
    private static final SimpleDateFormat _dateFormatOut = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ITALIAN);

    // Geofence elements
    List<Geofence> mCurrentGeofences;
    /**
     * The filter lists the add, delete and error actions only. Through this registration,
     * onReceive never sees the transition action.
     */
    private IntentFilter mIntentFilter;
    private GeofenceSampleReceiver mBroadcastReceiver;
    private GeofenceUtils.REQUEST_TYPE mRequestType;

    // Geofence requester and remover
    private GeofenceRequester mGeofenceRequester;
    private GeofenceRemover mGeofenceRemover;
    private static final String INTENT_ADD_GEOFENCES = "com.example.android.geofence.ACTION_GEOFENCES_ADDED";
    private static final String INTENT_DEL_GEOFENCES = "com.example.android.geofence.ACTION_GEOFENCES_DELETED";
    private static final String INTENT_TRANSITION_GEOFENCE = "com.example.android.geofence.ACTION_GEOFENCE_TRANSITION";
    private static final String INTENT_ERROR_GEOFENCE = "com.example.android.geofence.ACTION_GEOFENCES_ERROR";

    private GeofenceUtils.REMOVE_TYPE mRemoveType;
    private List<String> mGeofenceIdsToRemove;


    // Object mappers definition; the layouts and their items are mapped to the object used in the application.
    // The object mappers are used as variables for set the AnimatedListViewAdapter
    /**
     * Object mapper for offerta list item
     */
    private static AnimatedListViewObjectMapper offerteObjectMapper = new AnimatedListViewObjectMapper() {
        @Override
        public void bindObjectToView(Object object, View view) {
            // Only the first photo is loaded, so every Offerta shown must have at least one entry
            // in getFoto().
            final Offerta offerta = (Offerta) object;
            ImageView imgOfferta = (ImageView) view.findViewById(R.id.ivOfferta);
            Glide.with(view.getContext())
                .load(offerta.getFoto().get(0))
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                        Target<GlideDrawable> glideDrawableTarget,
                        boolean isFirstResource) {
                        // Returning false lets Glide carry on with its default failure handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(
                        GlideDrawable glideDrawable,
                        String model,
                        Target<GlideDrawable> glideDrawableTarget,
                        boolean isFromMemoryCache,
                        boolean isFirstResource) {
                        // Inactive offerte are tinted by multiplying with gray. The else branch
                        // clears any filter left from an earlier bind, because list item views are
                        // reused between rows.
                        if (!offerta.isOffertaAttiva())
                            glideDrawable
                                .setColorFilter(Color.GRAY,
                                PorterDuff.Mode.MULTIPLY);
                        else
                            glideDrawable.clearColorFilter();
                        // Returning false leaves the drawable unhandled here, so Glide still puts
                        // it into the ImageView and applies the cross-fade.
                        return false;
                    }
                }).into(imgOfferta);
        }
    };
    /**
     * Object mapper for live list item
     */
    private static AnimatedListViewObjectMapper liveMessagesObjectMapper = new AnimatedListViewObjectMapper() {
        @Override
        public void bindObjectToView(Object object, View view) {
            LiveMessage liveMsg = (LiveMessage) object;
            TextView tvDataLiveMsg = (TextView) view.findViewById(R.id.tvDataLive);
            TextView tvTestoLiveMsg = (TextView) view.findViewById(R.id.tvMsgLive);

            Date dataInizio = null;
            try {
                // The input pattern is parsed with the default locale. A string that does not
                // match is shown as the current time instead of failing the row.
                dataInizio = _dateFormatIn.parse(liveMsg.getDataInizio());
            } catch (ParseException e) {
                dataInizio = Calendar.getInstance().getTime();
            }

            tvDataLiveMsg.setText(_dateFormatOut.format(dataInizio));
            tvTestoLiveMsg.setText(liveMsg.getTesto());

        }

    };

    /**
     * OnItemClickListener for offerte list; is used for show all offerte details
     */
    private static AdapterView.OnItemClickListener offertaItemSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The click position indexes offerteList directly, so the list must be in the same
            // order as the adapter rows.
            Offerta selectedOfferta = offerteList.get(i);

            if (selectedOfferta.isOffertaAttiva()) { // Launch the detail activity only for active offerte
                Intent toDetailActivity = new Intent(view.getContext(),
                    OffertaDetailActivity.class);
                // The detail activity receives only the offerta id under the key "OFFERTAID", not
                // the object itself.
                toDetailActivity.putExtra("OFFERTAID", selectedOfferta.getId());
                view.getContext().startActivity(toDetailActivity);
            } else { // show a toast otherwise
                Toast.makeText(view.getContext(),
                    R.string.msg_offerta_non_attiva, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * This method sets the contents of the activity, the tabs, the viewpager and the
     * geolocation support
     *
     * @param savedInstanceState -
     *                           the saved state of the activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_firstlevel);

        // The default tab is the first
        int tabSelected = 0;
        // Gets the extras from intent. If the extra exists, set the tab index to extra value
        Intent intent = getIntent();
        // When GOTO_TAB is absent, the first tab is shown.
        if (intent != null)
            tabSelected = intent.getIntExtra("GOTO_TAB", 0);

        // Instantiate a tabs pager and a pager adapter
        collectionPagerAdapter = new CollectionPagerAdapter(
            getSupportFragmentManager());

        // Initialize the action bar
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setLogo(R.drawable.ic_launcher);
        actionBar.setDisplayUseLogoEnabled(true);
        try {
            actionBar.setHomeButtonEnabled(false);
            // Tab navigation mode must be set before the addTab calls further down.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // ViewPager; showing tabs
        viewPager = (ViewPager) findViewById(R.id.menuPager);
        viewPager.setAdapter(collectionPagerAdapter);
        // Swipes sync pager to tab, and onTabSelected syncs tab to pager. The second call sets the
        // same index, so the two do not loop.
        viewPager
            .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // When swiping between pages, select the
                    // corresponding tab.
                    actionBar.setSelectedNavigationItem(position);
                }
            });

        // Sets up an array of geofences
        mCurrentGeofences = new ArrayList<Geofence>();

        // An intent filter for the broadcast receiver
        mIntentFilter = new IntentFilter();

        // Action for successful addition of geofences
        mIntentFilter.addAction(INTENT_ADD_GEOFENCES);

        // Action for successful removal of geofences
        mIntentFilter.addAction(INTENT_DEL_GEOFENCES);

        // Action for an error adding geofences
        mIntentFilter.addAction(INTENT_ERROR_GEOFENCE);

        // Category for location services
        mIntentFilter.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES");

        // Broadcast receiver to handle Location Services errors and updates to
        // the location currently being monitored.
        mBroadcastReceiver = new GeofenceSampleReceiver();

        mGeofenceRequester = new GeofenceRequester(this);
        mGeofenceRemover = new GeofenceRemover(this);

        // Checks the if the location services is enabled or disabled
        geolocationEnabled = isLocationEnabled(this);

        // Gets the preferences file for the application
        final SharedPreferences sharedPrefs = this.getSharedPreferences(
            "ACPERUGIA_PREFS",
            Context.MODE_PRIVATE);

        // Sets the member "dontShowAgain" with the user decision for the location dialog
        dontShowAgain = sharedPrefs.getBoolean(
            "DONT_SHOW_LOC_MSG", false);

        // If the geolocation is enabled, adds the geofences
        if (geolocationEnabled) {
            // If Google Play services is unavailable, an error dialog is offered and no geofences
            // are stored or requested for this creation.
            if (servicesConnected()) {
                // Prepare some geofences for the app
                SimpleGeofence tempGeofence = new SimpleGeofence("6452727641",
                    43.106942, 12.357207, 64527, 27641,
                    110, Geofence.NEVER_EXPIRE,
                    Geofence.GEOFENCE_TRANSITION_DWELL); // NEVER EXPIRES
                // The four geofences are inserted on every creation while location is on.
                // Duplicate ids are left to the ORM to handle.
                SimpleGeofenceORM.insertSimpleGeofence(
                    getApplicationContext(), tempGeofence);

                tempGeofence = new SimpleGeofence("6131636529", 43.106490,
                    12.356214, 61316, 36529, 110,
                    Geofence.NEVER_EXPIRE,
                    Geofence.GEOFENCE_TRANSITION_DWELL); // NEVER EXPIRES
                SimpleGeofenceORM.insertSimpleGeofence(
                    getApplicationContext(), tempGeofence);

                tempGeofence = new SimpleGeofence("4906229044", 43.105476,
                    12.356872, 49062, 29044, 110,
                    Geofence.NEVER_EXPIRE,
                    Geofence.GEOFENCE_TRANSITION_DWELL); // NEVER EXPIRES
                SimpleGeofenceORM.insertSimpleGeofence(
                    getApplicationContext(), tempGeofence);

                tempGeofence = new SimpleGeofence("2397064570", 43.105826,
                    12.357882, 23970, 64570, 110,
                    Geofence.NEVER_EXPIRE,
                    Geofence.GEOFENCE_TRANSITION_DWELL); // NEVER EXPIRES
                SimpleGeofenceORM.insertSimpleGeofence(
                    getApplicationContext(), tempGeofence);

                // Start with "static" geofences
                mCurrentGeofences.add(new SimpleGeofence("6452727641",
                    43.106942, 12.357207, 64527, 27641, 110,
                    Geofence.NEVER_EXPIRE,
                    Geofence.GEOFENCE_TRANSITION_DWELL).toGeofence());
                mCurrentGeofences.add(new SimpleGeofence("6131636529",
                    43.106490, 12.356214, 61316, 36529, 110,
                    Geofence.NEVER_EXPIRE,
                    Geofence.GEOFENCE_TRANSITION_DWELL).toGeofence());
                mCurrentGeofences.add(new SimpleGeofence("4906229044",
                    43.105476, 12.356872, 49062, 29044, 110,
                    Geofence.NEVER_EXPIRE,
                    Geofence.GEOFENCE_TRANSITION_DWELL).toGeofence());
                mCurrentGeofences.add(new SimpleGeofence("2397064570",
                    43.105826, 12.357882, 23970, 64570, 110,
                    Geofence.NEVER_EXPIRE,
                    Geofence.GEOFENCE_TRANSITION_DWELL).toGeofence());

                // addGeofences throws UnsupportedOperationException while an earlier request is
                // still in progress. The request is then dropped, and it is retried only through
                // onActivityResult.
                try {
                    // Try to make a geofence request of the static geofences
                    mGeofenceRequester.addGeofences(mCurrentGeofences);
                } catch (UnsupportedOperationException e) {
                    // Notify user that previous request hasn't finished.
                    Toast.makeText(
                        this,
                        R.string.add_geofences_already_requested_error,
                        Toast.LENGTH_LONG).show();
                }
            }
        } else { // if (geolocationEnabled)
            // If user doesn't finished the geolocation activation yet
            if (!dontShowAgain) {
                // Instantiate the "do you want to enable the gps localization?"
                // dialog
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                    this);
                builder.setTitle(R.string.loc_not_enabled_title);

                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_no_location, null);
                builder.setView(view);

                final CheckBox cb = (CheckBox) view.findViewById(R.id.cbDontShow);

                // Not cancelable, so OK is the only way out and the checkbox state is always read.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            // If unchecked, nothing is stored and the dialog appears again on the
                            // next creation. The static dontShowAgain is not updated here.
                            if (cb.isChecked()) {
                                // Persist to shared preference
                                SharedPreferences.Editor editor = sharedPrefs
                                    .edit();
                                editor.putBoolean(
                                    "DONT_SHOW_LOC_MSG",
                                    true);
                                // commit writes synchronously, so the choice is on disk before the
                                // dialog closes.
                                editor.commit();
                            }
                            dialog.dismiss();
                        }
                    });
                builder.create().show();
            }
        }

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < collectionPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined
            // by the adapter. Also specify this Activity object, which
            // implements the TabListener interface, as the callback (listener)
            // for when this tab is selected.
            actionBar.addTab(actionBar
                .newTab()
                .setText(collectionPagerAdapter.getPageTitle(i))
                .setIcon(
                    this.getResources().getIdentifier(
                        "ic_tab_" + i, "drawable",
                        "com.valrelin.acperugia"))
                .setTabListener(this));
        }
        // This is done after the tabs exist so that onPageSelected can select the matching tab.
        // ViewPager clamps a GOTO_TAB value outside 0 to 4 into that range.
        viewPager.setCurrentItem(tabSelected);

    }

    /**
     * This method manages the notify_sound (set if the notification sound is ON or OFF) and
     * notify_on (set if the notification message is ON or OFF) menu items.
     * It reads the actual states of that preferences before draw the menu.
     *
     * @param menu - the menu for this activity; used for adding menu items
     * @return boolean - always true, so the menu is shown
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.first_level, menu);

        // Get the preference file
        SharedPreferences sharedPrefs = this.getSharedPreferences(
            "ACPERUGIA_PREFS", Context.MODE_PRIVATE);

        // Read the sound notification preference
        boolean soundNotify = sharedPrefs.getBoolean(
            "NOTIFY_SOUND",
            true);

        // Read the message notification preference
        boolean msgNotify = sharedPrefs.getBoolean("NOTIFY_ON",
            true);

        // Both checkboxes mirror the preferences, and each defaults to true when it was never
        // written.
        MenuItem itemNotifyOn = menu.findItem(R.id.action_notify_on);
        MenuItem itemNotifySound = menu.findItem(R.id.action_notify_sound);

        if (msgNotify)
            itemNotifyOn.setChecked(true);
        else
            itemNotifyOn.setChecked(false);

        if (soundNotify)
            itemNotifySound.setChecked(true);
        else
            itemNotifySound.setChecked(false);

        return true;
    }

    /**
     * This method manages the click on the sound notify item and the click
     * on the message notify item.
     * <p/>
     * Each item click checks the preference chosen by user and saves the
     * new setting to shared preferences.
     *
     * @param item - The options menu item clicked by user
     * @return boolean - true if the item was handled here, otherwise the result of the superclass
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // true marks the two notification items as consumed; other items fall through to the
        // superclass.
        boolean ret = true;

        SharedPreferences sharedPrefs = this.getSharedPreferences(
            "ACPERUGIA_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = null;

        switch (id) {
            case R.id.action_notify_on:
                // The item action_notify_on is selected on the menu
                editor = sharedPrefs.edit();

                // The framework does not toggle checkable items itself. The new state is taken
                // from the current check, written to the preference, and then applied to the item,
                // so the two stay in step.
                if (item.isChecked()) {
                    // Push notification is ON
                    // I want to disable the notification
                    // Set preference value as false
                    editor.putBoolean("NOTIFY_ON", false);
                    editor.commit();
                    // Update the item state
                    item.setChecked(false);
                } else {
                    // Push notification is OFF
                    // I want to enable the notification
                    // Set preference value as true
                    editor.putBoolean("NOTIFY_ON", true);
                    editor.commit();
                    // Update the item state
                    item.setChecked(true);
                }
                break;

            case R.id.action_notify_sound:
                // The item action_notify_sound is selected on the menu
                editor = sharedPrefs.edit();

                if (item.isChecked()) {
                    // Sound notification is ON
                    // I want to disable the sound
                    // Set preference value as false
                    editor.putBoolean("NOTIFY_SOUND", false);
                    editor.commit();
                    // Update the item state
                    item.setChecked(false);
                } else {
                    // Sound notification is OFF
                    // I want to enable the sound
                    // Set preference value as true
                    editor.putBoolean("NOTIFY_SOUND", true);
                    editor.commit();
                    // Update the item state
                    item.setChecked(true);
                }
                break;

            default:
                // Other items (like the "back" button)
                ret = super.onOptionsItemSelected(item);

        }
        return ret;
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When the tab is selected, switch to the
        // corresponding page in the ViewPager.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Fragment used for each individual page
     */
    public static class TabFragment extends Fragment {
        public static final String ARG_OBJECT = "object";

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 final ViewGroup container, Bundle savedInstanceState) {
            // Get the parameters of the fragment
            Bundle args = getArguments();
            // In this way I get the position of the tab
            int tabPos = args.getInt(ARG_OBJECT);

            // Check if geolocation is enabled
            // For receiving the correct offerte list
            boolean geolocEnabled = args.getBoolean("GEOLOC_ENABLED", false);

            View rootView = null;

            // Positions 0 to 2 share the menu layout and differ only in populateMenu; 3 is the
            // live tab and 4 the offerte tab. Any other position returns a null view.
            switch (tabPos) {
                case 0:
                    rootView = inflater.inflate(
                        R.layout.activity_firstlevel_menu, container, false);
                    populateMenu(tabPos, rootView);
                    break;

                case 1:
                    rootView = inflater.inflate(
                        R.layout.activity_firstlevel_menu, container, false);
                    populateMenu(tabPos, rootView);
                    break;

                case 2:
                    rootView = inflater.inflate(
                        R.layout.activity_firstlevel_menu, container, false);
                    populateMenu(tabPos, rootView);
                    break;

                case 3:
                    rootView = inflater.inflate(
                        R.layout.fragment_live, container, false);

                    // These static views must be assigned before showLive, because showLive and
                    // UpdateLiveTask use them without null checks.
                    llLiveLoading = rootView.findViewById(R.id.llLiveLoading);
                    llSwipeHint = rootView.findViewById(R.id.swipeHint);

                    liveMessagesEmptyView = rootView.findViewById(R.id.empty_list_item);

                    liveMessagesListView = (AnimatedListView) rootView.findViewById(R.id.alvLive);
                    swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

                    showLive(rootView);

                    break;

                // With geolocation on, all offerte are listed, and inactive ones are greyed out
                // and answer clicks with a toast. With it off, only active offerte are loaded.
                case 4:
                    // Check if geolocation enabled
                    if (geolocEnabled) {
                        // Load the offerte list from db
                        offerteList = OffertaORM.getOfferte(container
                            .getContext());
                    } else {
                        // Load the offerte list from db
                        // for active offerte
                        offerteList = OffertaORM.getOfferteAttive(container
                            .getContext());
                    }
                    // An empty or null result (getOfferteAttive gives null when no offer is
                    // active) shows the empty-list layout, and no recycler view or adapter is set
                    // up for this build.
                    if (offerteList != null && offerteList.size() > 0) {
                        rootView = inflater.inflate(
                            R.layout.fragment_offerte, container,
                            false);

                        offerteRecyclerView = (RecyclerView) rootView
                            .findViewById(R.id.cvOfferte);
                        lmOfferteRecyclerView = new LinearLayoutManager(rootView.getContext());
                        offerteRecyclerView.setLayoutManager(lmOfferteRecyclerView);
                        offerteRecyclerView.setItemAnimator(new CustomItemAnimator());

                        // Sort the offers list
                        Collections.sort(offerteList, new Comparator<Offerta>() {
                            @Override
                            public int compare(Offerta o1, Offerta o2) {
                                return o1.getOrd() - o2.getOrd();
                            }
                        });

                        showOfferte(rootView);

                    } else { // If the offers list is empty
                        rootView = inflater.inflate(
                            R.layout.empty_list_item, container, false);
                    }
                    break;
            }

            return rootView;

        }

    }

    /**
     * The adapter which provides the pages/fragments to the ViewPager
     */
    public class CollectionPagerAdapter extends FragmentPagerAdapter {
        /**
         * NUM_ITEMS must match the cases in TabFragment.onCreateView and getPageTitle, and the
         * drawables ic_tab_0 through ic_tab_4.
         */
        final int NUM_ITEMS = 5;

        /**
         * @param fm - the fragment manager for operate fragments
         */
        public CollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet. The arguments, including the geolocation flag, are therefore fixed when the
            // fragment is first created.
            Fragment fragment = new TabFragment();
            Bundle args = new Bundle();
            args.putInt(TabFragment.ARG_OBJECT, i); // Get the page position
            // The flag is the value read once in onCreate; later changes to location settings do
            // not reach fragments that already exist.
            args.putBoolean("GEOLOC_ENABLED", geolocationEnabled); // Get if geolocation enabled

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String ret = null;

            // The label resources are not in position order: position 0 shows tab_label2 and
            // position 1 shows tab_label1.
            switch (position) {
                case 0:
                    ret = getString(R.string.tab_label2);
                    break;
                case 1:
                    ret = getString(R.string.tab_label1);
                    break;
                case 2:
                    ret = getString(R.string.tab_label3);
                    break;
                case 3:
                    ret = getString(R.string.tab_label4);
                    break;
                case 4:
                    ret = getString(R.string.tab_label5);
                    break;
            }
            return ret;
        }
    }

    /**
     * This method populates the menu items, with her labels and her
     * intentions, for the tabs menu.
     * Each tab menu have images and labels.
     * Each menu item have an item and a label.
     * It is implemented as a switch construct
     *
     * @param position - menu selected by user
     * @param rootView - the main view for the activity
     */
    private static void populateMenu(int position, final View rootView) {
        ImageView ivButton1 = (ImageView) rootView.findViewById
            (R.id.ivButton1);
        ImageView ivButton2 = (ImageView) rootView.findViewById
            (R.id.ivButton2);
        ImageView ivButton3 = (ImageView) rootView.findViewById
            (R.id.ivButton3);
        ImageView ivButton4 = (ImageView) rootView.findViewById
            (R.id.ivButton4);

        TextView tvText1 = (TextView) rootView.findViewById(R.id.ivText1);
        TextView tvText2 = (TextView) rootView.findViewById(R.id.ivText2);
        TextView tvText3 = (TextView) rootView.findViewById(R.id.ivText3);
        TextView tvText4 = (TextView) rootView.findViewById(R.id.ivText4);

        // Cases 3 and 4 leave the views alone, because those tabs never inflate this layout.
        switch (position) {
            case 0:
                // Populates the images (except for
                // html-related images)
                ivButton1
                    .setImageResource(R.drawable.ic_firstlevel_calendario);
                ivButton2
                    .setImageResource(R.drawable.ic_firstlevel_classifica);
                ivButton3.setImageResource(R.drawable.ic_firstlevel_tickets);
                ivButton4
                    .setImageResource(R.drawable.ic_firstlevel_grifonews);

                // And the labels
                tvText1.setText("Calendario");
                tvText2.setText("Classifica");
                tvText3.setText("Biglietti");
                tvText4.setText("Grifo News");

                // Now, set the OnClickListener for each image

                // Launch the eventi activity
                ivButton1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(rootView.getContext(),
                            EventiActivity.class);
                        rootView.getContext().startActivity(intent);

                    }
                });

                // Launch the classifica activity
                ivButton2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(rootView.getContext(),
                            ClassificaActivity.class);
                        rootView.getContext().startActivity(intent);

                    }
                });

                // Open the tickets web page
                ivButton3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent toEventiActivity = new Intent(
                            Intent.ACTION_VIEW, Uri.parse(URI_TICKETS));
                        v.getContext().startActivity(toEventiActivity);
                    }
                });

                // Launch the news activity
                ivButton4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(rootView.getContext(),
                            NewsActivity.class);
                        rootView.getContext().startActivity(intent);

                    }
                });
                break;

            case 1:
                // Populates the images (except for
                // html-related images)
                ivButton1
                    .setImageResource(R.drawable.ic_firstlevel_calciatori);
                ivButton2
                    .setImageResource(R.drawable.ic_firstlevel_interviste);
                ivButton3
                    .setImageResource(R.drawable.ic_firstlevel_halloffame);
                ivButton4
                    .setImageResource(R.drawable.ic_firstlevel_storia);

                // And the labels
                tvText1.setText("Calciatori");
                tvText2.setText("Interviste");
                tvText3.setText("Hall Of Fame");
                tvText4.setText("Storia");

                // Now, set the OnClickListener for each image

                ivButton1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(rootView.getContext(),
                            CalciatoriActivity.class);
                        rootView.getContext().startActivity(intent);
                    }
                });

                ivButton2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(rootView.getContext(),
                            IntervisteActivity.class);
                        rootView.getContext().startActivity(intent);
                    }
                });

                ivButton3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(rootView.getContext(),
                            VecchieGlorieActivity.class);
                        rootView.getContext().startActivity(intent);
                    }
                });

                ivButton4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(rootView.getContext(),
                            StoriaActivity.class);
                        rootView.getContext().startActivity(intent);
                    }
                });
                break;

            case 2:
                // Populates the images (except for
                // html-related images)
                ivButton1
                    .setImageResource(R.drawable.ic_firstlevel_cori);
                ivButton2
                    .setImageResource(R.drawable.ic_firstlevel_photogallery);
                ivButton3.setImageResource(R.drawable.ic_firstlevel_lottery);
                ivButton4.setImageResource(R.drawable.ic_firstlevel_grifoshop);

                // And the labels
                tvText1.setText("Cori");
                tvText2.setText("Photo Gallery");
                tvText3.setText("Lottery");
                tvText4.setText("Grifo Shop");

                // Now, set the OnClickListener for each image

                ivButton1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(rootView.getContext(),
                            CoriActivity.class);
                        rootView.getContext().startActivity(intent);
                    }
                });

                ivButton2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(rootView.getContext(),
                            GallerieActivity.class);
                        rootView.getContext().startActivity(intent);
                    }
                });

                ivButton3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(rootView.getContext(),
                            LotteryActivity.class);
                        rootView.getContext().startActivity(intent);
                    }
                });

                ivButton4.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(URI_SHOP));
                        v.getContext().startActivity(browserIntent);
                    }
                });

                break;

            case 3:
                break;

            case 4:
                break;
        }

    }

    /**
     * This method allows to save the current activity state.
     * The only state which needs to be saved is the RecyclerView for offerte.
     * @param state - the current state of the activity.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle state) {
        super.onSaveInstanceState(state);

        // Scroll state is captured only when the offerte list was built. It is kept both in the
        // static field and in the bundle.
        if (offerteRecyclerView != null) {
            offerteRVState = lmOfferteRecyclerView.onSaveInstanceState();
            state.putParcelable("RECYCLERVIEW_STATE", offerteRVState);
        }

    }

    /**
     * This method allows to restore the activity to saved state
     * (if the application was killed without killing the activity)
     * @param state - the saved activity state.
     */
    @Override
    public void onRestoreInstanceState(@NonNull Bundle state) {
        super.onRestoreInstanceState(state);
        // The restored state is only stored here; it is applied to the layout manager in onResume.
        offerteRVState = state.getParcelable("RECYCLERVIEW_STATE");
    }

    /**
     * This method allows to restore, for user's experience,
     * the position of the list item if the viewholder was going out of screen
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The state is applied once and then discarded, so later resumes do not jump back to an
        // old scroll position.
        if (offerteRecyclerView != null && offerteRVState != null)
            lmOfferteRecyclerView.onRestoreInstanceState(offerteRVState);
        offerteRVState = null;

        // Register the broadcast receiver to receive status updates
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mBroadcastReceiver, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Registered again by onResume, so each resume holds exactly one registration.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Shows Offerte
     */
    private static void showOfferte(final View rootView) {

        offerteAdapter = new OfferteAdapter(offerteList,
            R.layout.offerte_list_item, rootView.getContext());
        offerteRecyclerView.setAdapter(offerteAdapter);
    }

    /**
     * Shows Live
     *
     * @param rootView - the view which has all content of the fragment
     */
    private static void showLive(final View rootView) {
        // Instantiate live msg list
        liveMessagesList = new ArrayList<LiveMessage>();

        swipeContainer.setColorSchemeResources(
            R.color.red_pg,
            R.color.red_light_pg,
            R.color.red_lighter_pg,
            R.color.red_lightest_pg);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Only when the minimum delta from now to last update is elapsed
                if (System.currentTimeMillis() > lastLiveUpdate + LIVE_UPDATE_DELTA) {
                    UpdateLiveTask liveTask = new UpdateLiveTask();
                    // SERIAL_EXECUTOR makes background loads run one after another, so two
                    // refreshes never fetch at the same time.
                    liveTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    swipeContainer.setRefreshing(false);
                }
            }
        });

        liveMessagesListAdapter = new AnimatedListViewAdapter(
            rootView.getContext(), R.layout.live_list_item,
            liveMessagesList, liveMessagesObjectMapper);

        liveMessagesListView.setAdapter(liveMessagesListAdapter);

        liveMessagesListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // The top of the first child is 0 or more only when the list is not scrolled past
                // its first row's top edge; an empty list counts as 0. Pull-to-refresh is enabled
                // only then, so a downward drag elsewhere scrolls the list instead of refreshing.
                int topRowVerticalPosition =
                    (liveMessagesListView == null || liveMessagesListView.getChildCount() == 0) ?
                        0 :
                        liveMessagesListView.getChildAt(0).getTop();
                swipeContainer.setEnabled(topRowVerticalPosition >= 0);

            }
        });

        // If the list is empty, populate it
        if ((liveMessagesList == null || liveMessagesList.size() == 0)) {
            UpdateLiveTask liveTask = new UpdateLiveTask();
            liveTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /**
     * Task that loads the live messages and updates the live list.
     */
    private static class UpdateLiveTask extends AsyncTask<Void, Void, List<LiveMessage>> {
        /**
         * The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute(). In this
         * method we load the live messages.
         *
         * @param params -
         * @return List<LiveMessage> -
         */
        @Override
        protected List<LiveMessage> doInBackground(Void... params) {
            JSONParser jsonParser = new JSONParser();

            // This runs on the worker thread and reads the context from the static list view, so
            // showLive must have assigned liveMessagesListView before any task starts.
            List<LiveMessage> liveMessages = jsonParser.parseLiveStream(liveMessagesListView.getContext());

            return liveMessages;
        }

        @Override
        protected void onPostExecute(List<LiveMessage> msgs) {
            super.onPostExecute(msgs);
            llLiveLoading.setVisibility(View.GONE);
            llSwipeHint.setVisibility(View.GONE);

            // Each result replaces the whole list rather than appending, so the list always
            // reflects the latest load only.
            liveMessagesList.clear();

            // msgs is dereferenced without a null check, so parseLiveStream must return an empty
            // list rather than null when nothing is loaded.
            if (msgs.size() > 0) {
                // Add messages to live list
                liveMessagesList.addAll(msgs);
            }

            // The empty view and the swipe hint are switched only on a change between empty and
            // non-empty, so repeated empty loads leave them as they are. The hint is shown
            // together with the empty view, and hidden when messages arrive.
            if (liveMessagesList.size() == 0 && liveMessagesEmptyView.getVisibility() == View.GONE) {
                llSwipeHint.setVisibility(View.VISIBLE);
                liveMessagesEmptyView.setVisibility(View.VISIBLE);
            } else if (liveMessagesList.size() > 0 && liveMessagesEmptyView.getVisibility() == View.VISIBLE) {
                liveMessagesEmptyView.setVisibility(View.GONE);
                llSwipeHint.setVisibility(View.GONE);
            }

            liveMessagesListAdapter.notifyDataSetChanged();
            swipeContainer.setRefreshing(false);

            // The timestamp is taken when a load completes, including the first automatic one, so
            // the throttle counts from the end of the last load, not from the swipe.
            lastLiveUpdate = System.currentTimeMillis();
        }

    }

    /**
     * This method returns true if location services are enabled.
     * On KitKat or newer it checks the location mode; on older versions
     * it returns true only if the GPS provider is enabled.
     *
     * @param context - the context used to read the location settings.
     * @return boolean - the location state as described above.
     */
    public boolean isLocationEnabled(Context context) {
        boolean ret;
        int locationMode = 0;

        // On KitKat or newer, check the location mode.
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            ret = (locationMode != Settings.Secure.LOCATION_MODE_OFF);

        } else { // Older API, check the GPS provider
            LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

            if (locationManager != null) {
                ret = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } else
                ret = false;
        }

        return ret;
    }

    /**
     * This method returns true if location provider are disabled.
     * Note that location services could be enabled at different levels
     * (Advanced, High accuracy battery saving, Device only).
     *
     * @return boolean - true if location provider are disabled,
     * false otherwise.
     */
    private boolean isGeolocationDisabled() {
        boolean ret;
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager == null)
            ret = false;
        else
            ret = !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return ret;
    }

    /**
     * Verifies that Google Play services is available before making a request.
     *
     * @return true if Google Play services is available,
     * otherwise false
     */
    private boolean servicesConnected() {

        // Check that Google Play services is available
        int resultCode =
            GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // If Google Play services is available
        if (ConnectionResult.SUCCESS == resultCode) {
            // Continue
            return true;
            // Google Play services was not available for some reason
        } else {
            // Display an error dialog
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                resultCode, this, 0);
            // getErrorDialog can return null. Then nothing is shown, but false is still returned
            // and the geofences are skipped.
            if (dialog != null) {
                // The dialog is handed over through setDialog and is not stored in the fragment's
                // arguments.
                ErrorDialogFragment errorFragment = new ErrorDialogFragment();
                errorFragment.setDialog(dialog);
                errorFragment.show(getSupportFragmentManager(),
                    "Geofence Detection");
            }
            return false;
        }
    }

    /**
     * Define a DialogFragment to display the error dialog generated in
     * servicesConnected.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        // Global field to contain the error dialog
        private Dialog mDialog;

        /**
         * Constructor for a DialogFragment.
         */
        public ErrorDialogFragment() {
            super();
            mDialog = null;
        }

        /**
         * Set the dialog to display
         *
         * @param dialog An error dialog
         */
        public void setDialog(Dialog dialog) {
            mDialog = dialog;
        }

        /*
         * This method must return a Dialog to the DialogFragment.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // This returns whatever setDialog stored. A fragment recreated by the system (e.g. on
            // rotation) has none, so it shows nothing; onCreate offers a new error dialog then.
            if (mDialog == null)
                setShowsDialog(false);
            return mDialog;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // Choose what to do based on the request code
        switch (requestCode) {
            // Only request code 9000 is handled; other codes do nothing.
            case 9000:

                // If the result code is Activity.RESULT_OK, try
                // to connect again
                switch (resultCode) {
                    case Activity.RESULT_OK:

                        // Try the request again
                        if (GeofenceUtils.REQUEST_TYPE.ADD == mRequestType) {
                            // The in-progress flag is cleared first, because addGeofences rejects
                            // a new request while it is still set.
                            mGeofenceRequester.setInProgressFlag(false);
                            mGeofenceRequester.addGeofences(mCurrentGeofences);
                        } else if (GeofenceUtils.REQUEST_TYPE.REMOVE == mRequestType) {
                            // The same reset applies to the remover before it is asked again.
                            mGeofenceRemover.setInProgressFlag(false);
                            // INTENT removal drops everything registered through the requester's
                            // pending intent; otherwise only the ids in mGeofenceIdsToRemove are
                            // removed.
                            if (GeofenceUtils.REMOVE_TYPE.INTENT == mRemoveType)
                                mGeofenceRemover
                                    .removeGeofencesByIntent(mGeofenceRequester
                                        .getRequestPendingIntent());
                            else
                                mGeofenceRemover.removeGeofencesById(mGeofenceIdsToRemove);

                        }
                        break;
                    default:
                        break;
                }

            default:
        }
    }

    /**
     * Define a Broadcast receiver that receives updates from connection
     * listeners and the geofence transition service.
     */
    public class GeofenceSampleReceiver extends BroadcastReceiver {
        /*
         * Define the required method for broadcast receivers This method is
         * invoked when a broadcast Intent triggers the receiver
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // Check the action code and determine what to do
            String action = intent.getAction();

            // Intent contains information about errors in adding or removing
            // geofences
            if (TextUtils.equals(action, INTENT_ERROR_GEOFENCE)) {

                handleGeofenceError(context, intent);

                // Intent contains information about successful addition or
                // removal of geofences
            } else if (TextUtils.equals(action,
                INTENT_ADD_GEOFENCES)
                || TextUtils.equals(action,
                INTENT_DEL_GEOFENCES)) {

                handleGeofenceStatus(context, intent);

                // Intent contains information about a geofence transition
            } else if (TextUtils.equals(action,
                INTENT_TRANSITION_GEOFENCE)) {

                handleGeofenceTransition(context, intent);

                // The Intent contained an invalid action
            } else {
                // Any action other than the four known ones ends in the invalid-action toast.
                Toast.makeText(context, R.string.invalid_action,
                    Toast.LENGTH_LONG).show();
            }
        }

        /**
         * If you want to display a UI message about adding or removing
         * geofences, put it here.
         *
         * @param context A Context for this component
         * @param intent  The received broadcast Intent
         */
        private void handleGeofenceStatus(Context context, Intent intent) {

        }

        /**
         * Report geofence transitions to the UI
         *
         * @param context A Context for this component
         * @param intent  The Intent containing the transition
         */
        private void handleGeofenceTransition(Context context, Intent intent) {
            /*
             * If you want to change the UI when a transition occurs, put the
             * code here.
             */
        }

        /**
         * Report addition or removal errors to the UI, using a Toast
         *
         * @param context A Context for this component
         * @param intent  The received broadcast Intent
         */
        private void handleGeofenceError(Context context, Intent intent) {
            // The message is read from the status extra, and the toast shows it as is.
            String msg = intent
                .getStringExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS");
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

}

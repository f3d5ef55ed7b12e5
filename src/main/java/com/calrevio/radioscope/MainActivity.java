package com.calrevio.radioscope;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import a.a.a.a.h.m;

import app.radio.RadioStations;
import app.viewmodel.player.PlayerViewModel;

import b.p.f;
import b.p.i;
import b.p.j;
import b.p.j$a;
import b.p.w.b_2;
import b.p.w.c_2;
import b.p.w.d_2;
import b.p.w.e;

import com.google.android.material.navigation.NavigationView;

import itemclick.M3uParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Hosts the navigation drawer and the shared PlayerViewModel. On first start it loads the station
 * list and sets up the notification channel.
 */
public class MainActivity extends AppCompatActivity {

    public c_2 appBarConfiguration;

    // Holds both the service binder and the controller
    public PlayerViewModel playerViewModel;
    public NotificationManager notificationManager;

    // Navigation host
    public f navController;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        /* Get the widgets */

        super.onCreate (savedInstanceState);
        setContentView(R.layout.activity_main);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        NavigationView navigationView = findViewById(R.id.nav_view);

        // The app config specifies the top level navigation destinations
        int[] topLevelIds = {R.id.nav_home, R.id.nav_feedback, R.id.nav_send, R.id.nav_help};
        // The ids are copied into a set for the app bar configuration. A destination in this set
        // gets the drawer instead of an up arrow.
        Set<Integer> topLevelDestinations = new HashSet<>();
        for (int id : topLevelIds) {
            topLevelDestinations.add(id);
        }
        appBarConfiguration = new c_2(topLevelDestinations, drawer, null, null);

        // The navigation controller is the gateway to all things navigational
        navController = m.a(this, R.id.nav_host_fragment);

        // Setup the nav controller, which is returned to any listeners (used below to keep track
            // of the current navigation destination)
        navController.a(new b_2(this, appBarConfiguration));

        // Now sets up the navigation UI using our nav controller for the drawer
        navigationView.setNavigationItemSelectedListener(new d_2(navController, navigationView));
        navController.a(new e(new WeakReference<>(navigationView), navController));

        /* Handle events for the left navigation drawer */
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // Clicks for tabs
                        boolean handled = m.a(menuItem, navController);

                        // Clicks for menu items *not* associated with any specific tabs

                        // Open a playlist
                        if (!handled && menuItem.getItemId() == R.id.nav_open_playlist) {
                            // This activity finishes here. OpenPlaylistActivity returns by
                            // starting a new MainActivity once a file is chosen or the picker is
                            // cancelled.
                            Intent switchActivityIntent =
                                    new Intent(getApplicationContext(), OpenPlaylistActivity.class);
                            startActivity(switchActivityIntent);
                            finish();

                            // Save a playlist
                        } else if (!handled && menuItem.getItemId() == R.id.nav_save_playlist) {
                            Intent switchActivityIntent =
                                    new Intent(getApplicationContext(), SavePlaylistActivity.class);
                            startActivity(switchActivityIntent);
                            finish();
                        }

                        // This runs after every selection, whether or not navigation handled it.
                        drawer.a(8388611);
                        // The playlist items leave handled false, so they are not shown as the
                        // selected item.
                        return handled;
                    }
                });

        // Fetch the player view model from the activity's view model store
        ViewModelProvider.Factory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(m.a(this));
        ViewModelStore viewModelStore = getViewModelStore();
        String canonicalName = PlayerViewModel.class.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        Class<PlayerViewModel> modelClass = PlayerViewModel.class;
        // The key must match the provider's default key. Otherwise a second PlayerViewModel, with
        // its own service binding, would be created instead of reusing the stored one across
        // recreation.
        String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
        ViewModel viewModel = viewModelStore.mMap.get(key);
        if (!modelClass.isInstance(viewModel)) {
            viewModel = factory instanceof ViewModelProvider.KeyedFactory
                    ? ((ViewModelProvider.KeyedFactory) factory).create(key, PlayerViewModel.class)
                    : factory.create(PlayerViewModel.class);
            // A replaced model is cleared, which unbinds its service connection.
            ViewModel oldViewModel = viewModelStore.mMap.put(key, viewModel);
            if (oldViewModel != null) {
                oldViewModel.onCleared();
            }
        }
        playerViewModel = (PlayerViewModel) viewModel;

        // A launch with DELETE_TAG stops playback and opens the home screen. The rest of onCreate
        // still runs afterwards.
        if (getIntent().getBooleanExtra("DELETE_TAG", false)) {

            // Terminates any radio playback
            playerViewModel.stop();

            // Returns to the home screen
            Intent globalIntent = new Intent(Intent.ACTION_MAIN);
            globalIntent.addCategory(Intent.CATEGORY_HOME);
            globalIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(globalIntent);
        }

        // Stores this activity as the global context
        b.s.v.f = this;

        // Loads the stations on first start
        if (RadioStations.getInstance().stations == null) {

            // Sets the current index to 0 (station at the top of the list)
            RadioStations.getInstance().currentIndex = 0;

            /* Attempt to load stations from a file - otherwise defaults */
            ArrayList<M3uParser.Station> fetchedStations = null;
            // This load happens only while the singleton has no stations, so recreating the
            // activity keeps the current list and index.
            File stationsFile = new File(
                    b.s.v.f.getFilesDir(), "playlist.m3u");
            try {
                M3uParser parser = new M3uParser ();
                // A missing or unreadable playlist.m3u leaves fetchedStations null, which selects
                // the default list.
                fetchedStations = parser.parse(new FileInputStream(stationsFile.getAbsolutePath()));
            } catch (FileNotFoundException e) {
                // Fall back to the default stations
                e.printStackTrace();
            } catch (IOException e) {
                // Maybe the file exists but is corrupted
                e.printStackTrace();
            }

            // If the fetch was a success, use that list
            if (null != fetchedStations) {
                RadioStations.getInstance().stations = fetchedStations;
            } else {
                // Picks the default stations
                RadioStations.getInstance().stations = RadioStations.getInstance().defaultStations();
            }

            // Appends an "empty" station to the end of the list
            M3uParser.Station emptyStation = new M3uParser.Station();
            // The blank station is appended to whichever list was chosen, so the list is never
            // empty afterwards. It is added only on this first load.
            emptyStation.name = "";
            emptyStation.url = "";
            RadioStations.getInstance().stations.add(emptyStation);
        }

        /* Setup notification channel for radio */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            String channelId = "radioscope_channel_id";
            // Low importance lets the notification appear without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            notificationManager = getSystemService(NotificationManager.class);
            // Creating a channel with an existing id only updates its name and description, so
            // repeating this on each onCreate adds no channels.
            notificationManager.createNotificationChannel(channel);
        }

        // Publish the current station index on startup
        playerViewModel.publishCurrentIndex();
    }

    /* Handle events for the up button */

    @Override
    public boolean onSupportNavigateUp() {

        // On a top-level destination with a drawer, up acts on the drawer instead of navigating.
        // Otherwise navigation is tried, and if it does not happen the default handling runs.
        f navController =
                m.a(this, R.id.nav_host_fragment);
        c_2 appBarConfiguration = this.appBarConfiguration;

        DrawerLayout drawerLayout = appBarConfiguration.a();
        i currentDestination = navController.b();
        Set<Integer> topLevelDestinations = appBarConfiguration.c();
        boolean handled;
        if (drawerLayout != null && currentDestination != null && m.a(currentDestination, topLevelDestinations)) {
            drawerLayout.e(8388611);
            handled = true;
        } else {
            boolean navigatedUp = false;
            // When c() returns 1, up is done by relaunching. The first suitable parent becomes the
            // target of a deep-link intent that is started as a new task stack.
            if (navController.c() == 1) {
                // Walk up the graph until a parent does not start at the current destination
                i destination = navController.b();
                j parent;
                int destinationId;
                // The walk skips a parent whose l equals the id it was reached from. It stops at
                // the first parent that differs, or goes past the root.
                do {
                    destinationId = destination.e;
                    parent = destination.d;
                    destination = parent;
                } while (parent != null && parent.l == destinationId);

                // Null means the walk went past the root. In that case nothing is launched and
                // navigatedUp stays false.
                if (destination != null) {
                    // Build a deep link to the destination and start it as a new task
                    Context context = navController.a;
                    Intent intent;
                    if (context instanceof Activity) {
                        intent = new Intent(context, context.getClass());
                    } else {
                        intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        if (intent == null) {
                            intent = new Intent();
                        }
                    }
                    intent.addFlags(268468224);
                    j graph = navController.d();
                    int targetId = destination.e;
                    if (graph != null) {
                        // Breadth-first search of the graph for the target id. Nodes that are j
                        // are expanded by iterating their children.
                        ArrayDeque<i> deque = new ArrayDeque<>();
                        deque.add(graph);
                        i target = null;
                        while (!deque.isEmpty() && target == null) {
                            i node = deque.poll();
                            if (node.e == targetId) {
                                target = node;
                                continue;
                            }
                            if (node instanceof j) {
                                Iterator iterator = new j$a((j) node);
                                while (iterator.hasNext()) {
                                    deque.add((i) iterator.next());
                                }
                            }
                        }
                        // A target id missing from the graph is a hard error, not a silent no-op.
                        if (target == null) {
                            String displayName = i.a(context, targetId);
                            throw new IllegalArgumentException("navigation destination " + displayName
                                    + " is unknown to this NavController");
                        }
                        intent.putExtra("android-support-nav:controller:deepLinkIds", target.b());
                    }
                    // A deep link cannot be built without ids, so both branches throw.
                    if (intent.getIntArrayExtra("android-support-nav:controller:deepLinkIds") == null) {
                        if (graph == null) {
                            throw new IllegalStateException("You must call setGraph() before constructing the deep link");
                        }
                        throw new IllegalStateException("You must call setDestination() before constructing the deep link");
                    }
                    b.h.d.m taskStackBuilder = new b.h.d.m(context);
                    taskStackBuilder.a(new Intent(intent));
                    // Every intent in the stack carries the original deep-link intent as an extra.
                    for (int index = 0; index < taskStackBuilder.c.size(); index++) {
                        taskStackBuilder.c.get(index).putExtra("android-support-nav:controller:deepLinkIntent", intent);
                    }
                    taskStackBuilder.b();
                    // The current activity is finished so the relaunched task takes its place.
                    Activity activity = navController.b_4;
                    if (activity != null) {
                        activity.finish();
                    }
                    navigatedUp = true;
                }
            } else {
                navigatedUp = navController.e();
            }

            if (!navigatedUp) {
                appBarConfiguration.b();
                handled = false;
            } else {
                handled = true;
            }
        }

        return handled || super.onSupportNavigateUp();
    }
}

package com.calrevio.radioscope;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import app.radio.Globals;
import app.radio.RadioStations;
import app.viewmodel.player.PlayerViewModel;

import com.google.android.material.navigation.NavigationView;

import itemclick.M3uParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Hosts the navigation drawer and the shared PlayerViewModel. On first start it loads the station
 * list and sets up the notification channel.
 */
public class MainActivity extends AppCompatActivity {

    public AppBarConfiguration appBarConfiguration;

    // Holds both the service binder and the controller
    public PlayerViewModel playerViewModel;

    // Navigation host
    public NavController navController;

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
        appBarConfiguration = new AppBarConfiguration.Builder(topLevelDestinations).setOpenableLayout(drawer).build();

        // The navigation controller is the gateway to all things navigational
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        // Setup the nav controller, which is returned to any listeners (used below to keep track
            // of the current navigation destination)
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);

        // Now sets up the navigation UI using our nav controller for the drawer
        NavigationUI.setupWithNavController(navigationView, navController);

        /* Handle events for the left navigation drawer */
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        // Clicks for tabs
                        boolean handled = NavigationUI.onNavDestinationSelected(menuItem, navController);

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
                        drawer.closeDrawer(GravityCompat.START);
                        // The playlist items leave handled false, so they are not shown as the
                        // selected item.
                        return handled;
                    }
                });

        // Fetch the player view model from the activity's view model store
        ViewModelProvider.Factory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication());
        // The provider's default key reuses the stored PlayerViewModel, and its service binding,
        // across recreation.
        playerViewModel = new ViewModelProvider(this, factory).get(PlayerViewModel.class);

        // A launch with DELETE_TAG stops playback and opens the home screen. The rest of onCreate
        // still runs afterwards.
        if (getIntent().getBooleanExtra("DELETE_TAG", false)) {

            // Terminates any radio playback
            playerViewModel.stop();

            // Returns to the home screen
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
        }

        // Stores this activity as the global context
        Globals.context = this;

        // Loads the stations on first start
        if (RadioStations.getInstance().stations == null) {

            // Sets the current index to 0 (station at the top of the list)
            RadioStations.getInstance().currentIndex = 0;

            /* Attempt to load stations from a file - otherwise defaults */
            ArrayList<M3uParser.Station> fetchedStations = null;
            // This load happens only while the singleton has no stations, so recreating the
            // activity keeps the current list and index.
            File stationsFile = new File(
                    Globals.context.getFilesDir(), "playlist.m3u");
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
            PlayerService.createNotificationChannel(this);
        }

        // Publish the current station index on startup
        playerViewModel.publishCurrentIndex();
    }

    /* Handle events for the up button */

    @Override
    public boolean onSupportNavigateUp() {

        // On a top-level destination with a drawer, up acts on the drawer instead of navigating.
        // Otherwise navigation is tried, and if it does not happen the default handling runs.
        NavController navController =
                Navigation.findNavController(this, R.id.nav_host_fragment);

        boolean handled = NavigationUI.navigateUp(navController, appBarConfiguration);

        return handled || super.onSupportNavigateUp();
    }
}

/*
 * Checks the main screen under Robolectric: before each test Host.launchMain clears the app's
 * static state, binds a fresh PlayerService and starts MainActivity, and after each test the
 * activity and that service are torn down separately. Tests find views by id, switch screens
 * through the drawer menu, and read the intents the app starts and the toasts it shows through the
 * application's shadow. They cover the home grid, drawer navigation, and the feedback, contact and
 * help screens.
 */
package com.calrevio.radioscope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.radio.RadioStations;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 12, 13 and 14: the start, the drawer and the three text screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void launch() {
        // launchMain resets RadioStations first, so each test starts from the same station list
        // rather than one left by an earlier test.
        controller = Host.launchMain();
        activity = controller.get();
    }

    @After
    public void close() {
        controller.close();
        // The service is built by Host, not by the activity controller, so it has to be destroyed
        // on its own.
        Host.service.destroy();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void openScreen(int menuId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Acts as a tap on the drawer item would, then idles so the navigation and the toolbar
        // title change are applied before the caller checks them.
        nav.getMenu().performIdentifierAction(menuId, 0);
        Host.idle();
    }

    @Test
    public void startShowsHomeWithBuiltInStationsAndPlusLast() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Home", String.valueOf(toolbar.getTitle()));
        RecyclerView grid = activity.findViewById(R.id.stationsRecyclerView);
        // Five stations and the trailing "+" tile, the same entry Globals.writePlaylist leaves out
        // of a saved playlist.
        assertEquals(6, grid.getAdapter().getItemCount());
        TextView first = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radio_name);
        TextView last = grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.radio_name);
        assertEquals("Radio Paradise", first.getText().toString());
        assertEquals("+", last.getText().toString());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("radioscope_channel_id"));
        // The view model's current index points at the first tile right after start.
        assertEquals(Integer.valueOf(0), activity.playerViewModel.getCurrentIndex().getValue());
    }

    @Test
    public void drawerItemsSwitchScreensAndTitle_drawerButtonOpensDrawer() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Ids and titles are paired by position; ending on home also checks going back from a text
        // screen.
        int[] ids = {R.id.nav_feedback, R.id.nav_send, R.id.nav_help, R.id.nav_home};
        String[] titles = {"Feedback", "Contact us", "Help", "Home"};
        for (int i = 0; i < ids.length; i++) {
            openScreen(ids[i]);
            assertEquals(ids[i], activity.navController.getCurrentDestination().getId());
            assertEquals(titles[i], String.valueOf(toolbar.getTitle()));
        }
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerVisible(8388611));
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is found by type among its children and clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // The drawer opens with an animation; idling the looper and calling computeScroll twenty
        // times, 100 ms of looper time each, lets it settle fully open.
        for (int i = 0; i < 20; i++) {
            Host.idle();
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(8388611));
    }

    @Test
    public void feedbackShowsTextAndOpensStoreLinkOrToasts() {
        openScreen(R.id.nav_feedback);
        assertEquals(app.getString(R.string.feedback_text), text(R.id.text_feedback));
        activity.findViewById(R.id.open_google_play_button).performClick();
        // The first click goes through because no activity check is on, so the started intent can
        // be read back.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.google_play_link), view.getDataString());

        // With activity checking on, starting an intent that no activity resolves fails, which
        // drives the button's error toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.open_google_play_button).performClick();
        assertEquals("Error! Unable to open Google Play", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendShowsTextAndAddress_mailButtonStartsMailto() {
        openScreen(R.id.nav_send);
        assertEquals(app.getString(R.string.send_us_text), text(R.id.text_send));
        assertEquals(app.getString(R.string.contact_email), text(R.id.emailTextView));
        activity.findViewById(R.id.open_email_button).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[] {app.getString(R.string.contact_email)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Radioscope feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.open_email_button).performClick();
        assertEquals(app.getString(R.string.open_mail_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telegramButtonNeedsAnInstalledClient() {
        openScreen(R.id.nav_send);
        activity.findViewById(R.id.open_telegram_button).performClick();
        // With no client package installed nothing is started; only the error toast appears.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.open_telegram_error), ShadowToast.getTextOfLatestToast());

        PackageInfo client = new PackageInfo();
        client.packageName = "org.thunderdog.challegram";
        // After this package is installed, the same button opens the group link instead of showing
        // the toast.
        shadowOf(app.getPackageManager()).installPackage(client);
        activity.findViewById(R.id.open_telegram_button).performClick();
        Intent telegram = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("http://t.me/example_group", telegram.getDataString());
    }

    @Test
    public void helpShowsItsText() {
        openScreen(R.id.nav_help);
        // Help has no buttons, so only its text is checked.
        assertEquals(app.getString(R.string.help_page_text), text(R.id.text_help));
    }
}

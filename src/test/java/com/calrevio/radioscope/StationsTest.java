/*
 * Checks the station grid of MainActivity: the last tile is a "+" that opens an add dialog, a long
 * press on a station offers edit and delete, and each accepted change is written to playlist.m3u
 * in the files directory. The default grid holds six items, with the plus tile at position 5.
 * Helpers act on the latest AlertDialog and call Host.idle after each click, before the dialog or
 * grid is read.
 */
package com.calrevio.radioscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 6, 7, 8 and 9: adding, editing and deleting stations on the grid, and keeping the list. */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {
    private ActivityController<MainActivity> controller;
    /**
     * The saved list; tests assert its content, or that it was never created.
     */
    private final File playlist = new File(RuntimeEnvironment.getApplication().getFilesDir(), "playlist.m3u");

    @Before
    public void launch() {
        controller = Host.launchMain();
    }

    @After
    public void close() {
        controller.close();
        Host.service.destroy();
    }

    private RecyclerView grid() {
        return controller.get().findViewById(R.id.stationsRecyclerView);
    }

    private String tile(int position) {
        // The item at that position must be laid out, or findViewHolderForAdapterPosition returns
        // null.
        TextView name = grid().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.radio_name);
        return name.getText().toString();
    }

    private AlertDialog dialog() {
        // Each helper works on the most recently shown dialog, so calls must follow the order in
        // which the dialogs open.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void enterAndConfirm(String name, String url) {
        ((EditText) dialog().findViewById(R.id.input_name)).setText(name);
        ((EditText) dialog().findViewById(R.id.input_url)).setText(url);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    private void chooseAction(int position, int item) {
        // A long press opens the action list; in the tests below, item 0 is edit and item 1 is
        // delete.
        grid().findViewHolderForAdapterPosition(position).itemView.performLongClick();
        Host.idle();
        shadowOf(dialog()).clickOnItem(item);
        Host.idle();
    }

    @Test
    public void plusAddsBeforePlus_andTheSavedListIsShownOnTheNextFirstStart() throws Exception {
        // Position 5 is the plus tile in the six-item default grid.
        grid().findViewHolderForAdapterPosition(5).itemView.performClick();
        Host.idle();
        enterAndConfirm("Seven", "a.io/fm");
        // The new station is inserted before the plus tile, so it takes position 5 and the plus
        // tile moves to 6.
        assertEquals(7, grid().getAdapter().getItemCount());
        assertEquals("Seven", tile(5));
        assertEquals("+", tile(6));
        String saved = new String(Files.readAllBytes(playlist.toPath()));
        assertTrue(saved.startsWith("#EXTM3U\n#EXTINF:-1,Radio Paradise\nhttp://stream-uk1.radioparadise.com/mp3-192\n"));
        assertTrue(saved.endsWith("#EXTINF:-1,Seven\na.io/fm\n\n"));

        // Closing and relaunching, with the Host service destroyed in between, shows the list read
        // back from playlist.m3u, so the added station stays.
        close();
        launch();
        assertEquals(7, grid().getAdapter().getItemCount());
        assertEquals("Seven", tile(5));
        assertEquals("+", tile(6));
    }

    @Test
    public void anEmptyNameOrAShortUrlToastsAndAddsNothing() {
        // An empty name, and a six-character URL, one character shorter than the URL accepted in
        // the first test.
        String[][] inputs = {{"", "http://example.com/fm"}, {"Six", "a.b/fm"}};
        for (String[] input : inputs) {
            grid().findViewHolderForAdapterPosition(5).itemView.performClick();
            Host.idle();
            enterAndConfirm(input[0], input[1]);
            assertEquals(controller.get().getString(R.string.add_station_error_toast), ShadowToast.getTextOfLatestToast());
            assertEquals(6, grid().getAdapter().getItemCount());
        }
        // Rejected input writes nothing, so the file is never created.
        assertFalse(playlist.exists());
    }

    @Test
    public void longPressEditChangesTheTile() throws Exception {
        // Edit on position 1 opens the dialog filled with that station's current name.
        chooseAction(1, 0);
        assertEquals("Dance Wave", ((EditText) dialog().findViewById(R.id.input_name)).getText().toString());
        enterAndConfirm("Dance Wave 2", "http://example.com/dance");
        assertEquals("Dance Wave 2", tile(1));
        assertEquals(6, grid().getAdapter().getItemCount());
        assertTrue(new String(Files.readAllBytes(playlist.toPath())).contains("#EXTINF:-1,Dance Wave 2\nhttp://example.com/dance\n"));
    }

    @Test
    public void longPressDeleteRemovesTheTile() throws Exception {
        chooseAction(0, 1);
        // Delete asks for confirmation; the positive button removes the first station, and the
        // next one moves to position 0.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(5, grid().getAdapter().getItemCount());
        assertEquals("Dance Wave", tile(0));
        assertFalse(new String(Files.readAllBytes(playlist.toPath())).contains("Radio Paradise"));
    }
}

/*
 * Drives the playlist screens end to end under Robolectric. A drawer item finishes MainActivity
 * and starts the open or save activity, which asks the system picker for a document; the test
 * answers that request with a Uri served by the in-test Documents provider. Each test calls pick,
 * then answer, then returnsToMain, in that order, because each helper consumes the next started
 * activity or result that the step before it left queued. The last test checks the text DebugLog
 * writes to the log.
 */
package com.calrevio.radioscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Log;

import app.radio.DebugLog;
import app.radio.RadioStations;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Jobs 10, 11 and 16: opening and saving playlists through the system picker, and the debug log. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Authority under which launch registers Documents; document builds every Uri the tests hand
     * back from the picker on it, so the activities' reads and writes land in cache-dir files.
     */
    private static final String AUTHORITY = "com.calrevio.radioscope.test.documents";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    /** Plays the system's document provider: documents are files named by the Uri's last segment. */
    public static class Documents extends ContentProvider {
        /**
         * Maps a Uri to a file in the app's cache directory named by its decoded last segment, so
         * document("radio.m3u") and the file a test writes beforehand are the same file; a segment
         * holding a slash, as in "gone/Radioscope.m3u", names a file in a subdirectory that
         * nothing creates.
         */
        static File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), uri.getLastPathSegment());
        }

        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with one row giving the last segment as display name and the file's
         * length as size; for a file that does not exist, File.length gives 0.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {uri.getLastPathSegment(), file(uri).length()});
            return cursor;
        }
        /**
         * Opens the mapped file in the requested mode; opening for writing throws
         * FileNotFoundException when the file's parent directory is missing.
         */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void launch() {
        // The provider is registered before MainActivity launches, so content Uris under AUTHORITY
        // resolve to Documents from the first request on.
        Robolectric.setupContentProvider(Documents.class, AUTHORITY);
        main = Host.launchMain();
    }

    @After
    public void close() {
        main.close();
        Host.service.destroy();
    }

    /** Picks a drawer item; MainActivity finishes and starts the playlist activity, which asks the picker. */
    private <T extends Activity> Activity pick(int menuId, Class<T> type, String action) {
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(menuId, 0);
        Host.idle();
        // MainActivity must be finishing, and the next started activity must be the requested
        // playlist activity; that intent then builds and sets up the activity, which on setup
        // starts the picker for result with the given action.
        assertTrue(main.get().isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, started).setup().get();
        assertEquals(action, shadowOf(activity).peekNextStartedActivityForResult().intent.getAction());
        return activity;
    }

    private void answer(Activity activity, int result, Intent data) {
        // Delivers result and data as the reply to the request the activity started, which
        // consumes that request, so a later pick sees a fresh one.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, data);
        Host.idle();
    }

    private static Uri document(String name) {
        // appendPath encodes each segment, so a name with a slash stays one segment and
        // getLastPathSegment gives it back decoded and whole.
        return new Uri.Builder().scheme("content").authority(AUTHORITY).appendPath("document").appendPath(name).build();
    }

    private void returnsToMain(Activity activity) {
        // On success, failure and cancel alike, the playlist activity must have started
        // MainActivity again and be finishing itself.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anOpenedM3uReplacesAndKeepsTheList() throws Exception {
        // Writes the document the picker will return, one EXTINF entry, into the file Documents
        // maps radio.m3u to.
        try (FileOutputStream out = new FileOutputStream(Documents.file(document("radio.m3u")))) {
            out.write("#EXTM3U\n#EXTINF:-1,Alpha\nhttp://example.com/alpha\n".getBytes());
        }
        Activity open = pick(R.id.nav_open_playlist, OpenPlaylistActivity.class, Intent.ACTION_OPEN_DOCUMENT);
        answer(open, Activity.RESULT_OK, new Intent().setData(document("radio.m3u")));
        returnsToMain(open);
        // The list is replaced by the file's content: the one-entry file gives a size of 2, with
        // the loaded entry first.
        assertEquals(2, RadioStations.getInstance().stations.size());
        assertEquals("Alpha", RadioStations.getInstance().stations.get(0).name);
        // The opened playlist is also kept as playlist.m3u in the files directory, where each
        // entry is followed by a blank line, hence one more newline than the input text.
        assertEquals("#EXTM3U\n#EXTINF:-1,Alpha\nhttp://example.com/alpha\n\n",
                new String(Files.readAllBytes(new File(app.getFilesDir(), "playlist.m3u").toPath())));
        // The display name in the log comes from the row that Documents' query returns.
        assertTrue(ShadowLog.getLogsForTag("OpenPlaylistActivity, loadPlaylist()").get(0).msg.contains("Display Name: radio.m3u"));
    }

    @Test
    public void anotherNameToastsAndCancellingReturns() {
        Activity open = pick(R.id.nav_open_playlist, OpenPlaylistActivity.class, Intent.ACTION_OPEN_DOCUMENT);
        // A document named radio.txt is refused with the format toast, and the list keeps its six
        // entries.
        answer(open, Activity.RESULT_OK, new Intent().setData(document("radio.txt")));
        assertEquals(app.getString(R.string.info_toast_format), ShadowToast.getTextOfLatestToast());
        returnsToMain(open);
        assertEquals(6, RadioStations.getInstance().stations.size());
        Activity cancelled = pick(R.id.nav_open_playlist, OpenPlaylistActivity.class, Intent.ACTION_OPEN_DOCUMENT);
        // A cancelled pick passes no data, and the activity still returns to MainActivity.
        answer(cancelled, Activity.RESULT_CANCELED, null);
        returnsToMain(cancelled);
    }

    @Test
    public void savingWritesTheStationsAndToastsTheName() throws Exception {
        Activity save = pick(R.id.nav_save_playlist, SavePlaylistActivity.class, Intent.ACTION_CREATE_DOCUMENT);
        // The create request suggests Radioscope.m3u as the file name.
        assertEquals("Radioscope.m3u", shadowOf(save).peekNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TITLE));
        // The returned Uri's last segment, primary:Radioscope.m3u, is also the cache file name
        // Documents writes to, so the test reads the saved text from there.
        answer(save, Activity.RESULT_OK, new Intent().setData(document("primary:Radioscope.m3u")));
        String written = new String(Files.readAllBytes(Documents.file(document("primary:Radioscope.m3u")).toPath()));
        // Only the first and last stations are checked; each entry is written as an EXTINF line,
        // its URL and a blank line.
        assertTrue(written.startsWith("#EXTM3U\n#EXTINF:-1,Radio Paradise\nhttp://stream-uk1.radioparadise.com/mp3-192\n\n"));
        assertTrue(written.endsWith("#EXTINF:-1,Prambors\nhttp://masima.rastream.com/masima-pramborsjakarta?awparams=stationid:masima-pramborsjakarta\n\n"));
        // The success toast shows the part of the segment after the colon, while the failure toast
        // below shows the whole segment.
        assertEquals("Saved Radioscope.m3u", ShadowToast.getTextOfLatestToast());
        returnsToMain(save);
    }

    @Test
    public void aFailedSaveToastsTheFailure() {
        Activity save = pick(R.id.nav_save_playlist, SavePlaylistActivity.class, Intent.ACTION_CREATE_DOCUMENT);
        // gone/Radioscope.m3u maps to a file in a cache subdirectory that does not exist, so
        // opening it for writing fails and the not-saved toast names that segment.
        answer(save, Activity.RESULT_OK, new Intent().setData(document("gone/Radioscope.m3u")));
        assertEquals(app.getString(R.string.info_toast_not_saved, "gone/Radioscope.m3u"), ShadowToast.getTextOfLatestToast());
        returnsToMain(save);
    }

    @Test
    public void savingCancelledReturns() {
        Activity save = pick(R.id.nav_save_playlist, SavePlaylistActivity.class, Intent.ACTION_CREATE_DOCUMENT);
        answer(save, Activity.RESULT_CANCELED, null);
        returnsToMain(save);
    }

    static class Plain {
        /**
         * Two fields with fixed values, so the expected JSON text below is fixed too.
         */
        int bitrate = 128;
        String name = "Local FM";
    }

    @Test
    public void debugLogWritesArgumentsUnderTheCaller() {
        // Logs a string, a null and an object; the expected message joins them with tabs, prints
        // null as "null", and puts the object's fields as JSON on the following lines, one field
        // per line.
        DebugLog.log("text", null, new Plain());
        // The entry is logged at error level under a tag made of the calling class and method
        // name.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("PlaylistTest, debugLogWritesArgumentsUnderTheCaller()").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("___________________ \ttext\tnull\t\n{\"bitrate\":128,\n\"name\":\"Local FM\"}", item.msg);
    }
}

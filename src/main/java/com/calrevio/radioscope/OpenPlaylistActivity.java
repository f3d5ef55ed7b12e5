package com.calrevio.radioscope;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.radio.DebugLog;
import app.radio.RadioStations;

import java.io.IOException;

/**
 * Opens the system file picker on create and hands a chosen .m3u playlist to RadioStations. Most
 * result paths return by starting MainActivity.
 */
public class OpenPlaylistActivity extends AppCompatActivity {

    /**
     * The extension check runs in finally, so it also runs if the query throws. A missing row
     * leaves the display name empty, which counts as not .m3u and shows the toast.
     */
    public void loadPlaylist(Uri uri) throws IOException {

        String displayName = "";

        Cursor cursor = getContentResolver().query(uri, null,
                null, null, null, null);

        try {

            // moveToFirst() returns false if the cursor has 0 rows.  Very handy for
            // "if there's anything to look at, look at it" conditionals.

            if (cursor != null && cursor.moveToFirst()) {


                displayName = cursor.getString(
                        cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                DebugLog.log("Display Name: " + displayName);

                // If the size is unknown, the value stored is null.

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                String size = null;
                // The size is only logged. If it is unknown, "Unknown" is logged instead.
                if (!cursor.isNull(sizeIndex)) {
                    // Technically the column stores an int, but cursor.getString() will do the
                    // conversion automatically.
                    size = cursor.getString(sizeIndex);
                } else {
                    size = "Unknown";
                }
                DebugLog.log("Size: " + size);

            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // Only a lowercase suffix matches: "radio.m3u" loads, "RADIO.M3U" shows the toast.
            if (displayName.endsWith(".m3u")) {
                RadioStations.getInstance().loadStations(this, uri);
                Intent switchActivityIntent =
                        new Intent (getApplicationContext(), MainActivity.class);
                startActivity(switchActivityIntent);
                finish();
            } else {
                Toast.makeText(this,
                        R.string.info_toast_format, Toast.LENGTH_LONG).show();
                Intent switchActivityIntent =
                        new Intent (getApplicationContext(), MainActivity.class);
                startActivity(switchActivityIntent);
                finish();
            }
        }
    }

    public void openFilePicker() {
        // The picker lists only items offered under an audio type, so a playlist must be offered
        // as audio to be selectable.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        // Filter to only show results that can be "opened", such as a
        // file (as opposed to a list of contacts or timezones)
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Filter to show only audio
        intent.setType("audio/*");
        // Launches a file picker (via the provider)
        startActivityForResult(intent, 1337);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openFilePicker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.log ("Received an \"Activity Result\"");
        // Request code 1337 pairs this result with openFilePicker.
        if (requestCode == 1337 && resultCode == Activity.RESULT_OK) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using resultData.getData().
            if (data != null) {
                Uri uri = data.getData();
                DebugLog.log("Uri: " + uri.toString());

                try {
                    loadPlaylist(uri);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.info_toast_not_opened, Toast.LENGTH_LONG).show();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {

            // A cancelled pick starts a new MainActivity and finishes this one. An OK result with
            // null data does neither.
            Intent switchActivityIntent =
                    new Intent (getApplicationContext(), MainActivity.class);
            startActivity(switchActivityIntent);
            finish();
        }
    }
}

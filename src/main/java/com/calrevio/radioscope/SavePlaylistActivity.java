/*
 * Exports the playlist through the system document picker. onCreate asks at once for a new .m3u
 * document. onActivityResult writes the playlist into the chosen file with Globals.writePlaylist,
 * shows a toast naming the file and returns to MainActivity. A cancel also returns to
 * MainActivity.
 */
package com.calrevio.radioscope;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.radio.Globals;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavePlaylistActivity extends AppCompatActivity {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Request code 1 matches the one passed by onCreate.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                // The toast tells whether the file was written; both are closed either way.
                int toastText = R.string.info_toast_saved;
                // The document is opened for writing, and the descriptor and stream are closed in
                // reverse order by try-with-resources.
                try (ParcelFileDescriptor pfd = Globals.context.getContentResolver().openFileDescriptor(uri, "w");
                     FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
                    Globals.writePlaylist(fileOutputStream);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    toastText = R.string.info_toast_not_saved;
                } catch (IOException e) {
                    e.printStackTrace();
                    toastText = R.string.info_toast_not_saved;
                }
                // Example: a last segment of primary:Music/Radioscope.m3u splits on colons, and
                // the final part, Music/Radioscope.m3u, is used as the name.
                String infoFileName = uri.getLastPathSegment();
                String[] uriPathSplit = infoFileName.split(":");
                String fileName = uriPathSplit[uriPathSplit.length - 1];
                // The file name fills the placeholder of whichever toast string was chosen.
                String fileSaved = getString(toastText, fileName);
                Toast.makeText(this, fileSaved, Toast.LENGTH_LONG).show();
                Intent main = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(main);
                finish();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Intent main = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(main);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/m3u");
        // Suggested name for the new document; the user can change it in the picker.
        intent.putExtra(Intent.EXTRA_TITLE, "Radioscope.m3u");
        startActivityForResult(intent, 1);
    }
}

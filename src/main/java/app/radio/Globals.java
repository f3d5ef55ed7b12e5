package app.radio;

import android.content.Context;

import itemclick.M3uParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds the app's global context and keeps the station list in files/playlist.m3u, the file
 * MainActivity loads on first start.
 */
public final class Globals {
    public static Context context;

    public static void savePlaylist() {
        try (FileOutputStream fileOutputStream =
                     new FileOutputStream(new File(context.getFilesDir(), "playlist.m3u"))) {
            writePlaylist(fileOutputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every station but the trailing empty "+" entry as an M3U playlist, the form that both
     * savePlaylist and SavePlaylistActivity write.
     */
    public static void writePlaylist(OutputStream fileOutputStream) throws IOException {
        fileOutputStream.write("#EXTM3U\n".getBytes());

        for (int i = 0; i < RadioStations.getInstance().stations.size() - 1; ++i) {
            M3uParser.Station station = RadioStations.getInstance().stations.get(i);
            // A length of -1 in #EXTINF marks an entry of unknown length, as used for
            // streams.
            fileOutputStream.write(("#EXTINF:-1," + station.getName() + "\n").getBytes());
            fileOutputStream.write((station.url + "\n\n").getBytes());
        }
    }
}

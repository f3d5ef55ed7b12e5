package app.radio;

import android.content.Context;

import itemclick.M3uParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Holds the app's global context and keeps the station list in files/playlist.m3u, the file
 * MainActivity loads on first start.
 */
public final class Globals {
    public static Context context;

    /**
     * Saves every station but the trailing empty "+" entry, in the M3U form SavePlaylistActivity
     * writes.
     */
    public static void savePlaylist() {
        List<M3uParser.Station> stations = RadioStations.getInstance().stations;
        try (FileOutputStream fileOutputStream =
                     new FileOutputStream(new File(context.getFilesDir(), "playlist.m3u"))) {
            fileOutputStream.write("#EXTM3U\n".getBytes());
            for (int i = 0; i < stations.size() - 1; ++i) {
                M3uParser.Station station = stations.get(i);
                fileOutputStream.write(("#EXTINF:-1," + station.getName() + "\n").getBytes());
                fileOutputStream.write((station.url + "\n\n").getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

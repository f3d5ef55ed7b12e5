package itemclick;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads M3U and extended M3U playlists. An "#EXTINF:length,name" line names the URL line that
 * follows it; other lines starting with '#' and blank lines are skipped.
 */
public class M3uParser {

    public static class Station {
        public String name;
        public String url;
        public boolean playing;

        public String getName() {
            return name;
        }
    }

    /**
     * Returns the stations in file order, or null when the input holds none. The stream is closed.
     */
    public ArrayList<Station> parse(InputStream inputStream) throws IOException {
        ArrayList<Station> stations = new ArrayList<>();
        String pendingName = null;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.replace("\uFEFF", "").trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    pendingName = comma >= 0 ? line.substring(comma + 1).trim() : "";
                } else if (!line.isEmpty() && !line.startsWith("#")) {
                    Station station = new Station();
                    // A URL without an #EXTINF line before it is named by the URL itself.
                    station.name = pendingName != null ? pendingName : line;
                    station.url = line;
                    stations.add(station);
                    pendingName = null;
                }
            }
        }
        return stations.isEmpty() ? null : stations;
    }
}

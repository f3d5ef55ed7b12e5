/*
 * Holds the station list and the selected index as a process-wide singleton. loadStations parses
 * an M3U playlist from a content Uri and falls back to a built-in list when the parser returns
 * null. It then appends an empty placeholder entry and saves the playlist through Globals.
 * getCurrentUrl reads the entry at currentIndex, so loadStations must run first.
 */
package app.radio;

import android.content.Context;
import android.net.Uri;

import itemclick.M3uParser;

import java.io.IOException;
import java.util.ArrayList;

public final class RadioStations {
    /**
     * The constructor assigns this field, so building a second RadioStations replaces the one that
     * getInstance returns.
     */
    public static RadioStations instance;
    public ArrayList<M3uParser.Station> stations;
    public int currentIndex;

    public ArrayList<M3uParser.Station> loadStations(Context context, Uri uri) throws IOException {
        // The list always ends with the placeholder, so index 0 stays valid even if the parsed
        // list is empty. If opening the stream throws, currentIndex is already 0 and the old list
        // is kept.
        currentIndex = 0;
        stations = new M3uParser().parse(context.getContentResolver().openInputStream(uri));
        if (stations == null) {
            stations = defaultStations();
        }
        // Empty trailing entry, shown as the "+" tile for adding a station
        M3uParser.Station station = new M3uParser.Station();
        station.name = "";
        station.url = "";
        stations.add(station);
        Globals.savePlaylist();
        return stations;
    }

    public String getCurrentUrl() {
        // Throws if stations is null or currentIndex is out of range.
        return stations.get(currentIndex).url;
    }

    /**
     * Also resets currentIndex. Returns five entries without the placeholder, which loadStations
     * appends.
     */
    public final ArrayList<M3uParser.Station> defaultStations() {
        currentIndex = 0;
        ArrayList<M3uParser.Station> defaultStations = new ArrayList<M3uParser.Station>();

        M3uParser.Station station = new M3uParser.Station();
        station.name = "Radio Paradise";
        station.url = "http://stream-uk1.radioparadise.com/mp3-192";
        defaultStations.add(station);

        station = new M3uParser.Station();
        station.name = "Dance Wave";
        station.url = "http://stream.dancewave.online:8080/dance.mp3";
        defaultStations.add(station);

        station = new M3uParser.Station();
        station.name = "REY FM";
        station.url = "https://listen.reyfm.de/original_192kbps.mp3";
        defaultStations.add(station);

        station = new M3uParser.Station();
        station.name = "MANGO RADIO";
        station.url = "https://mangoradio.stream.laut.fm/mangoradio";
        defaultStations.add(station);

        station = new M3uParser.Station();
        station.name = "Prambors";
        station.url = "http://masima.rastream.com/masima-pramborsjakarta?awparams=stationid:masima-pramborsjakarta";
        defaultStations.add(station);

        return defaultStations;
    }

    public RadioStations() {

        instance = this;
    }

    /**
     * On first use, the new object registers itself through the constructor.
     */
    public static RadioStations getInstance() {
        if (instance == null) {
            instance = new RadioStations();
        }
        return instance;
    }

}

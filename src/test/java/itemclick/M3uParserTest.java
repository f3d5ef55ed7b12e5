/*
 * Feeds M3U text to M3uParser.parse through a UTF-8 byte stream and checks the stations it
 * returns. Extended entries take their name from the EXTINF line, plain lines of URLs are named by
 * the URL, and input with no station gives null.
 */
package itemclick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class M3uParserTest {

    private static ArrayList<M3uParser.Station> parse(String text) throws IOException {
        return new M3uParser().parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    @Test
    public void extinfNamesTheNextUrl_otherCommentsAndBlankLinesAreSkipped() throws IOException {
        // Mixes CRLF and LF endings; the name is everything after the first comma, so "Radio One,
        // Berlin" keeps its own comma whatever the duration, and the EXTVLCOPT line between the
        // name and the URL is skipped.
        ArrayList<M3uParser.Station> stations = parse("#EXTM3U\r\n\r\n#EXTINF:-1,Radio One, Berlin\r\n"
                + "#EXTVLCOPT:network-caching=1000\r\nhttp://one.example/stream\r\n\r\n"
                + "#EXTINF:120,Two\nhttp://two.example/stream\n");
        assertEquals(2, stations.size());
        assertEquals("Radio One, Berlin", stations.get(0).getName());
        assertEquals("http://one.example/stream", stations.get(0).url);
        assertEquals("Two", stations.get(1).getName());
        assertEquals("http://two.example/stream", stations.get(1).url);
    }

    @Test
    public void plainM3uUrlsAreNamedByTheirUrl() throws IOException {
        // The second URL has no trailing newline and is still read.
        ArrayList<M3uParser.Station> stations = parse("http://one.example/a\nhttp://two.example/b");
        assertEquals(2, stations.size());
        assertEquals("http://one.example/a", stations.get(0).getName());
        assertEquals("http://two.example/b", stations.get(1).url);
    }

    @Test
    public void inputWithoutStationsGivesNull() throws IOException {
        assertNull(parse(""));
        // An EXTINF line with no URL after it yields no station, so the result is null rather than
        // an empty list.
        assertNull(parse("#EXTM3U\n#EXTINF:-1,Nameless\n\n"));
    }
}

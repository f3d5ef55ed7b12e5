package com.calrevio.radioscope;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A small ICY (SHOUTcast) stream server on 127.0.0.1: silent MP3 frames with lower-case icy-name
 * and icy-metaint headers, with "StreamTitle='Artist - Title';" in the first metadata block.
 * A path ending in "/missing" is answered with 404 until missingFound is set.
 */
final class IcyServer implements Runnable {
    static final int METAINT = 4096;
    final ServerSocket socket;
    volatile boolean missingFound;

    IcyServer() throws IOException {
        socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "icy-server");
        thread.setDaemon(true);
        thread.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                final Socket client = socket.accept();
                new Thread(() -> serve(client)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            boolean meta = false;
            for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                meta |= line.equalsIgnoreCase("icy-metadata: 1");
            }
            OutputStream out = s.getOutputStream();
            if (request == null || request.contains("/missing") && !missingFound) {
                out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Local FM\r\nicy-br: 128\r\n"
                    + (meta ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            byte[] title = "StreamTitle='Artist - Title';".getBytes(StandardCharsets.UTF_8);
            byte[] block = new byte[1 + (title.length + 15) / 16 * 16];
            block[0] = (byte) ((block.length - 1) / 16);
            System.arraycopy(title, 0, block, 1, title.length);
            // MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: 417-byte frames of silence
            byte[] audio = new byte[200 * METAINT];
            for (int o = 0; o + 3 < audio.length; o += 417) {
                audio[o] = (byte) 0xFF; audio[o + 1] = (byte) 0xFB; audio[o + 2] = (byte) 0x90; audio[o + 3] = (byte) 0xC0;
            }
            for (int off = 0; off < audio.length; off += METAINT) {
                out.write(audio, off, METAINT);
                // As stream servers do, the title is sent once and then only empty blocks.
                if (meta) out.write(off == 0 ? block : new byte[1]);
                out.flush();
            }
        } catch (IOException gone) {
            // the player closed the connection
        }
    }
}

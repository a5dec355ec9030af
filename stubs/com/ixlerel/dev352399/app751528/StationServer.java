/*
 * Accepts loopback connections on one thread, serves each connection on a daemon thread, and
 * routes it by path to the statistics page, a file of the folder or the endless tone stream; the
 * listener counts are shared under the object's lock.
 */
package com.ixlerel.dev352399.app751528;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the radio stations' server, which is not part of this build: a small HTTP server on
 * localhost.
 * - GET /7.html: the SHOUTCAST v1 statistics page, a body of "current listeners,stream status,peak
 *   listeners,max listeners,unique listeners,bitrate,song title", counted from the stream clients
 *   it serves, with the title of the song it plays.
 * - GET /files/NAME: the file NAME of its folder (for the app's downloader).
 * - Any other path: the station's stream, an endless WAV (8 kHz, 8 bit, mono: 64 kbit/s) sent in
 *   real time. Each of its SONGS plays for SONG_SECONDS as a tone of its own pitch, in turn.
 * Start: java stubs/com/ixlerel/dev352399/app751528/StationServer.java PORT [FOLDER]
 * Tests start it in-process: new StationServer(0, folder).start(), then getPort().
 */
public class StationServer implements Runnable, Closeable {
    private static final String[] SONGS = {
        "Lantern Street - Midnight Signal", "The Quiet Hours - Harbour Lights",
        "Mira Okafor - Static Bloom", "Long Wave - Home by Morning"};
    private static final int SONG_SECONDS = 30;
    private static final int RATE = 8000;
    private static final int MAX_LISTENERS = 32;

    private final ServerSocket serverSocket;
    private final File folder;
    private final long startTime = System.currentTimeMillis();
    private final Set<String> uniqueListeners = new HashSet<>();
    private int listeners;
    private int peakListeners;

    public StationServer(int port, File folder) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        StationServer server = new StationServer(args.length > 0 ? Integer.parseInt(args[0]) : 8000,
            new File(args.length > 1 ? args[1] : "."));
        System.out.println("Station server on http://localhost:" + server.getPort() + "/");
        server.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public StationServer start() {
        new Thread(this, "StationServer").start();
        return this;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                });
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            // Only the request line is read and the headers are skipped, so a client's
            // Icy-MetaData request has no effect here. A SHOUTCAST server would answer such a
            // request by interleaving song titles into the stream.
            String[] request = String.valueOf(in.readLine()).split(" ");
            for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
                // headers are not needed
            }
            String path = request.length > 1 ? request[1] : "/";
            OutputStream out = socket.getOutputStream();
            if (path.equals("/7.html")) {
                respond(out, "200 OK", "text/html", statistics().getBytes("UTF-8"));
            } else if (path.startsWith("/files/")) {
                File file = new File(folder, path.substring(7));
                if (path.contains("..") || !file.isFile()) {
                    respond(out, "404 Not Found", "text/plain", bytes("Not found"));
                } else {
                    respond(out, "200 OK", typeOf(file.getName()), Files.readAllBytes(file.toPath()));
                }
            } else {
                stream(socket.getInetAddress().getHostAddress(), out);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private int songIndex() {
        return (int) ((System.currentTimeMillis() - startTime) / 1000 / SONG_SECONDS % SONGS.length);
    }

    synchronized String statistics() {
        // The stream status field is fixed at 1 here, whereas a SHOUTCAST server reports 0 while
        // no source is feeding it.
        return "<html><body>" + listeners + ",1," + peakListeners + "," + MAX_LISTENERS + ","
            + uniqueListeners.size() + "," + RATE * 8 / 1000 + "," + SONGS[songIndex()] + "</body></html>";
    }

    private void stream(String client, OutputStream out) throws IOException {
        synchronized (this) {
            if (listeners >= MAX_LISTENERS) {
                respond(out, "503 Service Unavailable", "text/plain", bytes("Server full"));
                return;
            }
            listeners++;
            peakListeners = Math.max(peakListeners, listeners);
            uniqueListeners.add(client);
        }
        try {
            out.write(bytes("HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\nicy-br: " + RATE * 8 / 1000 + "\r\n\r\n"));
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put(bytes("RIFF")).putInt(-1).put(bytes("WAVEfmt ")).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1).putShort((short) 8)
                .put(bytes("data")).putInt(-1);
            out.write(header.array());
            byte[] chunk = new byte[RATE / 10];
            for (long sample = 0; !serverSocket.isClosed(); ) {
                int pitch = 220 * (songIndex() + 2);
                for (int i = 0; i < chunk.length; i++, sample++) {
                    chunk[i] = (byte) (128 + 40 * Math.sin(2 * Math.PI * pitch * sample / RATE));
                }
                out.write(chunk);
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // stop streaming
        } finally {
            synchronized (this) {
                listeners--;
            }
        }
    }

    private static String typeOf(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".mp3") ? "audio/mpeg" : lower.endsWith(".wav") ? "audio/wav"
            : lower.endsWith(".ogg") ? "audio/ogg" : lower.endsWith(".html") ? "text/html" : "application/octet-stream";
    }

    private static byte[] bytes(String text) throws UnsupportedEncodingException {
        return text.getBytes("ISO-8859-1");
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(bytes("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
            + "\r\nConnection: close\r\n\r\n"));
        out.write(body);
        out.flush();
    }
}

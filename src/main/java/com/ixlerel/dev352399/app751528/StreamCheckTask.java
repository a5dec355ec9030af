/*
 * Fetches the /7.html statistics page of the server behind a stream URL on AsyncTask's background
 * thread, cuts out the text between the body tags and hands it to ShoutcastStats.parse. Every
 * failure, from the connection to the page layout, ends as ShoutcastStats.empty(), so the
 * listener, called on the main thread, gets a non-null result.
 */
package com.ixlerel.dev352399.app751528;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads the statistics of the SHOUTCAST server behind a stream URL from the server's /7.html page
 * and hands them to the listener; ShoutcastStats.empty() when the server cannot be read.
 */
public class StreamCheckTask extends AsyncTask<String, Void, ShoutcastStats> implements TrackInfoLoader {
    /**
     * Used for both connecting and reading, so a silent server is given up on after about ten
     * seconds at each stage.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final StreamStatsListener listener;

    public StreamCheckTask(StreamStatsListener listener) {
        this.listener = listener;
    }

    @Override
    protected ShoutcastStats doInBackground(String... streamUrls) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(streamUrls[0]);
            connection = (HttpURLConnection) new URL(stream, "/7.html").openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // The server answers a player's request with the stream itself, a browser's with the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ShoutcastStats.empty();
            }
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            // Cancelling stops the read early; a cancelled task's result does not reach
            // onPostExecute.
            for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                page.write(buffer, 0, n);
            }
            in.close();
            String html = page.toString("UTF-8");
            // The tags are found in a lower-cased copy so <BODY> matches too; the indices found
            // there are then used on the original text.
            String lowerCase = html.toLowerCase(Locale.US);
            int start = lowerCase.indexOf("<body>");
            int end = lowerCase.indexOf("</body>");
            if (start < 0 || end < start) {
                return ShoutcastStats.empty();
            }
            // E.g. "<body>5,1,10,100,3,128,Song</body>" passes "5,1,10,100,3,128,Song" to the
            // parser.
            return ShoutcastStats.parse(html.substring(start + "<body>".length(), end));
        } catch (IOException | IllegalArgumentException e) {
            return ShoutcastStats.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(ShoutcastStats stats) {
        listener.onStatsLoaded(stats);
    }
}

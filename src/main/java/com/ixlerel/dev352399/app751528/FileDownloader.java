/*
 * Requests are handled one after another on the IntentService worker, while cancel requests are
 * also seen on the main thread in onStartCommand, which records a cancel time per URL in a map
 * both threads share. onHandleIntent checks that map once before connecting and again after each
 * read, so a cancel can stop a transfer already under way. Each outcome goes out through reply,
 * which copies the request's extras into the broadcast, and send, which delivers it by local
 * broadcast within the app.
 */
package com.ixlerel.dev352399.app751528;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI over HTTP(S) to TO_PATH, one request at a time on its worker thread, and
 * reports by local broadcast: DOWNLOADING, PROGRESS, then DOWNLOADED, CANCELLED or ERROR, each
 * carrying the request's extras. The body goes to a ".part" file beside TO_PATH that is moved there
 * when complete. Without OVERWRITE, a file already at TO_PATH counts as downloaded. A response of
 * one of UNACCEPTABLE_MIME_TYPES is refused. CANCEL (FROM_URI, TIMESTAMP) cancels the requests for
 * that URL made up to TIMESTAMP.
 */
public class FileDownloader extends IntentService {

    /**
     * Last cancel time per URL, written on the main thread and read on the worker, hence the
     * concurrent map; entries are never removed.
     */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread, so it reaches a download that the worker is running.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()) && intent.getStringExtra(EXTRA_FROM_URI) != null) {
            // A cancel without TIMESTAMP stores Long.MAX_VALUE, so it matches every request for
            // that URL, including ones made later.
            cancelTimes.put(intent.getStringExtra(EXTRA_FROM_URI), intent.getLongExtra(EXTRA_TIMESTAMP, Long.MAX_VALUE));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isCancelled(String url, long timestamp) {
        Long cancelTime = cancelTimes.get(url);
        // A request is cancelled when a cancel for its URL carries a time at or after its own; a
        // cancel at 1000 stops a request stamped 900 but not one stamped 1100.
        return cancelTime != null && cancelTime >= timestamp;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents are still queued to the worker after onStartCommand recorded them; here
        // they are only dropped.
        if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        String url = intent.getStringExtra(EXTRA_FROM_URI);
        // A request without TIMESTAMP counts as made at 0, so any recorded cancel time of zero or
        // more for its URL cancels it.
        long timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0L);
        File target = new File(intent.getStringExtra(EXTRA_TO_PATH));
        File part = new File(target.getPath() + ".part");
        // The existing file is reported as downloaded without any network access.
        if (target.exists() && !intent.getBooleanExtra(EXTRA_OVERWRITE, false)) {
            send(reply(intent, "DOWNLOADED"));
            return;
        }
        HttpURLConnection connection = null;
        try {
            // This check comes before opening the connection, so a request cancelled while queued
            // costs no request; connection is still null here, so the finally block skips
            // disconnect.
            if (isCancelled(url, timestamp)) {
                send(reply(intent, "CANCELLED"));
                return;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // Any status other than 200 becomes an IOException, which the catch turns into an
            // ERROR broadcast with the code and message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            // Parameters are cut and the type lowercased before comparing, so "Text/HTML;
            // charset=UTF-8" is checked as "text/html"; a missing type is compared as "".
            String type = connection.getContentType() == null ? "" : connection.getContentType().split(";")[0].trim().toLowerCase(Locale.US);
            ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
            if (refused != null && refused.contains(type)) {
                throw new IOException(getString(R.string.download_refused_type, type));
            }
            // getContentLength gives -1 when the server sends no length, so TOTAL_BYTES may be -1.
            long total = connection.getContentLength();
            send(reply(intent, "DOWNLOADING"));
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            boolean cancelled = false;
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                long lastReport = System.currentTimeMillis();
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (isCancelled(url, timestamp)) {
                        cancelled = true;
                        break;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // PROGRESS goes out at most once per 500 ms, the first after 500 ms of
                    // transfer, so a fast download may send none.
                    if (System.currentTimeMillis() - lastReport >= 500) {
                        lastReport = System.currentTimeMillis();
                        send(reply(intent, "PROGRESS").putExtra(EXTRA_PROGRESS_BYTES, done).putExtra(EXTRA_TOTAL_BYTES, total));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Only a complete body is moved onto TO_PATH; a cancelled one is deleted so no partial
            // file remains.
            if (cancelled) {
                part.delete();
                send(reply(intent, "CANCELLED"));
            } else if (part.renameTo(target)) {
                send(reply(intent, "DOWNLOADED"));
            } else {
                // A failed rename is thrown so the catch deletes the part file and reports ERROR
                // with the target path as message.
                throw new IOException(target.getPath());
            }
        } catch (IOException e) {
            part.delete();
            send(reply(intent, "ERROR").putExtra(EXTRA_ERROR_MESSAGE, e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Intent reply(Intent request, String broadcast) {
        // The outcome becomes the last part of the broadcast action name, and the copied extras
        // let a receiver match the reply to its request by URL, path or timestamp.
        Intent intent = new Intent("com.ixlerel.dev352399.app751528.FileDownloader.broadcast." + broadcast);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent.putExtras(request);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private static final String ACTION_CANCEL = "com.ixlerel.dev352399.app751528.FileDownloader.action.CANCEL";
    private static final String EXTRA_FROM_URI = "com.ixlerel.dev352399.app751528.extra.FROM_URI";
    private static final String EXTRA_TO_PATH = "com.ixlerel.dev352399.app751528.extra.TO_PATH";
    private static final String EXTRA_TIMESTAMP = "com.ixlerel.dev352399.app751528.extra.TIMESTAMP";
    private static final String EXTRA_ACCEPT_HEADER = "com.ixlerel.dev352399.app751528.extra.ACCEPT_HEADER";
    private static final String EXTRA_OVERWRITE = "com.ixlerel.dev352399.app751528.extra.OVERWRITE";
    private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.ixlerel.dev352399.app751528.extra.UNACCEPTABLE_MIME_TYPES";
    private static final String EXTRA_PROGRESS_BYTES = "com.ixlerel.dev352399.app751528.extra.PROGRESS_BYTES";
    private static final String EXTRA_TOTAL_BYTES = "com.ixlerel.dev352399.app751528.extra.TOTAL_BYTES";
    private static final String EXTRA_ERROR_MESSAGE = "com.ixlerel.dev352399.app751528.extra.ERROR_MESSAGE";
}

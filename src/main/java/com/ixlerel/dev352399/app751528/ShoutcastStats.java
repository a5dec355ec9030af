package com.ixlerel.dev352399.app751528;

/**
 * A SHOUTCAST server's statistics, as its /7.html page gives them: current listeners, stream
 * status, peak listeners, max listeners, unique listeners, bitrate and song title.
 */
public class ShoutcastStats {
    private static final ShoutcastStats EMPTY = new ShoutcastStats();

    public int currentListeners;
    /** 0 when the stream is offline. */
    public int status;
    public int peakListeners;
    public int maxListeners;
    public int uniqueListeners;
    public int bitrate;
    private String title = "";

    /** The one instance that stands for "no statistics". */
    public static ShoutcastStats empty() {
        return EMPTY;
    }

    /**
     * Reads the comma-separated body of a 7.html page; the song title may itself hold commas.
     * Returns empty() when the text has not the seven fields.
     */
    public static ShoutcastStats parse(String body) {
        String[] fields = body.trim().split(",", 7);
        if (fields.length < 7) {
            return EMPTY;
        }
        try {
            ShoutcastStats stats = new ShoutcastStats();
            stats.currentListeners = Integer.parseInt(fields[0].trim());
            stats.status = Integer.parseInt(fields[1].trim());
            stats.peakListeners = Integer.parseInt(fields[2].trim());
            stats.maxListeners = Integer.parseInt(fields[3].trim());
            stats.uniqueListeners = Integer.parseInt(fields[4].trim());
            stats.bitrate = Integer.parseInt(fields[5].trim());
            stats.title = fields[6].trim();
            return stats;
        } catch (NumberFormatException e) {
            return EMPTY;
        }
    }

    public String getTitle() {
        return title;
    }
}

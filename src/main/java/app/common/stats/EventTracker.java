/*
 * Queues formatted event lines in one shared static list and writes them to the log in batches on
 * the main thread. Every public logging call funnels into add, which appends one line. The first
 * line of a batch posts flushRunnable to App's main-thread handler, and flush prints the list and
 * empties it.
 */
package app.common.stats;

import android.content.Context;
import android.util.Log;

import app.plugin.event.EventBundle;

import com.qisi.plugin.manager.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects events in a batch that is flushed on the main thread. Writing to the log stands in for
 * the upload.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";
    /**
     * Guarded by the class lock: add and flush are both static synchronized, so any thread may
     * log.
     */
    private static final List<String> pending = new ArrayList<>();

    private static final Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    public static void logEvent(Context context, String category, String action) {
        add("event", category, action, null);
    }

    public static void logEvent(Context context, String category, String action, EventBundle.Params params) {
        add("event", category, action, params);
    }

    public static void logTechEvent(Context context, String category, String action, String kind,
                                    EventBundle.Params params) {
        add(kind, category, action, params);
    }

    public static void logPrivacyEvent(Context context, String category, String action) {
        add("privacy", category, action, null);
    }

    private static synchronized void add(String kind, String category, String action, EventBundle.Params params) {
        // Each line holds kind, category, action and then the params' map text, for example event
        // guide show {from=a, theme_id=t}.
        pending.add(kind + " " + category + " " + action + (params == null ? "" : " " + params));
        // One flush serves the whole batch.
        if (pending.size() == 1) {
            // A size of 1 means the list was empty and no post is pending. For example, three adds
            // before the main thread runs give one post and one flush of three lines.
            App.getHandler().post(flushRunnable);
        }
    }

    public static synchronized void flush() {
        for (String event : pending) {
            Log.i(TAG, event);
        }
        // Clearing starts the next batch. A direct flush before the posted run leaves that run
        // nothing to log.
        pending.clear();
    }
}

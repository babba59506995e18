/*
 * Logs update-guide events through EventTracker, with the event name as the category and show,
 * click or ignore as the action.
 */
package app.stats;

import app.common.stats.EventTracker;
import app.plugin.event.EventBundle;

import com.qisi.plugin.manager.App;

/**
 * Events of the keyboard update guide.
 */
public class UpdateTracker {

    public static void logShow(String event, String from, String themeId) {
        log(event, "show", from, themeId);
    }

    public static void logClick(String event, String from, String themeId) {
        log(event, "click", from, themeId);
    }

    public static void logIgnore(String event, String themeId) {
        log(event, "ignore", null, themeId);
    }

    /**
     * Params keep put order: from, only when given, then theme_id. For example, logShow("guide",
     * "splash", "t1") logs event guide show {from=splash, theme_id=t1}.
     */
    private static void log(String event, String action, String from, String themeId) {
        EventBundle.Params params = new EventBundle.Params();
        if (from != null) {
            params.put("from", from);
        }
        params.put("theme_id", themeId);
        EventTracker.logEvent(App.getContext(), event, action, params);
    }
}

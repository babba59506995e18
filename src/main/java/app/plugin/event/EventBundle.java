package app.plugin.event;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Event payloads.
 */
public class EventBundle {

    /** String pairs sent with an event, in the order put. */
    public static class Params {
        private final Map<String, String> values = new LinkedHashMap<>();

        /**
         * Returns this for chaining. A repeated key replaces the value but keeps its first
         * position.
         */
        public Params put(String key, String value) {
            values.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}

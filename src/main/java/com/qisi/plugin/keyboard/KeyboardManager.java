package com.qisi.plugin.keyboard;

import android.content.Context;

import com.qisi.plugin.manager.GsonHolder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * This theme's keyboard, read once from assets/keyboard.json.
 */
public class KeyboardManager {

    private static KeyboardManager instance;
    private final KeyboardInfo info;

    private KeyboardManager(Context context) {
        // try-with-resources closes the asset stream even when parsing throws.
        try (Reader reader = new InputStreamReader(context.getAssets().open("keyboard.json"),
                StandardCharsets.UTF_8)) {
            info = GsonHolder.getInstance().getGson().fromJson(reader, KeyboardInfo.class);
        } catch (IOException e) {
            // A missing asset fails here. An unparsable file throws Gson's own runtime exception
            // instead.
            throw new IllegalStateException("keyboard.json is missing", e);
        }
    }

    public static synchronized KeyboardManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton never holds an activity.
            instance = new KeyboardManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The theme has one keyboard, the same for every keyboard package. */
    public KeyboardInfo getKeyboardInfo(String themeId) {
        return info;
    }

    /** type: 1 gravity, 2 LED, other parallax 3D; minVersion in hundreds of version code. */
    public static class KeyboardInfo {
        private int type;
        private int minVersion;
        /**
         * Gson fills this by reflection. A missing key leaves it null.
         */
        List<KeyboardItem> items;

        public int getType() {
            return type;
        }

        public int getMinVersion() {
            return minVersion;
        }
    }

    /** One falling item of the gravity keyboard. */
    public static class KeyboardItem {
        public String drawableKey;
        public Boolean circle;
        public Float density;
    }
}

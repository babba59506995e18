package com.qisi.plugin.manager;

/**
 * Whether the launch ad may still be shown: once per process.
 */
public class AdSettings {

    public enum AdState {
        SHOWED
    }

    /**
     * Null at process start, which counts as ready. SHOWED blocks any further show.
     */
    public static AdState state;

    private static final AdSettings instance = new AdSettings();

    public static AdSettings getInstance() {
        return instance;
    }

    public boolean isReady() {
        return state != AdState.SHOWED;
    }
}

package com.qisi.plugin.manager;

import com.ikeyboard.theme.sms.pink.doodle.R;

/**
 * Keeps the splash ad state of this process and maps ad positions to their unit ids.
 */
public class AdManager {

    public enum LoadState {
        LOADED, FAILED
    }

    /**
     * Null until a load reports, which isSplashAdReady treats as not ready.
     */
    public static LoadState splashAdState;

    /** Unit id resources, indexed by AdPosition ordinal. */
    private static final int[] UNIT_IDS = {R.string.native_theme_apply};

    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public boolean isSplashAdReady() {
        return splashAdState == LoadState.LOADED;
    }

    /**
     * position is an AdPosition ordinal. An index past the table throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getAdUnitId(int position) {
        return App.getContext().getString(UNIT_IDS[position]);
    }
}

/*
 * Holds a single default Gson, created with the class, that the config client and the keyboard
 * asset reader share.
 */
package com.qisi.plugin.manager;

import com.google.gson.Gson;

/**
 * One Gson for the whole app.
 */
public class GsonHolder {

    private static final GsonHolder instance = new GsonHolder();
    private final Gson gson = new Gson();

    public static GsonHolder getInstance() {
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}

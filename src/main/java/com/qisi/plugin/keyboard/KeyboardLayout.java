/*
 * Pairs a keyboard's parsed info with a context, so that item drawable keys can be turned into
 * drawables from this app's resources.
 */
package com.qisi.plugin.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The items of a keyboard with the drawables they name.
 */
public class KeyboardLayout {

    private final Context context;
    private final KeyboardManager.KeyboardInfo info;

    public KeyboardLayout(Context context, KeyboardManager.KeyboardInfo info) {
        this.context = context;
        this.info = info;
    }

    public List<KeyboardManager.KeyboardItem> getItems() {
        return info.items;
    }

    public Drawable getDrawable(String key) {
        // Looks the key up by name among this package's drawables. An unknown key gives id 0,
        // which getDrawable rejects with Resources.NotFoundException.
        int id = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        return context.getResources().getDrawable(id, null);
    }
}

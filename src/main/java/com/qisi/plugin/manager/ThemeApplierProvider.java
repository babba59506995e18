package com.qisi.plugin.manager;

import app.apply.ThemeApplier;

/**
 * Hands out the applier that sends this theme to the keyboard.
 */
public class ThemeApplierProvider {

    public static ThemeApplier get() {
        // Each call makes a new applier, which holds no state.
        return new ThemeApplier();
    }
}

/*
 * Hosts SplashFragment2 and answers its questions about the current theme and how the page was
 * opened.
 */
package com.qisi.plugin.themestore.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import app.model.ThemeInfo;
import app.splash.SplashFragment2;
import app.theme.manager.ThemeManager;

/**
 * The theme page.
 */
public class TabThemeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // adding it again would stack two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SplashFragment2()).commit();
        }
    }

    public ThemeInfo getCurrentTheme() {
        ThemeInfo theme = ThemeManager.getInstance().getCurrentTheme(this);
        // Copies ThemeManager's id and type and adds the launching intent's source extra, which is
        // null when absent.
        return new ThemeInfo(theme.getId(), theme.getType(), getIntent().getStringExtra("source"));
    }

    public boolean isFromPush() {
        // True only when the openType extra is exactly SmartCross.
        return "SmartCross".equals(getIntent().getStringExtra("openType"));
    }
}

package com.qisi.plugin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import app.common.util.ThemeInstallChecker;
import app.splash.SplashFragment;
import app.splash.SplashInstallFragment;

import com.qisi.plugin.manager.KeyboardPackageHelper;

/**
 * The launcher screen: the install page when no keyboard is installed, the keyboard itself once
 * the theme is applied, else the splash.
 */
public class SplashActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String target = KeyboardPackageHelper.getTargetPackage(this);
        Fragment fragment;
        // A missing keyboard wins over the applied source.
        if (!ThemeInstallChecker.isInstalled(this, target)) {
            fragment = new SplashInstallFragment();
        } else if ("applied".equals(getIntent().getStringExtra("source"))) {
            // The theme page sends the user here once applied: open the keyboard, not the theme
            // page again.
            Intent launch = getPackageManager().getLaunchIntentForPackage(target);
            if (launch != null) {
                // Without a launch intent the activity still finishes and shows nothing.
                startActivity(launch);
            }
            finish();
            return;
        } else {
            fragment = SplashFragment.newInstance();
        }
        // After recreation the fragment manager restores the old fragment, and the new one is
        // dropped. Adding it would stack a second fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}

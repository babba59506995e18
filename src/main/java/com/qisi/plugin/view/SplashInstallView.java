/*
 * Binds the install page's child views after inflation and lets the page fill them: logo and
 * screenshot from a resource or a URL, description, button text and click listener. showContent
 * and its two aliases make the content container visible. prepareAnimations builds one
 * GravitySensorController from the current theme's keyboard items. pause and resume stop and
 * restart that controller and do nothing until it exists.
 */
package com.qisi.plugin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.gravity.GravitySensorController;
import app.gravity.GravityView;
import app.theme.manager.ThemeManager;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.keyboard.KeyboardLayout;
import com.qisi.plugin.keyboard.KeyboardManager;
import com.qisi.plugin.manager.App;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The install and activate page: logo, keyboard preview with the gravity items over it,
 * description and install button. The content stays hidden until one of the show methods runs.
 */
public class SplashInstallView extends FrameLayout {

    private static final String TAG = "SplashInstallView";

    private View content;
    private ImageView logoView;
    private ImageView screenshotView;
    private GravityView gravityView;
    private TextView descriptionView;
    private TextView installButton;
    private GravitySensorController sensorController;

    public SplashInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation ends, so the lookups run here; setters called earlier
        // would find null fields.
        content = findViewById(R.id.ll_content);
        logoView = findViewById(R.id.iv_logo);
        screenshotView = findViewById(R.id.iv_screenshot);
        gravityView = findViewById(R.id.gravity_view);
        descriptionView = findViewById(R.id.tv_description);
        installButton = findViewById(R.id.btn_install);
    }

    public void setLogo(int resId) {
        logoView.setImageResource(resId);
    }

    public void setLogo(String url) {
        loadImage(logoView, url);
    }

    public void setKeyboardScreenshotRes(int resId) {
        screenshotView.setImageResource(resId);
    }

    public void setKeyboardScreenshotImageUrl(String url) {
        loadImage(screenshotView, url);
    }

    /** Reads the image off the main thread and sets it on the main thread. */
    private void loadImage(final ImageView view, final String url) {
        // A null or empty URL leaves the current image as it is.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // One new thread per image, because network reads are not allowed on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream returns null for data it cannot decode, and the posted call
                    // then clears the image.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Views may only be touched on the main thread, so the bitmap is handed back
                    // through App's handler.
                    App.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    // On a failed read the error is logged and the previous image stays.
                    Log.w(TAG, "image not loaded: " + url, e);
                }
            }
        }).start();
    }

    public void setInstallDescription(CharSequence text) {
        descriptionView.setText(text);
    }

    public void refreshDescription() {
        // Shows the description only when it has text; call this after changing the text.
        descriptionView.setVisibility(TextUtils.isEmpty(descriptionView.getText()) ? GONE : VISIBLE);
    }

    public void setCta(int resId) {
        installButton.setText(resId);
    }

    public void setOnInstallListener(OnClickListener listener) {
        installButton.setOnClickListener(listener);
    }

    public void showContent() {
        content.setVisibility(VISIBLE);
    }

    public void showInstallContent() {
        // Same as showContent.
        showContent();
    }

    public void showKeyboardScreenshot() {
        // Same as showContent.
        showContent();
    }

    /** A push promotes another app: its own colours, and no gravity preview. */
    public void applyPushStyle() {
        setBackgroundColor(Color.parseColor("#E8F4FD"));
        installButton.setBackgroundColor(Color.parseColor("#1E88E5"));
        installButton.setTextColor(Color.WHITE);
        // Hides only the gravity preview; the screenshot stays in place.
        gravityView.setVisibility(GONE);
    }

    /** Puts the theme's keyboard items into the preview, once. */
    public void prepareAnimations() {
        // Returns early if a controller exists, so a second call never attaches another controller
        // to the same view.
        if (sensorController != null) {
            return;
        }
        Context context = getContext();
        // The id is the target keyboard package; KeyboardManager returns the same info for any id.
        String themeId = ThemeManager.getInstance().getCurrentTheme(context).getId();
        KeyboardManager.KeyboardInfo info = KeyboardManager.getInstance(context).getKeyboardInfo(themeId);
        sensorController = new GravitySensorController();
        sensorController.attach(context, new KeyboardLayout(context, info), gravityView);
    }

    public void pause() {
        // Delegates to pauseAnimations, which does nothing before prepareAnimations.
        pauseAnimations();
    }

    public void pauseAnimations() {
        if (sensorController != null) {
            sensorController.stop();
        }
    }

    public void resume() {
        // Delegates to finishResume, which restarts the controller only if one exists.
        finishResume();
    }

    public void finishResume() {
        // Before prepareAnimations there is no controller, so resuming does nothing.
        if (sensorController != null) {
            sensorController.start();
        }
    }
}

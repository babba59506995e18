/*
 * Fills the install splash view with a cross-promotion push message instead of keyboard content,
 * and sends taps to SmartCrossLauncher. onCreate needs a view, a context and push content. It sets
 * the icon, screenshot URL and text, uses one listener for both the page and the button, and logs
 * a show event. Each tap opens the push target and logs a click event with the push ID.
 */
package app.splash.push;

import app.common.stats.EventTracker;
import app.common.mvp.view.lifecycle.ViewLifecycle;
import app.plugin.event.EventBundle;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.view.SplashInstallView;
import com.smartcross.app.SmartCrossLauncher;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

public class SplashPushPresenter implements ViewLifecycle {

    private Context                       context;
    private SplashInstallView             installView;
    private PushMsgContentSmartCrossList pushContent;
    /**
     * Fixed at construction. When true, clicks use a fixed referrer instead of the one in the push
     * content.
     */
    private final boolean                keyboardNotInstalled;

    public SplashPushPresenter(Context context, SplashInstallView installView, PushMsgContentSmartCrossList pushContent,
            boolean keyboardNotInstalled) {
        this.context = context;
        this.installView = installView;
        this.pushContent = pushContent;
        this.keyboardNotInstalled = keyboardNotInstalled;
    }

    /**
     * Reached only from the click listener, which onCreate installs after checking that
     * pushContent is non-null.
     */
    private void reportPushClick() {
        EventBundle.Params params = new EventBundle.Params();
        params.put("push_id", String.valueOf(pushContent.getSmart_cross_id()));
        params.put("app", String.valueOf(pushContent.getTitle()));
        params.put("scenario", "keyboard_install");
        EventTracker.logTechEvent(context,"push", "click", "tech", params);
    }

    private void reportPushShow() {
        EventBundle.Params params = new EventBundle.Params();
        params.put("scenario", "keyboard_install");
        // With no push content, the show event still carries the scenario, just without a push ID.
        if (pushContent != null) {
            params.put("push_id", String.valueOf(pushContent.getSmart_cross_id()));
        }
        EventTracker.logTechEvent(context,"push", "show", "tech", params);
    }

    @Override
    public void onCreate() {
        // Any missing input leaves the view untouched, with no listeners set and no show event
        // logged.
        if (installView == null || context == null || pushContent == null) {
            return;
        }

        // use push content to set layout resources
        installView.setLogo(pushContent.getIcon());
        installView.setKeyboardScreenshotImageUrl(pushContent.getImpression_screenshot_url());
        installView.setInstallDescription(context.getText(R.string.splash_install_theme_description_push));
        installView.setCta(R.string.splash_install_theme);
        installView.applyPushStyle();
        installView.showContent();

        View.OnClickListener pushClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With keyboardNotInstalled false and an empty referrer in the push, the result is
                // "CrossPush". When it is true, the referrer is always keyboard_not_install_push.
                String referrer = keyboardNotInstalled ? "keyboard_not_install_push" : pushContent.getReferrer();
                if (TextUtils.isEmpty(referrer)) {
                    referrer = "CrossPush";
                }

                // The push target is opened before the click is logged.
                SmartCrossLauncher.open(context, pushContent,referrer);
                reportPushClick();
            }
        };
        installView.setOnClickListener(pushClickListener);
        installView.setOnInstallListener(pushClickListener);
        reportPushShow();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {
        installView.pause();
    }

    @Override
    public void onResume() {
        installView.resume();
    }
}

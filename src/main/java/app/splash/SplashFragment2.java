/*
 * Shows the theme install or activation screen in one of two modes. When the activity's intent
 * carries the push open type, a push presenter drives the view; otherwise the screen offers an
 * activate button that checks the installed input method's version before applying. onResume
 * finishes a pending apply or handles an ad id or the privacy dialog. It also reports where the
 * user came from and picks the logo for the current theme. An update banner appears when the
 * installed input method is older than the theme needs.
 */
package app.splash;

import app.ads.loader.AdRequester;
import app.ads.loader.ThemeApplyAdCache;
import app.apply.ThemeApplier;
import app.privacy.PrivacyDialogHelper;
import app.model.ThemeInfo;
import app.splash.push.SplashPushPresenter;
import app.stats.UpdateTracker;
import app.common.stats.EventTracker;
import common.util.ImeUtils;
import app.common.util.InstallTracker;
import common.util.NameFormatter;
import app.theme.manager.ThemeManager;
import app.theme.manager.config.ids.ThemeIds;
import app.plugin.event.EventBundle;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.activity.SplashActivity;
import com.qisi.plugin.keyboard.KeyboardManager;
import com.qisi.plugin.keyboard.KeyboardManager.KeyboardInfo;
import com.qisi.plugin.manager.App;
import com.qisi.plugin.manager.AdSettings;
import com.qisi.plugin.manager.GsonHolder;
import com.qisi.plugin.manager.ThemeApplierProvider;
import com.qisi.plugin.service.ActiveNotificationService;
import com.qisi.plugin.themestore.activity.TabThemeActivity;
import com.qisi.plugin.view.SplashInstallView;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

public class SplashFragment2 extends Fragment {

    /**
     * Root view of the inflated layout; many later steps use it directly.
     */
    private SplashInstallView installView;

    private static final String EXTRA_OPEN_TYPE = "openType";
    /**
     * While true and the source is not yet reported, reportHomepageShow defers its event.
     */
    private boolean showAlert = false;
    /**
     * Stays true until the first homepage report; while true, the source is read again from the
     * intent.
     */
    private boolean sourceCheckPending = true;
    private String source = null;
    private Animator animator;

    /**
     * Non-null only in push mode; lifecycle calls are then sent to it instead of the install view.
     */
    private SplashPushPresenter presenter;

    /**
     * Created at most once; null means no banner is on screen.
     */
    private View bannerView;

    private ThemeApplier themeApplier;
    /**
     * Result code of the last apply; onResume compares it with 0x90 to decide whether to finish
     * the apply.
     */
    private int installState;

    /**
     * Used only outside push mode.
     */
    private void setupInstallView() {
        installView.setKeyboardScreenshotRes(R.drawable.keyboard_preview_screenshot);
        installView.showKeyboardScreenshot();

        installView.setInstallDescription("");
        installView.refreshDescription();
        installView.setCta(R.string.activate_theme);
        installView.setOnInstallListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before Lollipop, the version check and dialog are skipped and the theme is
                // applied at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    applyTheme();
                    return;
                }

                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                final String themeId = ThemeManager.getInstance().getCurrentTheme(activity).getId();
                final KeyboardInfo info = KeyboardManager.getInstance(activity.getApplicationContext()).getKeyboardInfo(themeId);
                int version = ImeUtils.getVersionCode(activity.getApplicationContext(), themeId);
                // The dialog offers an update from the store page or applying anyway; each button
                // logs its choice and dismisses the dialog.
                if (isLowVersion(info, version)) {
                    final Dialog dialog = new Dialog(activity, R.style.MyDialog);
                    View view = View.inflate(activity, R.layout.dialog_guide_update_ime, null);

                    TextView contentTV = view.findViewById(R.id.contentTV);
                    String pluginName;
                    // Type 1 and type 2 have their own names; any other type uses the parallax
                    // name.
                    if (info.getType() == 1) {
                        pluginName = getString(R.string.gravity_keyboard);
                    } else if (info.getType() == 2) {
                        pluginName = getString(R.string.led_keyboard);
                    } else {
                        pluginName = getString(R.string.parallax_3d_keyboard);
                    }
                    String imeName = NameFormatter.format(ImeUtils.getAppLabel(activity, themeId));
                    // The plugin name fills both the first and third format arguments.
                    contentTV.setText(getString(R.string.keyboard_low_version_warning, pluginName, imeName, pluginName));

                    View.OnClickListener clickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.updateBtn:
                                    UpdateTracker.logClick("update", "popup", themeId);
                                    dialog.dismiss();
                                    InstallTracker.openStorePage(themeId, activity);
                                    break;
                                case R.id.applyAnywayBtn:
                                    UpdateTracker.logIgnore("update", themeId);
                                    dialog.dismiss();
                                    applyTheme();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };

                    view.findViewById(R.id.updateBtn).setOnClickListener(clickListener);
                    view.findViewById(R.id.applyAnywayBtn).setOnClickListener(clickListener);

                    dialog.setContentView(view);
                    dialog.show();

                    UpdateTracker.logShow("update", "popup", themeId);
                } else {
                    applyTheme();
                }
            }
        });
    }

    private boolean isLowVersion(KeyboardInfo info, int version) {
        // Integer division drops the last two digits of the version code. Example: code 1234 gives
        // 12, so a minimum of 13 counts as low.
        return info.getMinVersion() > version / 100;
    }

    private void applyTheme() {
        // The source is set before applying, so later reports record "applied".
        source = "applied";
        themeApplier = ThemeApplierProvider.get();
        // A cached ad is consumed and passed to the applier; the returned state is kept so
        // onResume can finish the apply on return.
        installState = themeApplier.apply(getActivity(), ThemeApplyAdCache.getInstance().consumeAd());

        ActiveNotificationService.updateState(true);
        // Preloads again because the cached ad was just used.
        ThemeApplyAdCache.getInstance().preloadAll();

        EventTracker.logEvent(App.getContext(), "active_click", "item_button");
    }

    /**
     * Logs the homepage-show event once the source is known. While the first report is pending and
     * an alert is up, it does nothing. On the first run the intent's source is used, with "icon"
     * as the fallback. No event is logged in push mode, but the pending flag is cleared in both
     * cases.
     */
    private void reportHomepageShow() {
        if (sourceCheckPending && showAlert) {
            return;
        }

        if (sourceCheckPending && getActivity() != null) {
            source = getActivity().getIntent().getStringExtra("source");
        }

        if (TextUtils.isEmpty(source)) {
            source = "icon";
        }

        EventBundle.Params params = new EventBundle.Params();
        params.put("source", source);
        if (presenter == null) {
            EventTracker.logEvent(App.getContext(), "themeapk_homepage", "show", params);
        }

        sourceCheckPending = false;
    }

    private void scheduleRatingDialog() {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        installView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task may run after the fragment is detached; it then does nothing.
                if (!isAdded()) {
                    return;
                }

                // The banner check runs only after the privacy dialog flow completes.
                PrivacyDialogHelper.showPrivacyDialogWithCallback(activity, new PrivacyDialogHelper.Callback() {
                    @Override
                    public void onComplete() {
                        showUpdateBanner();
                    }
                });
            }
        }, 200);
    }

    /**
     * Adds the update banner when the input method is too old and removes it once it is not. Push
     * mode and versions before Lollipop show no banner.
     */
    private void showUpdateBanner() {
        if (presenter != null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Context context = getActivity();
        if (context == null) {
            return;
        }

        Context appContext = context.getApplicationContext();
        final String themeId = ThemeManager.getInstance().getCurrentTheme(appContext).getId();
        final KeyboardInfo info = KeyboardManager.getInstance(appContext).getKeyboardInfo(themeId);
        int version = ImeUtils.getVersionCode(appContext, themeId);
        if (isLowVersion(info, version)) {
            // An existing banner is left as it is, so it is neither added nor logged twice.
            if (bannerView == null) {
                bannerView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.banner_update_ime_guide, installView, false);

                TextView contentTV = bannerView.findViewById(R.id.contentTV);
                String pluginName;
                if (info.getType() == 1) {
                    pluginName = getString(R.string.gravity_keyboard);
                } else if (info.getType() == 2) {
                    pluginName = getString(R.string.led_keyboard);
                } else {
                    pluginName = getString(R.string.parallax_3d_keyboard);
                }
                String imeName = NameFormatter.format(ImeUtils.getAppLabel(context, themeId));
                contentTV.setText(getString(R.string.update_content, imeName,  pluginName));

                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateTracker.logClick("update", "banner", themeId);
                        InstallTracker.openStorePage(themeId, getActivity());
                    }
                });
                installView.addView(bannerView);

                // The banner is hidden until its first layout because its height is needed for the
                // starting offset.
                bannerView.setVisibility(View.INVISIBLE);
                bannerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starting one banner height above its place and animating to 0 slides it
                        // down into view.
                        bannerView.setTranslationY(-bannerView.getHeight());
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.animate().translationY(0).start();
                    }
                });

                UpdateTracker.logShow("update", "banner", themeId);
            }
        } else {
            // Removing the banner and clearing the field lets a later check add a new one.
            if (bannerView != null) {
                installView.removeView(bannerView);
                bannerView = null;
            }
        }
    }

    public void setShowAlert(boolean showAlert) {
        this.showAlert = showAlert;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout root must be a SplashInstallView, or this cast fails.
        View view = inflater.inflate(R.layout.splash_install_view, container, false);
        installView = (SplashInstallView) view;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animator != null) {
            animator = null;
        }
        // In push mode the presenter is told to release what it holds.
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animator != null) {
            animator.cancel();
        }
        // Only one of the presenter or the install view pauses its animations, matching the mode.
        if (presenter != null) {
            presenter.onPause();
        } else {
            installView.pauseAnimations();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // For a current theme of type 1, the splash activity is started with clear-top and
        // new-task flags, this activity is finished, and the rest of the resume is skipped.
        if (ThemeManager.getInstance().getCurrentTheme(activity.getApplicationContext()).getType() == 1) {
            source = "applied";

            // Theme is already applied: restart from the splash screen.
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.putExtra("source", "applied");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            activity.finish();
            return;
        }

        boolean fromPush = false;
        // A source on the tab activity's current theme overrides the intent's source.
        if (activity instanceof TabThemeActivity) {
            TabThemeActivity tabThemeActivity = (TabThemeActivity) activity;
            ThemeInfo theme = tabThemeActivity.getCurrentTheme();
            if (theme != null && !TextUtils.isEmpty(theme.getSource())) {
                source = theme.getSource();
            }

            fromPush = tabThemeActivity.isFromPush();
        }

        // Coming back after an apply that returned 0x90 finishes it; moving the state to 0x92
        // keeps it from finishing twice, and the ad and report steps are skipped.
        if ((themeApplier != null) && (installState == 0x90)) {
            themeApplier.finishApply();
            installState = 0x92;
            source = "applied";
        } else {
            // An ad id in the intent is used only when no alert is up and ad settings are ready.
            // The ad state is marked as shown, showAlert takes the result of trying to show the
            // ad, and another ad is loaded for the apply slot.
            if (!showAlert && AdSettings.getInstance().isReady()
                    && activity.getIntent() != null
                    && activity.getIntent().hasExtra("ad_id")) {
                String adId = activity.getIntent().getStringExtra("ad_id");
                if (!TextUtils.isEmpty(adId)) {
                    AdSettings.state = AdSettings.AdState.SHOWED;
                    showAlert = AdRequester.getInstance().tryShow(adId);
                    AdRequester.getInstance().loadAd(App.getContext(), "apply", adId, null);
                }
            } else {
                // With no ad to show, the alert flag is cleared and the privacy dialog is
                // scheduled.
                showAlert = false;
                scheduleRatingDialog();
            }

            // Screens opened from a push are not reported as homepage shows.
            if (!fromPush) {
                reportHomepageShow();
            }
        }

        if (presenter != null) {
            presenter.onResume();
        } else {
            // Outside push mode, animations are prepared and the logo is chosen from the current
            // theme id; ids not listed keep the default logo.
            installView.prepareAnimations();

            // Theme ID
            String themeId = ThemeManager.getInstance().getCurrentTheme(activity).getId();
            int logoId = R.drawable.ic_logo_pro;
            if (ThemeIds.PRIMARY_THEME_ID.equals(themeId) || ThemeIds.PRIMARY_THEME_ID_2.equals(themeId)) {
                logoId = R.drawable.ic_logo_kika_without_word;
            } else if (ThemeIds.SECONDARY_THEME_ID.equals(themeId)) {
                logoId = R.drawable.ic_logo_ikey;
            }
            installView.setLogo(logoId);
        }

        // Runs in both modes after their own resume work.
        installView.finishResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentActivity activity = getActivity();
        final Intent intent = activity.getIntent();
        // The open-type extra selects push mode. The data extra is parsed from JSON for the
        // presenter, and showAlert defaults to true when the extra is missing.
        if ("SmartCross".equals(intent.getStringExtra(EXTRA_OPEN_TYPE))) {
            showAlert = intent.getBooleanExtra("showAlert", true);
            String data = intent.getStringExtra("data");
            PushMsgContentSmartCrossList pushMsgContentSmartCrossList = GsonHolder.getInstance()
                    .getGson()
                    .fromJson(data, PushMsgContentSmartCrossList.class);
            presenter = new SplashPushPresenter(getActivity(), installView, pushMsgContentSmartCrossList, false);
            presenter.onCreate();
        } else {
            setupInstallView();
        }

        // The intent's source replaces any earlier value, with "icon" as the fallback.
        source = intent.getStringExtra("source");
        if (TextUtils.isEmpty(source)) {
            source = "icon";
        }

        // A SecurityException from starting the service is printed so the view can still be set
        // up.
        try {
            ActiveNotificationService.ensureRunning();
        } catch (SecurityException e) {
            // Starting the service may throw a SecurityException
            e.printStackTrace();
        }
    }
}

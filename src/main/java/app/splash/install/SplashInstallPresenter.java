/*
 * Presenter for the splash screen that asks the user to install the target keyboard package,
 * driven through SplashInstallView's lifecycle callbacks. onCreate sets a default logo and text,
 * starts an asynchronous download-list fetch whose reply may replace them according to the target
 * package, and wires both click targets to tracking events. onResume counts page views and each
 * click counts install taps. Both counters live in shared preferences, so every click event
 * carries the running totals. onDestroy starts KeyboardInstallNotificationService if the package
 * is still not installed.
 */
package app.splash.install;

import app.common.stats.EventTracker;
import app.common.mvp.view.lifecycle.ViewLifecycle;
import app.common.util.InstallTracker;
import app.common.util.ThemeInstallChecker;
import app.common.util.PreferenceUtils;
import app.theme.manager.ThemeManager;
import app.theme.manager.config.ids.ThemeIds;
import app.plugin.event.EventBundle;
import app.plugin.main.CConfig;
import app.plugin.main.api.ApiClient;
import app.plugin.main.request.base.ApiRequest;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.kikatech.theme.core.config.model.DownloadList;
import com.qisi.plugin.manager.App;
import com.qisi.plugin.manager.KeyboardPackageHelper;
import com.qisi.plugin.request.model.ResultData;
import com.qisi.plugin.service.KeyboardInstallNotificationService;
import com.qisi.plugin.view.SplashInstallView;

import retrofit2.Response;

public class SplashInstallPresenter implements ViewLifecycle {
    private SplashInstallView installView;
    private Context           context;
    /**
     * Resolved in the constructor and again after downloads are applied, then checked in
     * onDestroy.
     */
    private String            targetPackage;
    private boolean resumed;

    public SplashInstallPresenter(SplashInstallView installView, Context context) {
        this.installView = installView;
        this.context = context;
        targetPackage = KeyboardPackageHelper.getTargetPackage(context);
    }

    /**
     * If the result, its data or its list is missing, the method returns without touching the
     * view, leaving the defaults set in onCreate.
     */
    private void loadThemeDownloads(){
        ApiClient.fetchDownloadList(new ApiRequest.ApiCallback<ResultData<DownloadList>>() {

            @Override
            public void onResponse(Response<ResultData<DownloadList>> response, ResultData<DownloadList> downloadResult) {
                if (downloadResult == null) {
                    return;
                }

                if (downloadResult.getData() == null) {
                    return;
                }

                if (downloadResult.getData().downloadList == null) {
                    return;
                }

                ThemeManager.getInstance().applyDownloads(context, downloadResult.getData().downloadList);

                // Re-read after the downloads are applied, so the logo and text below follow the
                // current target rather than the one resolved at construction.
                targetPackage = KeyboardPackageHelper.getTargetPackage(context);

                String text = context.getString(R.string.splash_install_theme_description_theme);
                int logoImageRes;
                // Both primary IDs share one branch, getting the same logo and the same word
                // swapped into the description.
                if (ThemeIds.PRIMARY_THEME_ID.equals(targetPackage) || ThemeIds.PRIMARY_THEME_ID_2.equals(targetPackage)) {
                    // primary brand package
                    logoImageRes = R.drawable.ic_logo_kika_without_word;
                    // "Emoji " (with its trailing space) becomes the keyboard's name; text
                    // without it is shown unchanged.
                    text = text.replace("Emoji ", "Nova ");
                    installView.setInstallDescription(text);
                } else if (ThemeIds.SECONDARY_THEME_ID.equals(targetPackage)) {
                    // secondary brand package
                    logoImageRes = R.drawable.ic_logo_ikey;
                    text = text.replace("Emoji ", "Orbit ");
                    installView.setInstallDescription(text);
                } else {
                    // other package
                    logoImageRes = R.drawable.ic_logo_pro;
                    // Any other package shows the resource text unchanged.
                    installView.setInstallDescription(text);
                }
                installView.setLogo(logoImageRes);
            }
        });
    }

    private EventBundle.Params createInstallStats() {
        // Called on every tap. It reports the install page, reads the resume count and bumps the
        // stored click count. With install_page_count 3 and a stored click count of 1, the params
        // carry "3" and "2", and 2 is saved. apply updates memory at once and writes to disk
        // later.
        InstallTracker.reportInstallPage(targetPackage,context);

        EventBundle.Params params = new EventBundle.Params();
        SharedPreferences pre = PreferenceUtils.getSharedPreferences(App.getContext());
        int pageCount = pre.getInt("install_page_count", 0);
        int clickCount = pre.getInt("install_page_click_install_count", 0);
        clickCount += 1;
        params.put("splash_install_resume_count", "" + pageCount);
        params.put("splash_install_click_count", "" + clickCount);
        pre.edit().putInt("install_page_click_install_count", clickCount).apply();

        return params;
    }

    @Override
    public void onCreate() {
        loadThemeDownloads();

        // Non-primary builds get their logo and text immediately. If the download reply arrives
        // later, loadThemeDownloads overwrites them.
        if (!CConfig.isPrimaryBuild) {
            installView.setLogo(R.drawable.ic_logo_ikey);
            installView.setInstallDescription(context.getString(R.string.splash_install_theme_description_theme_ikey));
        }
        installView.setKeyboardScreenshotRes(R.drawable.keyboard_preview_screenshot);
        // The page and the install button both log splash_install_click with the same counters,
        // told apart only by page_click versus button_click. Each tap increments the click
        // counter.
        installView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBundle.Params params = createInstallStats();
                EventTracker.logEvent(context,"splash_install_click","page_click",params);
            }
        });
        installView.setOnInstallListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBundle.Params params = createInstallStats();
                EventTracker.logEvent(context,"splash_install_click","button_click",params);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The service is started only when the target package is still not installed as the screen
        // goes away.
        if (!ThemeInstallChecker.isInstalled(context,targetPackage)) {
            KeyboardInstallNotificationService.start();
        }
    }

    @Override
    public void onPause() {
        installView.pause();
    }

    @Override
    public void onResume() {
        installView.resume();
        // The increment is posted, so it runs later rather than inside onResume. This is why the
        // context and preferences are checked for null there.
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (App.getContext() != null) {
                    SharedPreferences pre = PreferenceUtils.getSharedPreferences(App.getContext());
                    if (pre != null) {
                        int pageCount = pre.getInt("install_page_count", 0);
                        // The pre-increment stores the new value, so 0 becomes 1 on the first
                        // resume. commit writes synchronously before returning.
                        pre.edit().putInt("install_page_count", ++pageCount).commit();
                    }
                }
            }
        });
        resumed = true;
    }
}

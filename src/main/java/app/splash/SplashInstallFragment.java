/*
 * Chooses a presenter for the splash install view and forwards fragment lifecycle calls to it.
 * createController picks SplashPushPresenter when the activity intent carries a "data" extra that
 * Gson parses into a PushMsgContentSmartCrossList, and SplashInstallPresenter otherwise. The view
 * is inflated before the controller is made, because both presenters take it. onViewCreated,
 * onPause, onResume and onDestroy then pass through to the chosen presenter.
 */
package app.splash;

import app.common.mvp.view.lifecycle.ViewLifecycle;
import app.splash.install.SplashInstallPresenter;
import app.splash.push.SplashPushPresenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.manager.GsonHolder;
import com.qisi.plugin.view.SplashInstallView;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

public class SplashInstallFragment extends Fragment {

    private SplashInstallView installView;
    private ViewLifecycle contentController;

    private ViewLifecycle createController() {
        Activity activity = getActivity();
        if (activity == null) {
            // With no activity, the fragment falls back to the install presenter.
            return new SplashInstallPresenter(installView, getActivity());
        } else {
            Intent intent = activity.getIntent();
            String content = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(content)) {
                PushMsgContentSmartCrossList list = GsonHolder.getInstance().getGson().fromJson(
                        content, PushMsgContentSmartCrossList.class);

                // A null parse result, for example from blank JSON, also falls back to the install
                // presenter.
                if (list != null) {
                    // The "data" extra is blanked and the intent set back, so a later
                    // createController on this activity finds it empty and builds the install
                    // presenter instead of showing the push again.
                    intent.putExtra("data", "");
                    activity.setIntent(intent);
                    return new SplashPushPresenter(activity.getApplicationContext(), installView, list, true);
                } else {
                    return new SplashInstallPresenter(installView, activity.getApplicationContext());
                }
            } else {
                return new SplashInstallPresenter(installView, activity.getApplicationContext());
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        installView = (SplashInstallView) inflater.inflate(R.layout.splash_install_view, container, false);
        contentController = createController();
        // Only the install presenter case shows the install content at creation.
        if (contentController instanceof SplashInstallPresenter) {
            installView.showInstallContent();
        }
        return installView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (contentController != null) {
            contentController.onCreate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (contentController != null) {
            contentController.onPause();
        }
        // The view is paused after the presenter here, and onResume resumes it after the presenter
        // too.
        installView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (contentController != null) {
            contentController.onResume();
        }

        installView.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contentController != null) {
            contentController.onDestroy();
        }
    }
}

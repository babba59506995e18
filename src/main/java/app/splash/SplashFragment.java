/*
 * Shows a splash screen with a spinning, frame-cycling loading image and a percentage bar while
 * ads load, then opens TabThemeActivity. When online, onViewCreated registers for local ad
 * broadcasts, starts SplashAdLoader and preloads apply ads; when offline it only shows a toast.
 * Both cases then post three Handler runnables: frame, progress and timeout jump. The first ad
 * result or the timeout opens the theme page. A system-dialog close broadcast sets closed and
 * finishes the activity, so nothing opens afterwards.
 */
package app.splash;

import app.plugin.sdk.common.net.NetworkUtils;
import app.base.util.ViewUtil;
import app.ads.loader.SplashAdLoader;
import app.ads.loader.ThemeApplyAdCache;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ikeyboard.theme.sms.pink.doodle.R;
import com.qisi.plugin.manager.AdManager;
import com.qisi.plugin.themestore.activity.TabThemeActivity;

import java.util.Random;

public class SplashFragment extends Fragment {


    private SplashAdLoader splashLoader;
    /**
     * A random percentage in 20..54 at which the status text first changes. It is static, so it is
     * drawn once per process and shared by every instance.
     */
    private static final int progressCheckpointA = new Random().nextInt(35) + 20;
    /**
     * The second change point, in 55..79, is always above progressCheckpointA, so the two texts
     * appear in order.
     */
    private static final int progressCheckpointB = new Random().nextInt(25) + 55;

    /**
     * Checked by openThemeActivity, so a timer or ad result that fires after system dialogs were
     * closed doesn't start the theme page.
     */
    private boolean closed;
    private String adId;

    private class AdResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();

            switch (intentAction) {
                case "ad_loaded":
                    // Timers stop before navigating, so the timeout runnable can't open the theme
                    // page a second time.
                    cancelTimers();
                    jumpToTheme();
                    break;
                case "ad_failed_to_load":
                    // Failures are ignored here; the timeout runnable still opens the theme page.
                    break;

                default:
            }
        }
    }



    private LocalBroadcastManager broadcastManager;
    private ImageView logoView;
    private ImageView loadingView;
    private TextView statusText;
    private ProgressBar progressBar;
    private TextView progressText;
    private ValueAnimator rotateAnimator;

    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // intent可能会为null，检查一下
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                closed = true;
                getActivity().finish();
            }
        }
    };

    // Opens the theme page once the splash timeout has passed
    protected Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            // Only this timeout path sets the skip_splash extra; the ad paths call jumpToTheme
            // with false.
            openThemeActivity(true);
        }
    };

    /**
     * Milliseconds between progress steps: 70 online and 30 offline. 100 steps then take 7000 or
     * 3000 ms, so the bar reaches 100% as the matching timeoutMs expires.
     */
    private int progressIntervalMs;
    private int timeoutMs;
    private int frameIndex = 0;
    private int[] loadingFrames = new int[]{
            R.drawable.loading1,
            R.drawable.loading2,
            R.drawable.loading3,
            R.drawable.loading4,
            R.drawable.loading5
    };
    private int progress = 0;

    private Handler handler = new Handler();
    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {

            nextFrame();
        }
    };

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            advanceProgress();
        }
    };

    private void openThemeActivity(boolean skipSplash) {
        if (!closed) {
            // The close receiver is dropped before launching, since this activity finishes right
            // after.
            unregisterCloseReceiver();
            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, TabThemeActivity.class);
                Intent src = activity.getIntent();
                // The push payload is forwarded only when all three extras are present, and
                // openType is replaced with "SmartCross" rather than copied.
                if (src.hasExtra("data")
                        && src.hasExtra("openType")
                        && src.hasExtra("showAlert")) {
                    intent.putExtra("data", src.getStringExtra("data"));
                    intent.putExtra("openType", "SmartCross");
                    intent.putExtra("showAlert", src.getBooleanExtra("showAlert", true));
                }
                if (skipSplash) {
                    intent.putExtra("skip_splash", true);
                }
                // adId is set only by the SplashAdLoader listener, so the broadcast and timeout
                // paths omit this extra.
                if (!TextUtils.isEmpty(adId)) {
                    intent.putExtra("ad_id", adId);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                activity.finish();
            }
        }
    }

    private void startRotation() {
        rotateAnimator = ObjectAnimator.ofFloat(loadingView, "rotationY", 0f, 360f)
                .setDuration(1200);
        // Turns the loading image around its vertical axis every 1200 ms until cancelTimers
        // cancels it.
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.start();
    }

    private void preloadAds() {
        ThemeApplyAdCache.getInstance().preloadAll();
    }

    private void scheduleFrame() {
        // Removing before posting keeps at most one pending copy of each runnable, so repeated
        // scheduling doesn't stack callbacks.
        handler.removeCallbacks(frameRunnable);
        handler.postDelayed(frameRunnable, 600L);
    }

    private void scheduleJump() {
        handler.removeCallbacks(jumpRunnable);
        handler.postDelayed(jumpRunnable, timeoutMs);
    }

    private void scheduleProgress() {
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, progressIntervalMs);
    }

    private AdResultReceiver adResultReceiver;

    private void registerAdReceiver() {
        // unregisterAdReceiver nulls the field, so a fresh receiver is built if registration
        // happens again.
        if (adResultReceiver == null) {
            adResultReceiver = new AdResultReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("ad_loaded");
        filter.addAction("ad_failed_to_load");

        broadcastManager.registerReceiver(adResultReceiver, filter);
    }

    private void registerCloseReceiver() {
        // After unregisterCloseReceiver the field is null, so this instance never registers the
        // close receiver again.
        if (closeDialogReceiver != null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            getActivity().registerReceiver(closeDialogReceiver, filter);
        }
    }

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        ViewUtil.loadBackground(this, R.drawable.splash_bg, rootView);

        logoView = rootView.findViewById(R.id.iv_keyboard_logo);
        loadingView = rootView.findViewById(R.id.iv_loading);
        statusText = rootView.findViewById(R.id.tv_status);
        progressBar = rootView.findViewById(R.id.pb_loading);
        progressText = rootView.findViewById(R.id.tv_progress);

        setLogo();
        startRotation();
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        return rootView;
    }

    private void setLogo() {
        logoView.setImageResource(R.drawable.ic_icon);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerCloseReceiver();
        if (NetworkUtils.isNetworkAvailable(getActivity())) {

            progressIntervalMs = 70;
            timeoutMs = 7000;

            registerAdReceiver();
            // When AdManager already reports a splash ad ready, the fragment jumps at once; the
            // return keeps the three timers from being posted.
            if (isAdReady()) {
                cancelTimers();
                unregisterAdReceiver();
                jumpToTheme();
                return;
            } else {
                loadSplashAd();
                preloadAds();
            }
        } else {

            // Offline uses a shorter timeout and a faster bar, and no ad loading or ad receiver is
            // set up.
            progressIntervalMs = 30;
            timeoutMs = 3000;
            Toast.makeText(getActivity(), R.string.out_of_network, Toast.LENGTH_SHORT).show();
        }

        scheduleFrame();
        scheduleProgress();
        scheduleJump();
    }



    protected void jumpToTheme() {
        openThemeActivity(false);
    }

    protected boolean isAdReady() {
        return AdManager.getInstance().isSplashAdReady();
    }

    protected void loadSplashAd() {
        splashLoader = new SplashAdLoader("splash");
        splashLoader.setListener(new SplashAdLoader.LoadListener() {
            @Override
            public void onLoaded(String adId) {
                // The state is recorded in AdManager before leaving; the ad unit id itself is kept
                // in this fragment's adId.
                AdManager.splashAdState = AdManager.LoadState.LOADED;
                cancelTimers();
                unregisterAdReceiver();
                SplashFragment.this.adId = adId;
                jumpToTheme();
            }
            @Override
            public void onAllFailed() {
                // No navigation happens here; the timeout jump still fires at timeoutMs.
                AdManager.splashAdState = AdManager.LoadState.FAILED;
            }
        });
        splashLoader.startLoading();
    }

    protected void cancelTimers() {
        handler.removeCallbacks(frameRunnable);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(jumpRunnable);
        // After this the three runnables are null, so stopping the timers can't be undone in this
        // fragment.
        frameRunnable = null;
        progressRunnable = null;
        jumpRunnable = null;

        rotateAnimator.cancel();
        loadingView.clearAnimation();
    }

    private void nextFrame() {
        // Cycles through indexes 0..4. Starting from 0, the first tick shows loading2, and index 4
        // wraps as (4 + 1) % 5 = 0.
        frameIndex = (frameIndex + 1) % loadingFrames.length;
        loadingView.setImageResource(loadingFrames[frameIndex]);
        scheduleFrame();
    }

    private void advanceProgress() {
        // Stops rescheduling at 100, so the progress runnable goes idle even if the jump hasn't
        // fired yet.
        if (progress >= 100) {
            return;
        }
        progress++;
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");

        if (progress == progressCheckpointA) {
            statusText.setText(R.string.check_progress_2);
        } else if (progress == progressCheckpointB) {
            statusText.setText(R.string.check_progress_3);
        }
        scheduleProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterAdReceiver();
        unregisterCloseReceiver();
        cancelTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the listener keeps a late ad result from opening the theme page after the
        // fragment leaves the foreground; the requests themselves keep running.
        if (splashLoader != null) {
            splashLoader.clearListener();
            splashLoader = null;
        }
    }

    protected void unregisterAdReceiver() {
        if (adResultReceiver != null) {
            try {
                // Exceptions are swallowed, and the field is nulled only on success, so a later
                // call can try again.
                broadcastManager.unregisterReceiver(adResultReceiver);
                adResultReceiver = null;
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void unregisterCloseReceiver() {
        if (closeDialogReceiver != null) {
            try {
                getActivity().unregisterReceiver(closeDialogReceiver);
                closeDialogReceiver = null;
            } catch (Exception e) {
                // ignore
            }
        }
    }
}

package app.common.mvp.view.lifecycle;

/**
 * The lifecycle a page hands on to its presenter.
 */
public interface ViewLifecycle {
    /**
     * The methods mirror the page callbacks of the same names.
     */
    void onCreate();

    void onResume();

    void onPause();

    void onDestroy();
}

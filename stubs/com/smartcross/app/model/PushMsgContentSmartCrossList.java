package com.smartcross.app.model;

/**
 * Replacement for the cross-promotion SDK's push content: the app a push promotes, read from the
 * push's JSON.
 */
public class PushMsgContentSmartCrossList {
    private int smart_cross_id;
    private String title;
    private String icon;
    private String impression_screenshot_url;
    private String referrer;
    private String pkg_name;

    public int getSmart_cross_id() {
        return smart_cross_id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getImpression_screenshot_url() {
        return impression_screenshot_url;
    }

    public String getReferrer() {
        return referrer;
    }

    public String getPkg_name() {
        return pkg_name;
    }
}

package app.plugin.sdk.common.privacy;

/**
 * The user's answer to the privacy dialog in this process.
 */
public class PrivacyConsent {
    /**
     * Not stored: false again in every new process until set.
     */
    public static boolean agreed;
}

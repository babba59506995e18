package app.plugin.main;

/**
 * Build settings.
 */
public class CConfig {
    /** This build is not the primary keyboard's own theme build. */
    public static final boolean isPrimaryBuild = false;
    /** The config server; a run or a test points it at this machine. */
    public static String apiBaseUrl = "https://api.themes.example/";
}

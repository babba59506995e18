package app.theme.manager.config.ids;

/**
 * The keyboard packages this theme works with.
 */
public class ThemeIds {
    /**
     * KeyboardPackageHelper tries these after the download list, in this order.
     */
    public static final String PRIMARY_THEME_ID = "app.keyboard.nova";
    public static final String PRIMARY_THEME_ID_2 = "app.keyboard.nova.lite";
    public static final String SECONDARY_THEME_ID = "app.keyboard.orbit";
}

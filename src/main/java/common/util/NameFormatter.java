package common.util;

/**
 * Formats an app label for display.
 */
public class NameFormatter {

    /**
     * Null gives an empty string; any other label loses its leading and trailing whitespace.
     */
    public static String format(CharSequence label) {
        return label == null ? "" : label.toString().trim();
    }
}

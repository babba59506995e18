package app.ads.loader;

/**
 * Ad positions; the ordinal indexes AdManager's unit ids.
 */
public enum AdPosition {
    /**
     * Appending keeps existing ordinals; reordering changes which unit id each position gets.
     */
    Native_Theme_Apply
}

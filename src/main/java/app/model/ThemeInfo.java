package app.model;

/**
 * A theme as seen by a keyboard: id is the keyboard package, type 1 once applied there.
 */
public class ThemeInfo {
    private final String id;
    private final int type;
    private final String source;

    /**
     * source may be null, as ThemeManager passes it.
     */
    public ThemeInfo(String id, int type, String source) {
        this.id = id;
        this.type = type;
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getSource() {
        return source;
    }
}

// Stand-in for the subtitle list of media3's MediaItem: none.
package lists;

public final class TagHolder {
    public static final TagHolder DEFAULT = new TagHolder();
}

// Stand-in for a player-internal type that FlagTask's unused default branch names.
package util;

public final class LooperHelper {
    public static int level;
}

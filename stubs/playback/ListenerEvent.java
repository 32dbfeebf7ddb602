// Stand-in for a player-internal type that FlagTask's unused default branch names.
package playback;

public final class ListenerEvent {
    public ListenerEvent(int kind, boolean value) {}
}

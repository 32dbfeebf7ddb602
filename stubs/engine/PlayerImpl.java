// Stand-in for a player-internal type that FlagTask's unused default branch names.
package engine;

public final class PlayerImpl {
    public boolean looping;
    public Listeners listeners;

    public static final class Listeners {
        public void sendEvent(int event, Object value) {}
    }
}

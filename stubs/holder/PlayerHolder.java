// Stand-in for a player-internal type that FlagTask's unused default branch names.
package holder;

import engine.PlayerImpl;

public final class PlayerHolder {
    public Player player;

    public static final class Player {
        public PlayerImpl impl;
    }
}

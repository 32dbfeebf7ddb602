// Stand-in for media3's Player.Listener: told when playback fails.
package media;

public interface PlaybackListener {
    void onError(PlaybackError error);
}

// Stand-in for media3's PlaybackParameters: the playback speed.
package media;

public final class SpeedParameters {
    public final float speed;

    public SpeedParameters(float speed) {
        this.speed = speed;
    }
}

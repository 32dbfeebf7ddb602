// Stand-in for media3's LiveConfiguration.
package media;

public final class LiveConfig {
    public LiveConfig(LiveConfigBuilder builder) {}
}

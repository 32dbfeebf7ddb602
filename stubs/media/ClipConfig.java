// Stand-in for media3's ClippingConfiguration.
package media;

public final class ClipConfig {
    public ClipConfig(ClipConfigBuilder builder) {}
}

// Stand-in for media3's DrmConfiguration.
package media;

public final class DrmConfig {
    public DrmConfig(DrmBuilder builder) {}
}

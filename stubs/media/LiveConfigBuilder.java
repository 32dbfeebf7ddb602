// Stand-in for media3's LiveConfiguration.Builder: articles are not live streams.
package media;

public final class LiveConfigBuilder {}

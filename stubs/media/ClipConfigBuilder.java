// Stand-in for media3's ClippingConfiguration.Builder: the whole item, unclipped.
package media;

public final class ClipConfigBuilder {}

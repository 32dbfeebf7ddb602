// Stand-in for media3's MediaMetadata.
package media;

public final class ItemMetadata {
    public ItemMetadata(MetadataBuilder builder) {}
}

// Stand-in for media3's MediaItem: what the player plays, under the id the page knows it by.
package media;

public final class MediaItemInfo {
    public final String mediaId;
    final ClipConfig clip;
    final LocalSource local;
    final LiveConfig live;
    final ItemMetadata metadata;
    final RequestInfo request;

    public MediaItemInfo(String mediaId, ClipConfig clip, LocalSource local, LiveConfig live, ItemMetadata metadata, RequestInfo request) {
        this.mediaId = mediaId;
        this.clip = clip;
        this.local = local;
        this.live = live;
        this.metadata = metadata;
        this.request = request;
    }

    public android.net.Uri uri() {
        return local == null ? null : local.uri;
    }

    public MediaItemInfoBuilder toBuilder() {
        return new MediaItemInfoBuilder(this);
    }
}

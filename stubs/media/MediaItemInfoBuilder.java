// Stand-in for media3's MediaItem.Builder: a copy of an item in which the URI can be changed.
package media;

import android.net.Uri;

public final class MediaItemInfoBuilder {
    private final MediaItemInfo item;
    public Uri uri;

    MediaItemInfoBuilder(MediaItemInfo item) {
        this.item = item;
        this.uri = item.uri();
    }

    public MediaItemInfo build() {
        LocalSource l = item.local;
        LocalSource local = uri == null ? null : l == null ? new LocalSource(uri, null, null, null, null, null, null, 0L)
                : new LocalSource(uri, l.mimeType, l.drm, l.ads, l.streamKeys, l.cacheKey, l.subtitles, l.imageDurationMs);
        return new MediaItemInfo(item.mediaId, item.clip, local, item.live, item.metadata, item.request);
    }
}

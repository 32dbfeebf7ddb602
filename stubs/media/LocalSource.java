// Stand-in for media3's MediaItem.LocalConfiguration: the URI to play and the settings that go with it.
package media;

import android.net.Uri;

import java.util.List;

import com.google.common.collect.ImmutableList;

public final class LocalSource {
    final Uri uri;
    final String mimeType;
    final DrmConfig drm;
    final Object ads;
    final List streamKeys;
    final String cacheKey;
    final ImmutableList subtitles;
    final long imageDurationMs;

    /**
     * These fields are package-private and no tag is kept; media3's LocalConfiguration has public
     * fields and also holds a tag.
     */
    public LocalSource(Uri uri, String mimeType, DrmConfig drm, Object ads, List streamKeys, String cacheKey, ImmutableList subtitles, long imageDurationMs) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.drm = drm;
        this.ads = ads;
        this.streamKeys = streamKeys;
        this.cacheKey = cacheKey;
        this.subtitles = subtitles;
        this.imageDurationMs = imageDurationMs;
    }
}

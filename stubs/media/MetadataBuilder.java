// Stand-in for media3's MediaMetadata.Builder: what a player may show of an item.
package media;

import android.net.Uri;

public final class MetadataBuilder {
    public CharSequence title;
    public CharSequence artist;
    public Uri artworkUri;
}

// Stand-in for media3's DrmConfiguration.Builder: no DRM unless a scheme is set.
package media;

import android.net.Uri;

import java.util.UUID;

public final class DrmBuilder {
    public UUID scheme;
    public Uri licenseUri;
}

// Stand-in for media3's MediaItem.RequestMetadata: none is sent.
package media;

public final class RequestInfo {
    public static final RequestInfo DEFAULT = new RequestInfo();
}

// Stand-in for media3's PlaybackException: why the player stopped, with the error's name.
package media;

public final class PlaybackError extends Exception {
    private final String errorCodeName;

    public PlaybackError(String errorCodeName, String message) {
        super(message);
        this.errorCodeName = errorCodeName;
    }

    public String getErrorCodeName() {
        return errorCodeName;
    }
}

// Stand-in for media3's MediaSessionService: a bound service whose binder hands controllers its session.
package androidx.media3.session;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public abstract class MediaSessionService extends Service {
    public abstract MediaSession onGetSession();

    @Override
    public IBinder onBind(Intent intent) {
        return new SessionBinder();
    }

    final class SessionBinder extends Binder {
        MediaSession session() {
            return onGetSession();
        }
    }
}

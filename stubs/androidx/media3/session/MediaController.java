// Stand-in for media3's MediaController: binds to the session service named by a token and
// controls the session's player through PlayerController.
package androidx.media3.session;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

import playback.PlayerController;
import playback.PlayerState;

public final class MediaController extends PlayerController {
    private final Context context;
    private final ServiceConnection connection;

    MediaController(Context context, ServiceConnection connection, PlayerState player) {
        super(player);
        this.context = context;
        this.connection = connection;
    }

    public void release() {
        context.unbindService(connection);
    }

    public static final class Builder {
        private final Context context;
        private final SessionToken token;

        public Builder(Context context, SessionToken token) {
            this.context = context;
            this.token = token;
        }

        public ListenableFuture<MediaController> buildAsync() {
            SettableFuture<MediaController> future = SettableFuture.create();
            context.bindService(new Intent().setComponent(token.service), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    PlayerState player = ((MediaSessionService.SessionBinder) binder).session().player;
                    future.set(new MediaController(context, this, player));
                }

                // Disconnection is ignored here; media3's MediaController reports it through its
                // Listener's onDisconnected.
                @Override
                public void onServiceDisconnected(ComponentName name) {}
            }, Context.BIND_AUTO_CREATE);
            return future;
        }
    }
}

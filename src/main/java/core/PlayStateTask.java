/*
 * Keeps the notification in step with playback; JsBridge.playState posts it to the activity
 * handler. If PlayService.instance exists, it re-posts notification 1 and updates the service's
 * foreground state directly. Otherwise it starts the service with title and playing extras, using
 * a foreground start from API 26.
 */
package core;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import app.peldator.english.MainActivity;
import app.peldator.english.PlayService;

public final class PlayStateTask implements Runnable {
    public final boolean playing;
    public final MainActivity activity;
    public final String title;

    public PlayStateTask(boolean playing, MainActivity activity, String title) {
        this.playing = playing;
        this.activity = activity;
        this.title = title;
    }

    @Override public final void run() {
        // 開始播放時（Android 13 以上）首次請求通知權限
        if (playing && Build.VERSION.SDK_INT >= 33 && !activity.notificationPermissionRequested && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            activity.notificationPermissionRequested = true;
            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 2);
        }
        PlayService service = PlayService.instance;
        if (service != null) {
            service.getSystemService(NotificationManager.class).notify(1, service.buildNotification(playing, title));
            service.updateState(playing);
        } else {
            Intent intent = new Intent(activity, PlayService.class).putExtra("title", title).putExtra("playing", playing);
            if (Build.VERSION.SDK_INT >= 26) {
                ServiceStarter.startForegroundCompat(activity, intent);
            } else {
                activity.startService(intent);
            }
        }
    }
}

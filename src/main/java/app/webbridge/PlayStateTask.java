/*
 * Mirrors the page's playing state and title in PlayService on the main thread. If a service
 * instance is running, its notification and state are updated in place. Otherwise the service is
 * started with the title and the playing flag as extras. On API 33 and up, the first start of
 * playback without POST_NOTIFICATIONS also asks for that permission with request code 2.
 */
package app.webbridge;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import app.peldator.english.MainActivity;
import app.peldator.english.PlayService;

import core.ServiceStarter;

import runtime.Checks;

public final class PlayStateTask implements Runnable {
    public final boolean playing;
    public final MainActivity activity;
    public final String title;

    public PlayStateTask(boolean playing, MainActivity activity, String title) {
        this.playing = playing;
        this.activity = activity;
        this.title = title;
    }

    @Override
    public final void run() {
        // on Android 13+, ask once for the notification permission when playback starts
        if (playing && Build.VERSION.SDK_INT >= 33 && !activity.notificationPermissionRequested && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            // The flag is set before the request, so later calls
            // never ask again.
            activity.notificationPermissionRequested = true;
            activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 2);
        }
        // These checks run after the permission step, so a request can already have been made when
        // they fail.
        Checks.checkNotNull(activity, "ctx");
        Checks.checkNotNull(title, "title");
        PlayService running = PlayService.instance;
        if (running != null) {
            // Posting with the same id 1 replaces the service's current notification instead of
            // adding another.
            running.getSystemService(NotificationManager.class).notify(1, running.buildNotification(playing, title));
            running.updateState(playing);
        } else {
            // The extras carry the title and playing flag to the newly started service.
            Intent intent = new Intent(activity, PlayService.class).putExtra("title", title).putExtra("playing", playing);
            Checks.checkNotNullExpressionValue(intent, "putExtra(...)");
            // From API 26 the start goes through ServiceStarter.startForegroundCompat; older
            // versions use plain startService.
            if (Build.VERSION.SDK_INT >= 26) {
                ServiceStarter.startForegroundCompat(activity, intent);
            } else {
                activity.startService(intent);
            }
        }
    }
}

/*
 * Calls startForegroundService, which exists only from API 26, so callers such as PlayStateTask
 * check the version first.
 */
package core;

import android.content.Context;
import android.content.Intent;

public abstract class ServiceStarter {
    public static void startForegroundCompat(Context ctx, Intent intent) {
        ctx.startForegroundService(intent);
    }
}

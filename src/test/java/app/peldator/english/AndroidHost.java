/*
 * The Android host's part, for the tests and the start: it runs the web stand-in, creates
 * MainActivity and the services as Android would, plays each media source for as long as its bytes
 * last at 64 kbps, has its speech engine ready, and answers yes where Android would ask the user
 * for a permission.
 */
package app.peldator.english;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import app.webbridge.WebAppBridge;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import web.WebStandIn;

public final class AndroidHost {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebAppBridge app;
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Service controllers by class name: a service started again is the same instance, and a
     * stopped one is removed and destroyed.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    /**
     * The request already answered, so each request is granted once even while it stays the last
     * one.
     */
    private ShadowActivity.PermissionsRequest answered;

    public AndroidHost() throws Exception {
        this(true);
    }

    /** Without start, the activity is only created: its controller is not connected yet. */
    public AndroidHost(boolean start) throws Exception {
        try {
            WebStandIn.start("stubs/web");
        } catch (BindException alreadyRunning) {
            // one stand-in serves every test of this JVM
        }
        // The recorded scripts are static, so they are cleared here, or ran and lastScript would
        // see an earlier test's page.
        PageScripts.scripts.clear();
        // DataSource keeps its source string in a private field, read by reflection to measure
        // each media source.
        Field name = DataSource.class.getDeclaredField("dataSource");
        name.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs(get(name, source)), 0));
        ServiceController<PlayerService> player = Robolectric.buildService(PlayerService.class).create();
        services.put(PlayerService.class.getName(), player);
        // Binding PlayerService resolves to the service's own binder, so MainActivity's controller
        // reaches a real session.
        shadowOf(application).setComponentNameAndServiceForBindService(
            new ComponentName(application, PlayerService.class), player.get().onBind(new Intent()));
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        app = (WebAppBridge) shadowOf(activity.webView).getJavascriptInterface("App");
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS); // the host's speech engine is ready
        if (start) start();
    }

    public void start() {
        // The lifecycle up to a visible activity, then idle runs what these steps posted.
        controller.start().postCreate(null).resume().visible();
        idle();
    }

    private static String get(Field field, Object of) {
        try {
            return (String) field.get(of);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * At 64 kbps a millisecond is 8 bytes, so 16000 bytes last 2000 ms; a path or file URI is
     * measured on disk, anything else by a HEAD request.
     */
    private static int durationMs(String source) {
        try {
            if (source.startsWith("file:") || source.startsWith("/")) return (int) (new File(source.replaceFirst("^file://", "")).length() / 8);
            HttpURLConnection head = (HttpURLConnection) new URL(source).openConnection();
            head.setRequestMethod("HEAD");
            // An unknown length (-1) becomes 0, and any failure below gives 0 too.
            return (int) (Math.max(head.getContentLengthLong(), 0) / 8);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Runs what is due on the main thread, and the host's part in what it started. */
    public void idle() {
        // Running posted work can start services or ask for permissions, and a host step can post
        // more work, so both alternate until a step finds nothing.
        do shadowOf(Looper.getMainLooper()).idle(); while (hostStep());
    }

    /** Lets ms of the app's time pass. */
    public void passTime(long ms) throws InterruptedException {
        // Time advances in slices of at most 100 ms, e.g. 250 ms as 100, 100 and 50, idling after
        // each and sleeping briefly so worker threads can run.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
            idle();
            Thread.sleep(5);
        }
    }

    /** Runs the main thread until the condition holds, for 20 s at most. */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and gives up without failing after 20 s, then idles once more.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) idle();
        idle();
    }

    /** The last worker answer that the page received through onResult. */
    public JSONObject lastResult() throws JSONException {
        String s = lastScript("window.onResult && onResult(");
        // The JSON sits between the call's opening parenthesis, at index 27, and the final ')';
        // with no answer yet, s is null and this throws.
        return new JSONObject(s.substring(s.indexOf('(', 20) + 1, s.length() - 1));
    }

    public JSONObject state() throws JSONException {
        return new JSONObject(app.state());
    }

    /** The activity leaves, as when the app is closed. */
    public void finish() {
        // Pausing, stopping and destroying in order, then idling, runs the teardown the activity
        // posts.
        controller.pause().stop().destroy();
        idle();
    }

    public boolean ran(String script) {
        // Matches anywhere inside any script, so a fragment such as togglePlay() is enough.
        return PageScripts.scripts.stream().anyMatch(s -> s.contains(script));
    }

    public String lastScript(String prefix) {
        String last = null;
        // The latest match wins; null when no script starts with the prefix.
        for (String s : PageScripts.scripts) if (s.startsWith(prefix)) last = s;
        return last;
    }

    /**
     * Handles at most one event per call, in order: a started service, a stopped service, then an
     * unanswered permission request; true means something was done.
     */
    private boolean hostStep() {
        ShadowApplication shadow = shadowOf(application);
        Intent started = shadow.getNextStartedService();
        if (started != null) {
            ServiceController<?> service = services.get(started.getComponent().getClassName());
            if (service == null) {
                // A service seen for the first time is built for this intent and kept.
                service = serviceOf(started).create();
                services.put(started.getComponent().getClassName(), service);
            }
            service.withIntent(started).startCommand(0, 1);
            return true;
        }
        Intent stopped = shadow.getNextStoppedService();
        if (stopped != null) {
            ServiceController<?> service = services.remove(stopped.getComponent().getClassName());
            if (service != null) service.destroy();
            return true;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            // Grants every permission asked for and answers as the system's permission dialog
            // would, keeping the request code.
            shadow.grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", granted);
            shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<?> serviceOf(Intent intent) {
        try {
            return Robolectric.buildService((Class<android.app.Service>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the bridge as the page does, with words for its arguments; a worker job is waited for. */
    public Object call(String name, String... args) throws Exception {
        // Takes the first public method with this name and argument count.
        for (Method m : WebAppBridge.class.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = m.getParameterTypes()[i];
                // Each word is parsed for an int, long, float or boolean parameter; any other
                // parameter gets the word itself.
                values[i] = type == int.class ? Integer.valueOf(args[i]) : type == long.class ? Long.valueOf(args[i])
                    : type == float.class ? Float.valueOf(args[i]) : type == boolean.class ? Boolean.valueOf(args[i]) : args[i];
            }
            Object result = m.invoke(app, values);
            // A method that starts a worker returns its thread, which is waited for up to 30 s
            // before idling.
            if (result instanceof Thread) ((Thread) result).join(30000);
            idle();
            return result;
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }
}

package app.peldator.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;

import org.junit.After;
import org.junit.Test;

import p0.AppUtils;

/** The update check and install, against the update server of the web stand-in. */
public class UpdateTest extends HostTest {
    /**
     * AppUtils.INSTANCE is one shared object, so a download URL set by a doUpdate test would
     * otherwise carry into the next test.
     */
    @After
    public void forgetTheUpdate() {
        AppUtils.INSTANCE.setDownloadUrl(null);
    }

    @Test
    public void answersTheManifestsVersionName() throws Exception {
        assertEquals("1.0", host.app.version());
    }

    @Test
    public void findsTheNewVersion() throws Exception {
        host.call("checkUpdate", "1");
        assertEquals("1.1", host.lastResult().getString("value"));
    }

    @Test
    public void anUpdateIsNeededOnlyForANewerVersionCode() {
        assertTrue(AppUtils.INSTANCE.isUpdateNeeded(host.activity, 2, "1.1"));
        assertFalse(AppUtils.INSTANCE.isUpdateNeeded(host.activity, 1, "1.0"));
    }

    @Test
    public void downloadsWithProgressAndHandsTheUpdateToTheInstaller() throws Exception {
        host.call("doUpdate", "1");
        assertTrue(host.lastResult().getBoolean("value"));
        // The first onUpd script must differ from the last one, so at least one progress report
        // reached the page before the final 100.
        assertFalse(host.lastScript("window.onUpd && onUpd(").equals(PageScripts.scripts.stream().filter(s -> s.startsWith("window.onUpd")).findFirst().get()));
        assertEquals("window.onUpd && onUpd(100)", host.lastScript("window.onUpd"));
        PackageInstaller installer = host.activity.getPackageManager().getPackageInstaller();
        assertEquals(1, installer.getAllSessions().size());
        assertEquals("https://updates.example/English.apk", AppUtils.INSTANCE.getDownloadUrl());
    }

    @Test
    public void bringsTheAppBackWhenItIsLeftDuringAnUpdate() throws Exception {
        host.call("doUpdate", "1");
        // Pausing and stopping the activity sends the app to the background mid-update; after
        // three seconds of the app's time it must have started MainActivity again.
        host.controller.pause().stop();
        host.passTime(3000);
        Intent started = shadowOf(host.activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}

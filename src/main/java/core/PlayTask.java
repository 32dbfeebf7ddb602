/*
 * Loads one audio episode into the activity's player. JsBridge.play posts it to the activity
 * handler, so run executes there rather than on the JavaScript bridge thread. run stops
 * PlayService and prefers a non-empty cached file from OfflineStore over the stream URL. It
 * records that choice and the stream URL on the activity, builds the item from the page URL, media
 * URI and title/img metadata, and hands it to the player with startPosition. PlaybackErrorHandler
 * later reads the saved streamUrl and playingOffline flag to retry from the network.
 */
package core;

import android.content.Intent;
import android.net.Uri;

import app.peldator.english.MainActivity;
import app.peldator.english.PlayService;

import j.A_2;
import j.B_2;
import j.C_2;
import j.D_2;
import j.H_2;
import j.J_2;
import j.K_2;
import j.z_2;

import java.io.File;
import java.util.Collections;
import java.util.List;

import n0.y_2;

import u0.c0_2;

public final class PlayTask implements Runnable {
    public final MainActivity activity;
    public final String url, audio, title, img;
    public final long startPosition;

    public PlayTask(MainActivity activity, String url, String audio, String title, String img, long startPosition) {
        this.activity = activity;
        this.url = url;
        this.audio = audio;
        this.title = title;
        this.img = img;
        this.startPosition = startPosition;
    }

    @Override public final void run() {
        MainActivity activity = this.activity;
        y_2 exo = activity.player;
        // With no player created yet, the request is dropped and the service is not stopped
        // either.
        if (exo == null) return;
        PlayService service = PlayService.instance;
        activity.stopService(new Intent(activity, PlayService.class));
        J0.c_2 offline = OfflineStore.shared;
        String url = this.url;
        File cached = OfflineStore.audioFile(activity, url);
        String audio = this.audio;
        // This is saved even when a cached file is played, so a failing offline file can still
        // fall back to this URL.
        activity.streamUrl = audio;
        // 有快取優先；0 bytes 的壞檔退回串流
        activity.playingOffline = cached.exists() && cached.length() > 0;
        Uri media = activity.playingOffline ? Uri.fromFile(cached) : Uri.parse(audio);
        activity.rangeStart = 0;
        activity.rangeEnd = 0;
        j.v_2 clipping = new j.v_2();
        j.y_2 drm = new j.y_2();
        List streamKeys = Collections.emptyList();
        c0_2 subtitles = c0_2.k;
        A_2 live = new A_2();
        D_2 request = D_2.d;
        J_2 meta = new J_2();
        meta.a = title;
        meta.b = "英語學習";
        // img must be non-null; an empty string leaves m_3 null.
        meta.m_3 = img.length() > 0 ? Uri.parse(img) : null;
        K_2 metadata = new K_2(meta);
        m.b_2.g(drm.b == null || drm.a != null);
        C_2 local = media != null ? new C_2(media, null, drm.a != null ? new z_2(drm) : null, null, streamKeys, null, subtitles, -9223372036854775807L) : null;
        // The page url, not the audio URI, is H_2's first argument; the media URI travels only
        // inside local.
        exo.o(new H_2(url, new j.x_2(clipping), local, new B_2(live), metadata, request), startPosition);
        exo.b();
        exo.e();
    }
}

/*
 * Starts an article's audio on the main thread. It stops PlayService and plays the ArticleStore
 * offline file when it exists and is non-empty, or else the stream URL. It clears the loop bounds
 * and builds a media item with the title, a fixed artist label and optional artwork. The item is
 * then set at positionMs, prepared and played. streamUrl and playingOffline stay on the activity
 * for RetryPlaybackListener.
 */
package app.webbridge;

import android.content.Intent;
import android.net.Uri;

import app.peldator.english.MainActivity;
import app.peldator.english.PlayService;

import media.ClipConfig;
import media.ClipConfigBuilder;
import media.DrmBuilder;
import media.DrmConfig;
import media.ItemMetadata;
import media.LiveConfig;
import media.LiveConfigBuilder;
import media.LocalSource;
import media.MediaItemInfo;
import media.MetadataBuilder;
import media.RequestInfo;

import java.io.File;
import java.util.Collections;
import java.util.List;

import playback.PlayerController;

import com.google.common.collect.ImmutableList;

import com.google.common.base.Preconditions;

public final class PlayTask implements Runnable {
    public final MainActivity activity;
    public final String url;
    public final String audioUrl;
    public final String title;
    public final String imageUrl;
    public final long positionMs;

    public PlayTask(MainActivity activity, String url, String audioUrl, String title, String imageUrl, long positionMs) {
        this.activity = activity;
        this.url = url;
        this.audioUrl = audioUrl;
        this.title = title;
        this.imageUrl = imageUrl;
        this.positionMs = positionMs;
    }

    @Override
    public final void run() {
        PlayerController controller = activity.session;
        // Without a session the task does nothing, so the service is not stopped either.
        if (controller == null) return;
        // Stopping the service first clears any notification state left from the previous item
        // before the new one plays.
        activity.stopService(new Intent(activity, PlayService.class));
        // prefer the offline copy when a non-empty one exists
        File audio = ArticleStore.audioFile(activity, url);
        // The stream URL is kept so that RetryPlaybackListener can fall back to it.
        activity.streamUrl = audioUrl;
        // A zero-length file counts as missing. For example, a 0-byte offline copy leaves offline
        // false and the audioUrl is parsed instead.
        boolean offline = audio.exists() && audio.length() > 0L;
        // playingOffline is true only when the offline file is used, and RetryPlaybackListener
        // retries only in that case.
        activity.playingOffline = offline;
        Uri source = offline ? Uri.fromFile(audio) : Uri.parse(audioUrl);
        // Loop bounds from the previous item are reset to 0 for the new one.
        activity.loopStart = 0L;
        activity.loopEnd = 0L;
        ClipConfigBuilder clipBuilder = new ClipConfigBuilder();
        DrmBuilder drmBuilder = new DrmBuilder();
        List streamKeys = Collections.emptyList();
        ImmutableList tags = ImmutableList.of();
        LiveConfigBuilder liveBuilder = new LiveConfigBuilder();
        RequestInfo requestInfo = RequestInfo.DEFAULT;
        MetadataBuilder metadataBuilder = new MetadataBuilder();
        metadataBuilder.title = title;
        metadataBuilder.artist = "英語學習";
        // An empty imageUrl yields no artwork URI instead of a parsed empty string.
        metadataBuilder.artworkUri = imageUrl.length() > 0 ? Uri.parse(imageUrl) : null;
        ItemMetadata metadata = new ItemMetadata(metadataBuilder);
        // A license URI is accepted only together with a DRM scheme. The DrmConfig below is built
        // only when a scheme is set.
        Preconditions.checkArgument(drmBuilder.licenseUri == null || drmBuilder.scheme != null);
        LocalSource localSource;
        if (source != null) {
            localSource = new LocalSource(source, null, drmBuilder.scheme != null ? new DrmConfig(drmBuilder) : null, null, streamKeys, null, tags, -9223372036854775807L);
        } else {
            localSource = null;
        }
        // The article URL, not the audio source, is the item's first argument. The audio source
        // travels inside localSource.
        MediaItemInfo audioItem = new MediaItemInfo(url, new ClipConfig(clipBuilder), localSource, new LiveConfig(liveBuilder), metadata, requestInfo);
        // positionMs lets the page resume at a chosen point, for example 0 to start from the top.
        controller.setMediaItem(audioItem, positionMs);
        controller.prepare();
        controller.play();
    }
}

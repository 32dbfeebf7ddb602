/* The host's microphone: a started recording writes two seconds' worth of bytes at 64 kbps to its file. */
package app.peldator.english;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class HostRecorder extends ShadowMediaRecorder {
    @Implementation
    @Override
    protected void start() {
        super.start();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(new byte[16000]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

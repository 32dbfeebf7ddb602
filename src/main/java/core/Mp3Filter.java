/*
 * Accepts names ending in lowercase ".mp3" only, so offlineList skips .json sidecars and ".MP3"
 * files.
 */
package core;

import java.io.File;
import java.io.FileFilter;

public final class Mp3Filter implements FileFilter {
    @Override public final boolean accept(File f) { String name = f.getName(); H0.a_2.d(name, "getName(...)"); return name.endsWith(".mp3"); }
}

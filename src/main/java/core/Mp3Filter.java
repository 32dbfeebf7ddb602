/*
 * Accepts names ending in lowercase ".mp3" only, so offlineList skips .json sidecars and ".MP3"
 * files.
 */
package core;

import java.io.File;
import java.io.FileFilter;

import runtime.Checks;

public final class Mp3Filter implements FileFilter {
    @Override public final boolean accept(File f) { String name = f.getName(); Checks.checkNotNullExpressionValue(name, "getName(...)"); return name.endsWith(".mp3"); }
}

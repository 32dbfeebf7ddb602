package files

import java.io.File

/** File helpers for the Java files: a name without its extension, and a file's text. */
object FileUtils {
    @JvmStatic fun baseName(f: File) = f.nameWithoutExtension
    @JvmStatic fun readText(f: File) = f.readText()
}

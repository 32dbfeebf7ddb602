/*
 * Compares b's lastModified against a's, so times 200 and 100 put the 200 file first. Equal times
 * return 0, and Arrays.sort keeps such files in listFiles order.
 */
package core;

import java.io.File;
import java.util.Comparator;

// 依修改時間排序，新檔在前
public final class ModifiedTimeComparator implements Comparator {
    @Override public final int compare(Object a, Object b) { long time = ((File) b).lastModified(), other = ((File) a).lastModified(); return time == other ? 0 : Long.valueOf(time).compareTo(other); }
}

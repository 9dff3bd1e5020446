package com.galvabex.work.util;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folders (where Volley keeps its disk cache).
 */
public class DataCleanManager {

    public static void clearAllCache(Context context) {
        clear(context.getCacheDir());
        clear(context.getExternalCacheDir());
    }

    private static void clear(File dir) {
        // Null for plain files and for missing dirs.
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                clear(file);
                // Children go first, as a directory deletes only when empty; the two roots remain.
                file.delete();
            }
        }
    }
}

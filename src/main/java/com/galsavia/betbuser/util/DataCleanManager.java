/*
 * Recursively empties the app's internal and external cache directories, keeping the directories
 * themselves.
 */
package com.galsavia.betbuser.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache for the Settings screen.
 */
public class DataCleanManager {

    /**
     * Deletes everything inside the app's cache directories (/data/data/<package>/cache and the
     * app's external cache directory, where the image loader keeps its files). The directories
     * themselves stay.
     */
    public static void cleanInternalCache(Context context) {
        deleteContents(context.getCacheDir());
        // getExternalCacheDir returns null when external storage is unavailable; deleteContents
        // then returns early.
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File directory) {
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Emptying a subdirectory first is needed because File.delete fails on a non-empty
                // directory.
                deleteContents(file);
            }
            file.delete();
        }
    }
}

/*
 * Writes a string to a file under the app's files directory as UTF-8, replacing any earlier
 * content, and deletes such files by the same relative path.
 */
package com.telnovel.statInterface.statsdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The upload's log and zip files, named from the templates and kept in the app's files folder.
 */
public class FileUtil {
    public static String logPathTemplate = "tcstat_{$target}.log";
    public static String zipPathTemplate = "tcstat_{$target}.zip";

    public static void deleteFile(Context context, String path) {
        // The boolean from delete is ignored, so a missing file or a failed delete passes without
        // notice.
        new File(context.getFilesDir(), path).delete();
    }

    public static File saveFile(Context context, String content, String path) throws IOException {
        File file = new File(context.getFilesDir(), path);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}

package com.telnovel.statInterface.statsdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /** Writes src as the one entry of a zip at zipPath in the app's files folder. */
    public static File zipFile(Context context, String zipPath, File src) throws IOException {
        File zip = new File(context.getFilesDir(), zipPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(src.getName()));
            out.write(Files.readAllBytes(src.toPath()));
            out.closeEntry();
        }
        return zip;
    }
}

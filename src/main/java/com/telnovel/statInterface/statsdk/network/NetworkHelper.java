/*
 * Sends one log file to the upload URL and reports the outcome as an UploadResult that hands back
 * the caller's time and row ids. Tries are counted in the static uploadCount, so the limit of
 * three applies across calls until that field is reset.
 */
package com.telnovel.statInterface.statsdk.network;

import android.content.Context;

import com.telnovel.statInterface.statsdk.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class NetworkHelper {
    private static final int MAX_TRIES = 3;
    /** Tries of the current upload; the uploader resets it before each upload. */
    public static int uploadCount = 0;

    /**
     * POSTs the file to url (its name in the query "name"), trying up to three times. The caller
     * passes null for headers.
     */
    public static UploadResult uploadFile(Context context, String url, File file, Map<String, String> headers,
                                          Long time, List<Integer> logIds, boolean isTest) {
        String message = null;
        // With uploadCount already at 3, no request is made and a failure with a null message is
        // returned.
        while (uploadCount < MAX_TRIES) {
            uploadCount++;
            try {
                // The name is added with & when the URL already has a query, so "u?a=1" and
                // log.txt give "u?a=1&name=log.txt".
                HttpURLConnection conn = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + "name="
                        + URLEncoder.encode(file.getName(), "UTF-8")).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    // The whole file is read into memory and sent as the body.
                    out.write(Files.readAllBytes(file.toPath()));
                }
                int code = conn.getResponseCode();
                conn.disconnect();
                if (code == HttpURLConnection.HTTP_OK) {
                    return new UploadResult(true, time, logIds, null);
                }
                // Only the last try's message reaches the failed result.
                message = "HTTP " + code;
            } catch (IOException e) {
                message = e.toString();
            }
            Logger.debug("NetworkHelper", "upload try " + uploadCount + ": " + message);
        }
        return new UploadResult(false, time, logIds, message);
    }
}

package com.telnovel.statInterface.statsdk.net;

import android.content.Context;

import com.telnovel.statInterface.statsdk.config.StatConfig;
import com.telnovel.statInterface.statsdk.network.PolicyResult;
import com.telnovel.statInterface.statsdk.storage2.PrefsStore;
import com.telnovel.statInterface.statsdk.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HttpRequester {

    /**
     * GETs the report policy for the app (appKey, else StatConfig.appKey) and keeps it in the prefs
     * StatController and LogUploader read: the strategy, the interval (seconds) and the upload URL
     * (the debug one when debug). Null, with the prefs unchanged, when the request fails.
     * The caller passes null/0 for channel, deviceId, since and sign; they are not sent.
     */
    public static PolicyResult requestPolicy(Context context, String url, String appKey, boolean debug,
                                             String channel, String deviceId, long since, String sign) {
        try {
            String query = "app_id=" + URLEncoder.encode(String.valueOf(appKey != null ? appKey : StatConfig.appKey),
                    StandardCharsets.UTF_8.name()) + "&debug=" + debug;
            HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error("HttpRequester", "policy: HTTP " + conn.getResponseCode());
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            PolicyResult policy = new PolicyResult(json.getInt("strategy_type"), json.getInt("interval_time"),
                    json.getString("s3_online_url"));
            PrefsStore prefs = PrefsStore.getInstance(context);
            prefs.putInt(StatConfig.UPDATE_STRATEGY_TYPE_KEY, policy.strategyType);
            prefs.putInt(StatConfig.UPDATE_INTERVAL_TIME_KEY, policy.intervalTime);
            prefs.putString(debug ? "s3_online_url_dubug" : "s3_online_url", policy.uploadUrl);
            return policy;
        } catch (Exception e) {
            Logger.error("HttpRequester", "policy: " + e);
            return null;
        }
    }
}

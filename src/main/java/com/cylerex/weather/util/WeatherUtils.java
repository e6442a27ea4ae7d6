package com.cylerex.weather.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.cylerex.weather.R;
import com.cylerex.weather.aidl.WeatherInfo;
import com.cylerex.weather.model.CityModel;
import com.cylerex.weather.model.WarnModel;
import com.cylerex.weather.model.WeatherModel;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WeatherUtils {

    // data layer

    public static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean containsChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                return true;
            }
        }
        return false;
    }

    /** Each Chinese character becomes its first reading, lower case without tones; other characters stay. */
    public static String toPinyin(String text) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return sb.toString();
    }

    /** Loads pinyin4j's dictionary now, so the first search does not wait for it. */
    public static void loadPinyinDict(Context context) {
        PinyinHelper.toHanyuPinyinStringArray('\u4e2d');
    }

    public static WeatherInfo buildWeatherInfo(Context context, CityModel city, WeatherModel weather) {
        WeatherInfo info = new WeatherInfo();
        info.setCityName(city.getEnglishName());
        info.setLocalizedCityName(city.getLocalizedName());
        info.setCityKey(city.getKey());
        info.setWeatherText(weather.getWeatherText());
        info.setAidlType(weather.getWeatherIcon());
        return info;
    }

    // display


    // notifications and widget
    private static final String WARN_CHANNEL_ID = "weather_warn";
    private static final int WARN_NOTIFICATION_ID = 2;

    /**
     * Posts the alert as a notification whose tap opens WarnActivity with it ("warnModel"). A
     * newer alert replaces the shown one.
     */
    public static void showWarnNotification(Context context, WarnModel warnModel) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(WARN_CHANNEL_ID,
                    context.getString(R.string.warn_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent();
        intent.setClassName(context, "com.cylerex.weather.ui.WarnActivity");
        intent.putExtra("warnModel", warnModel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Title and text as WarnActivity shows them.
        String title = warnModel.getDescription().getLocalized();
        if (TextUtils.isEmpty(title)) {
            title = warnModel.getDescription().getEnglish();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, WARN_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        if (warnModel.getArea() != null && !warnModel.getArea().isEmpty()) {
            builder.setContentText(warnModel.getArea().get(0).getText());
        }
        manager.notify(WARN_NOTIFICATION_ID, builder.build());
    }


}

/*
 * Stateless helpers for the screens, widget and services: an MD5 hex digest and the device id,
 * Chinese-text detection and pinyin conversion, and the mapping of each Weather kind to a
 * background colour, background image and icon. They also cover small string conversions for
 * temperatures, clock times and weekday names, opening URLs in the browser, and posting the
 * weather-alert notification. The only fields are the alert's channel id and notification id.
 */
package com.cylerex.weather.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.cylerex.weather.R;
import com.cylerex.weather.Weather;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherUtils {

    /**
     * Each digest byte is masked to 0..255 and written as two lower-case hex digits, so the result
     * is always 32 characters long; a byte of -1, for example, becomes "ff".
     */
    public static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected; the checked
            // exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * True at the first char in U+4E00..U+9FA5, the main range of CJK unified ideographs. An empty
     * string gives false, and characters outside that range, Chinese punctuation included, do not
     * count.
     */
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
            // pinyin4j returns null for a non-Chinese char, and a rejected format leaves readings
            // null. Both cases keep the original character, so Latin letters and digits pass
            // through unchanged.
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
        // One lookup of a fixed Chinese character is enough to force the load; its result is
        // discarded.
        PinyinHelper.toHanyuPinyinStringArray('\u4e2d');
    }

    /**
     * The aidl type carries the service's raw icon number, not a Weather kind, so a receiver must
     * map it itself.
     */
    public static WeatherInfo buildWeatherInfo(Context context, CityModel city, WeatherModel weather) {
        WeatherInfo info = new WeatherInfo();
        info.setCityName(city.getEnglishName());
        info.setLocalizedCityName(city.getLocalizedName());
        info.setCityKey(city.getKey());
        info.setWeatherText(weather.getWeatherText());
        info.setAidlType(weather.getWeatherIcon());
        return info;
    }

    /** The container colour shown behind the weather background. */
    public static int getWeatherBackgroundColor(Context context, Weather weather) {
        int id;
        // Each of the seven day kinds has its own colour, DEFAULT shares the sunny one, and every
        // night kind reaches default and one shared night colour.
        switch (weather) {
            case CLOUDY_DAY:
                id = R.color.weather_color_cloudy;
                break;
            case OVERCAST_DAY:
                id = R.color.weather_color_overcast;
                break;
            case RAIN_DAY:
                id = R.color.weather_color_rain;
                break;
            case TSTORMS_DAY:
                id = R.color.weather_color_storms;
                break;
            case SNOW_DAY:
                id = R.color.weather_color_snow;
                break;
            case ICE_DAY:
                id = R.color.weather_color_ice;
                break;
            case FOG_DAY:
                id = R.color.weather_color_fog;
                break;
            case SUNNY_DAY:
            case DEFAULT:
                id = R.color.weather_color_sunny;
                break;
            default:
                id = R.color.weather_color_night;
                break;
        }
        return ContextCompat.getColor(context, id);
    }

    /** The background image of the animated scenes. */
    public static Drawable getWeatherBackground(Context context, Weather weather) {
        int id;
        // Grouped as in getWeatherBackgroundColor: day kinds map one to one, with OVERCAST_DAY
        // taking the dreary image, DEFAULT takes the sunny image, and all night kinds share the
        // night image.
        switch (weather) {
            case CLOUDY_DAY:
                id = R.drawable.weather_background_cloudy;
                break;
            case OVERCAST_DAY:
                id = R.drawable.weather_background_dreary;
                break;
            case RAIN_DAY:
                id = R.drawable.weather_background_rain;
                break;
            case TSTORMS_DAY:
                id = R.drawable.weather_background_storms;
                break;
            case SNOW_DAY:
                id = R.drawable.weather_background_snow;
                break;
            case ICE_DAY:
                id = R.drawable.weather_background_ice;
                break;
            case FOG_DAY:
                id = R.drawable.weather_background_fog;
                break;
            case SUNNY_DAY:
            case DEFAULT:
                id = R.drawable.weather_background_sunny;
                break;
            default:
                id = R.drawable.weather_background_night;
                break;
        }
        return ContextCompat.getDrawable(context, id);
    }

    /** The weather icon of the hourly strip, the daily row and the city list. */
    public static Drawable getWeatherIcon(Context context, Weather weather) {
        int id;
        // Unlike the backgrounds, day and night share one icon for every kind except sunny, whose
        // night form has a clear-night icon; DEFAULT falls through to the default icon.
        switch (weather) {
            case SUNNY_DAY:
                id = R.drawable.weather_icon_sunny;
                break;
            case SUNNY_NIGHT:
                id = R.drawable.weather_icon_clear_night;
                break;
            case CLOUDY_DAY:
            case CLOUDY_NIGHT:
                id = R.drawable.weather_icon_cloudy;
                break;
            case OVERCAST_DAY:
            case OVERCAST_NIGHT:
                id = R.drawable.weather_icon_overcast;
                break;
            case RAIN_DAY:
            case RAIN_NIGHT:
                id = R.drawable.weather_icon_rain;
                break;
            case TSTORMS_DAY:
            case TSTORMS_NIGHT:
                id = R.drawable.weather_icon_storms;
                break;
            case SNOW_DAY:
            case SNOW_NIGHT:
                id = R.drawable.weather_icon_snow;
                break;
            case ICE_DAY:
            case ICE_NIGHT:
                id = R.drawable.weather_icon_ice;
                break;
            case FOG_DAY:
            case FOG_NIGHT:
                id = R.drawable.weather_icon_fog;
                break;
            default:
                id = R.drawable.weather_icon_default;
                break;
        }
        return ContextCompat.getDrawable(context, id);
    }

    /** The icon of the city list; the placeholder art has one size only. */
    public static Drawable getWeatherIconSmall(Context context, Weather weather) {
        return getWeatherIcon(context, weather);
    }

    /** "50" (Fahrenheit) gives "10" (Celsius), rounded; a value that is not a number throws. */
    public static String fahrenheitToCelsius(String fahrenheit) {
        // The sum is done in float and Math.round rounds halves upward; "0" gives -17.78, which
        // rounds to "-18".
        return String.valueOf(Math.round((Float.parseFloat(fahrenheit) - 32) * 5 / 9));
    }

    /** The local clock time "HH:mm" of an ISO date-time such as "2018-07-10T14:00:00+08:00". */
    public static CharSequence extractTime(String isoDateTime) {
        // The five chars after the first 'T' are the local HH:mm, since the offset comes only
        // after the seconds. With no 'T', indexOf gives -1 and the first five chars are returned;
        // input too short for the cut throws StringIndexOutOfBoundsException.
        int t = isoDateTime.indexOf('T');
        return isoDateTime.substring(t + 1, t + 6);
    }

    /** The short weekday name, in the current language, of a "yyyy-MM-dd" date. */
    public static CharSequence getWeekdayName(String date) {
        try {
            // Parsing in Locale.US keeps the digits fixed, while the name follows the default
            // locale. Both formats use the default time zone, so the parsed midnight and the
            // weekday printed from it agree. An unparseable date comes back as given.
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
            return new SimpleDateFormat("EEE", Locale.getDefault()).format(day);
        } catch (ParseException e) {
            return date;
        }
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** Opens a page of the weather service (a MobileLink) in the browser. */
    public static void openPartnerUrl(Context context, String url) {
        openUrl(context, url);
    }

    /** Opens a URL in the browser. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an Activity, such as a service or the application,
        // start the browser. If no app handles the URL, startActivity throws
        // ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The channel id and the fixed notification id are shared by every alert, which is why each
     * new post replaces the one shown.
     */
    private static final String WARN_CHANNEL_ID = "weather_warn";
    private static final int WARN_NOTIFICATION_ID = 2;

    /**
     * Posts the alert as a notification whose tap opens WarnActivity with it ("warnModel"). A
     * newer alert replaces the shown one.
     */
    public static void showWarnNotification(Context context, WarnModel warnModel) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0; creating one that already exists does not fail, so
        // this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(WARN_CHANNEL_ID,
                    context.getString(R.string.warn_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent();
        // The activity is named by a string rather than a class literal, so renaming or moving
        // WarnActivity must be mirrored here.
        intent.setClassName(context, "com.cylerex.weather.ui.WarnActivity");
        intent.putExtra("warnModel", warnModel);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with the newest alert, to match the single notification it opens from.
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
        // Only the first area's text is shown; with a null or empty list the notification carries
        // a title alone.
        if (warnModel.getArea() != null && !warnModel.getArea().isEmpty()) {
            builder.setContentText(warnModel.getArea().get(0).getText());
        }
        // Posting under the same id updates the existing notification in place instead of adding a
        // second one.
        manager.notify(WARN_NOTIFICATION_ID, builder.build());
    }
}

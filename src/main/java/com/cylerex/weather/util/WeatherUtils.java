package com.cylerex.weather.util;

import android.content.Context;
import android.provider.Settings;

import com.cylerex.weather.aidl.WeatherInfo;
import com.cylerex.weather.model.CityModel;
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


}

/*
 * Parcelable that carries one city's weather across the binder: names, weather text, city key, a
 * type int and a status code. The service sets the code to 0 after a successful fetch or when
 * cached data is sent while online, and to 1 when it is offline or a fetch fails. writeToParcel
 * and the Parcel constructor have to use the same field order, four strings and then two ints,
 * which differs from the declaration order.
 */
package com.cylerex.weather.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class WeatherInfo implements Parcelable {
    private String cityName;
    //第二个参数
    private String weatherText;

    private int aidlType;

    private String cityKey;

    private String localizedCityName;

    /**
     * 0 or 1 as set by the service: 0 for online or freshly fetched weather, 1 for cached weather
     * sent while offline or after a failed fetch.
     */
    private int code;

    public WeatherInfo() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one without the other
     * misreads every later field.
     */
    protected WeatherInfo(Parcel in) {
        cityName = in.readString();
        weatherText = in.readString();
        cityKey = in.readString();
        localizedCityName = in.readString();
        aidlType = in.readInt();
        code = in.readInt();
    }

    /**
     * Required by Parcelable; ClientCallbackStub uses it to rebuild the object from an incoming
     * transaction.
     */
    public static final Creator<WeatherInfo> CREATOR = new Creator<WeatherInfo>() {
        @Override
        public WeatherInfo createFromParcel(Parcel in) {
            return new WeatherInfo(in);
        }

        @Override
        public WeatherInfo[] newArray(int size) {
            return new WeatherInfo[size];
        }
    };

    public String getWeatherText() {
        return weatherText;
    }

    public void setAidlType(int aidlType) {
        this.aidlType = aidlType;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setWeatherText(String weatherText) {
        this.weatherText = weatherText;
    }

    public void setLocalizedCityName(String localizedCityName) {
        this.localizedCityName = localizedCityName;
    }

    public void setCityKey(String cityKey) {
        this.cityKey = cityKey;
    }

    @Override
    public int describeContents() {
        // 0 marks that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(cityName);
        parcel.writeString(weatherText);
        parcel.writeString(cityKey);
        parcel.writeString(localizedCityName);
        parcel.writeInt(aidlType);
        parcel.writeInt(code);
    }
}

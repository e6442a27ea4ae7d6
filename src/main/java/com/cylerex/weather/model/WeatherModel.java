/*
 * Holds one observation of current conditions: epoch and local time, icon and text, humidity, UV
 * index with its text, links, a day flag and a local source. Temperature, real-feel, wind and
 * visibility readings are each stored through a TemperatureModel pair. Unlike the other fields,
 * the locale string starts empty rather than null.
 */
package com.cylerex.weather.model;

public class WeatherModel extends BaseModel {

    /**
     * Primitive fields such as this one read zero or false until set, so an unset value cannot be
     * told apart from a real zero.
     */
    private long EpochTime;
    private String LocalObservationDateTime;
    private int WeatherIcon;
    private String WeatherText;
    private int RelativeHumidity;
    private int UVIndex;
    private String UVIndexText;
    private String MobileLink;
    private String Link;
    private boolean IsDayTime;
    private LocalSourceModel LocalSource;
    private TemperatureModel Temperature;
    private TemperatureModel RealFeelTemperature;
    /**
     * Wind wraps only a speed, which is itself a TemperatureModel pair, so a metric wind value is
     * read as getWind().getSpeed().getMetric().getValue(), and any step may be null.
     */
    private WindModel Wind;
    /**
     * Visibility reuses TemperatureModel, so it too is read as an Imperial and a Metric
     * MetricModel, each with its own value and unit.
     */
    private TemperatureModel Visibility;

    /**
     * Starts as an empty string, so getLocale returns non-null on a fresh instance; setLocale
     * accepts null and would undo that.
     */
    private String locale = "";

    public WeatherModel() {
    }

    public long getEpochTime() {
        return EpochTime;
    }

    /**
     * The getter keeps the get prefix on a boolean, matching setIsDayTime.
     */
    public boolean getIsDayTime() {
        return IsDayTime;
    }

    public String getLink() {
        return Link;
    }

    public String getLocalObservationDateTime() {
        return LocalObservationDateTime;
    }

    public LocalSourceModel getLocalSource() {
        return LocalSource;
    }

    public String getLocale() {
        return locale;
    }

    public String getMobileLink() {
        return MobileLink;
    }

    public TemperatureModel getRealFeelTemperature() {
        return RealFeelTemperature;
    }

    public int getRelativeHumidity() {
        return RelativeHumidity;
    }

    public TemperatureModel getTemperature() {
        return Temperature;
    }

    public int getUVIndex() {
        return UVIndex;
    }

    public String getUVIndexText() {
        return UVIndexText;
    }

    public TemperatureModel getVisibility() {
        return Visibility;
    }

    public int getWeatherIcon() {
        return WeatherIcon;
    }

    public String getWeatherText() {
        return WeatherText;
    }

    public WindModel getWind() {
        return Wind;
    }

    public void setEpochTime(long EpochTime) {
        this.EpochTime = EpochTime;
    }

    public void setIsDayTime(boolean IsDayTime) {
        this.IsDayTime = IsDayTime;
    }

    public void setLink(String Link) {
        this.Link = Link;
    }

    public void setLocalObservationDateTime(String LocalObservationDateTime) {
        this.LocalObservationDateTime = LocalObservationDateTime;
    }

    public void setLocalSource(LocalSourceModel LocalSource) {
        this.LocalSource = LocalSource;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setMobileLink(String MobileLink) {
        this.MobileLink = MobileLink;
    }

    public void setRealFeelTemperature(TemperatureModel RealFeelTemperature) {
        this.RealFeelTemperature = RealFeelTemperature;
    }

    public void setRelativeHumidity(int RelativeHumidity) {
        this.RelativeHumidity = RelativeHumidity;
    }

    public void setTemperature(TemperatureModel Temperature) {
        this.Temperature = Temperature;
    }

    public void setUVIndex(int UVIndex) {
        this.UVIndex = UVIndex;
    }

    public void setUVIndexText(String UVIndexText) {
        this.UVIndexText = UVIndexText;
    }

    public void setVisibility(TemperatureModel Visibility) {
        this.Visibility = Visibility;
    }

    public void setWeatherIcon(int WeatherIcon) {
        this.WeatherIcon = WeatherIcon;
    }

    public void setWeatherText(String WeatherText) {
        this.WeatherText = WeatherText;
    }

    public void setWind(WindModel Wind) {
        this.Wind = Wind;
    }

}

/*
 * Holds one hourly forecast entry. It stores the time as a string and as an epoch number, an icon
 * number and phrase, a daylight flag, links, a local source, a temperature, precipitation
 * probability as a string, rain probability as an int, and a SunType tag. The constructor starts
 * the tag at NORMAL, so it is null only if setSunType is given null. clone is public and copies
 * the entry shallowly, so a copy shares its LocalSource and Temperature objects with the original.
 */
package com.cylerex.weather.model;

import com.cylerex.weather.hour24.SunType;

public class Weather24HourModel extends BaseModel implements Cloneable {

    private String DateTime;
    private long EpochDateTime;
    private int WeatherIcon;
    private String IconPhrase;
    private String MobileLink;
    private String Link;
    private boolean IsDaylight;
    private LocalSourceModel LocalSource;
    private MetricModel Temperature;
    /**
     * Two probability fields exist side by side, this string and the int below; each has its own
     * setter, and neither is derived from the other.
     */
    private String PrecipitationProbability;
    private int RainProbability;
    private SunType sunType;

    public Weather24HourModel() {
        sunType = SunType.NORMAL;
    }

    public String getDateTime() {
        return DateTime;
    }

    public long getEpochDateTime() {
        return EpochDateTime;
    }

    public String getIconPhrase() {
        return IconPhrase;
    }

    public boolean getIsDaylight() {
        return IsDaylight;
    }

    public String getLink() {
        return Link;
    }

    public LocalSourceModel getLocalSource() {
        return LocalSource;
    }

    public String getMobileLink() {
        return MobileLink;
    }

    public String getPrecipitationProbability() {
        return PrecipitationProbability;
    }

    public int getRainProbability() {
        return RainProbability;
    }

    public SunType getSunType() {
        return sunType;
    }

    public MetricModel getTemperature() {
        return Temperature;
    }

    public int getWeatherIcon() {
        return WeatherIcon;
    }

    public void setDateTime(String DateTime) {
        this.DateTime = DateTime;
    }

    public void setEpochDateTime(long EpochDateTime) {
        this.EpochDateTime = EpochDateTime;
    }

    public void setIconPhrase(String IconPhrase) {
        this.IconPhrase = IconPhrase;
    }

    public void setIsDaylight(boolean IsDaylight) {
        this.IsDaylight = IsDaylight;
    }

    public void setLink(String Link) {
        this.Link = Link;
    }

    public void setLocalSource(LocalSourceModel LocalSource) {
        this.LocalSource = LocalSource;
    }

    public void setMobileLink(String MobileLink) {
        this.MobileLink = MobileLink;
    }

    public void setPrecipitationProbability(String PrecipitationProbability) {
        this.PrecipitationProbability = PrecipitationProbability;
    }

    public void setRainProbability(int rainProbability) {
        RainProbability = rainProbability;
    }

    public void setSunType(SunType sunType) {
        this.sunType = sunType;
    }

    public void setTemperature(MetricModel Temperature) {
        this.Temperature = Temperature;
    }

    public void setWeatherIcon(int weatherIcon) {
        WeatherIcon = weatherIcon;
    }


    @Override
    public String toString() {
        // LocalSource is left out of the output. Temperature is a MetricModel, which has no
        // toString of its own, so it prints in the default Object form, and the sun type is
        // labelled sunStateFlag.
        return "Weather24HourModel [DateTime=" + DateTime + ", EpochDateTime=" + EpochDateTime
                + ", WeatherIcon=" + WeatherIcon + ", IconPhrase=" + IconPhrase + ", IsDaylight="
                + IsDaylight + ", Temperature=" + Temperature + ", PrecipitationProbability="
                + PrecipitationProbability + ", MobileLink=" + MobileLink + ", Link=" + Link
                + ", RainProbability=" + RainProbability
                + ", sunStateFlag=" + sunType + "]";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields one by one; because the class implements Cloneable,
        // CloneNotSupportedException is not thrown here in practice.
        return super.clone();
    }
}

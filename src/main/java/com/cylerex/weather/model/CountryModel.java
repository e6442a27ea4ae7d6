/*
 * Holds a country's English and localized names next to the ID from BaseModel; the setters store
 * whatever they receive, null included.
 */
package com.cylerex.weather.model;

public class CountryModel extends BaseModel{

    private String EnglishName;
    private String LocalizedName;

    public CountryModel() {
    }

    public String getEnglishName() {
        return EnglishName;
    }

    public String getLocalizedName() {
        return LocalizedName;
    }

    public void setEnglishName(String EnglishName) {
        this.EnglishName = EnglishName;
    }

    public void setLocalizedName(String LocalizedName) {
        this.LocalizedName = LocalizedName;
    }
}

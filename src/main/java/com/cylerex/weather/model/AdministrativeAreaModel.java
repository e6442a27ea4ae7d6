/*
 * Holds the descriptive strings of an administrative area: the country ID it belongs to, plus
 * English and localized names and types. Each value is set and read through a plain accessor pair,
 * and the ID is inherited from BaseModel, so the class is serializable along with that field.
 */
package com.cylerex.weather.model;

public class AdministrativeAreaModel extends BaseModel{

    /**
     * No setter checks its input, so any of these fields may stay null until it is set.
     */
    private String CountryID;
    private String EnglishName;
    private String EnglishType;
    private String LocalizedName;
    private String LocalizedType;

    public AdministrativeAreaModel() {
    }

    public String getCountryID() {
        return CountryID;
    }

    public String getEnglishName() {
        return EnglishName;
    }

    public String getEnglishType() {
        return EnglishType;
    }

    public String getLocalizedName() {
        return LocalizedName;
    }

    public String getLocalizedType() {
        return LocalizedType;
    }

    public void setCountryID(String CountryID) {
        this.CountryID = CountryID;
    }

    public void setEnglishName(String EnglishName) {
        this.EnglishName = EnglishName;
    }

    public void setEnglishType(String EnglishType) {
        this.EnglishType = EnglishType;
    }

    public void setLocalizedName(String LocalizedName) {
        this.LocalizedName = LocalizedName;
    }

    public void setLocalizedType(String LocalizedType) {
        this.LocalizedType = LocalizedType;
    }
}

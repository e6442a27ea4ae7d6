/*
 * Holds the English and localized name of one supplemental admin area; CityModel keeps a list of
 * these, and this class is serializable without an ID from BaseModel.
 */
package com.cylerex.weather.model;

import java.io.Serializable;

public class SupplementalAdminAreasModel implements Serializable {

    private String EnglishName;
    private String LocalizedName;

    public SupplementalAdminAreasModel() {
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

/*
 * Carries a single localized name for an area, plus the ID it inherits from BaseModel.
 */
package com.cylerex.weather.model;

public class AreaModel extends BaseModel{

    private String LocalizedName;

    public AreaModel() {
    }

    public String getLocalizedName() {
        return LocalizedName;
    }

    public void setLocalizedName(String LocalizedName) {
        this.LocalizedName = LocalizedName;
    }
}

/*
 * Describes a city: its key, names and version, its country, its administrative area and a list of
 * supplemental areas, and whether it is the location city. Equality and hashing rest on Key alone,
 * so two instances with the same key count as one city in sets and maps even if their names
 * differ.
 */
package com.cylerex.weather.model;

import java.util.List;

public class CityModel extends BaseModel {

    private String EnglishName;
    private String Key;
    private String LocalizedName;
    private String Version;
    private CountryModel Country;
    private AdministrativeAreaModel AdministrativeArea;
    private List<SupplementalAdminAreasModel> SupplementalAdminAreas;
    /**
     * A public flag with no accessor that starts false; it plays no part in equals or hashCode.
     */
    public boolean isLocationCity = false;

    @Override
    public boolean equals(Object o) {
        // For another CityModel, including a subclass, only the keys are compared. Key must be
        // non-null on this instance or the call throws NullPointerException, while a null key on
        // the other object gives false.
        if (o instanceof CityModel) {
            CityModel cityModel = (CityModel) o;
            return Key.equals(cityModel.Key);
        }
        // Any other object falls back to Object identity, since BaseModel declares no equals.
        return super.equals(o);
    }

    /** Rests on Key, as equals does. */
    @Override
    public int hashCode() {
        return Key == null ? 0 : Key.hashCode();
    }

    public CityModel() {
    }

    public AdministrativeAreaModel getAdministrativeArea() {
        return AdministrativeArea;
    }

    public CountryModel getCountry() {
        return Country;
    }

    public String getEnglishName() {
        return EnglishName;
    }

    public String getKey() {
        return Key;
    }

    public String getLocalizedName() {
        return LocalizedName;
    }

    public List<SupplementalAdminAreasModel> getSupplementalAdminAreas() {
        return SupplementalAdminAreas;
    }

    public String getVersion() {
        return Version;
    }

    public void setAdministrativeArea(AdministrativeAreaModel AdministrativeArea) {
        this.AdministrativeArea = AdministrativeArea;
    }

    public void setCountry(CountryModel Country) {
        this.Country = Country;
    }

    public void setEnglishName(String EnglishName) {
        this.EnglishName = EnglishName;
    }

    public void setKey(String Key) {
        this.Key = Key;
    }

    public void setLocalizedName(String LocalizedName) {
        this.LocalizedName = LocalizedName;
    }

    public void setSupplementalAdminAreas(List<SupplementalAdminAreasModel> SupplementalAdminAreas) {
        this.SupplementalAdminAreas = SupplementalAdminAreas;
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }
}

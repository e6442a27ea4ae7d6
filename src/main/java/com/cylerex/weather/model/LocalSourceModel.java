/*
 * Carries an id, a name and a weather code as plain strings, and is serializable on its own rather
 * than through BaseModel, so it keeps its own Id field.
 */
package com.cylerex.weather.model;

import java.io.Serializable;

public class LocalSourceModel implements Serializable {

    private String Id;
    private String Name;
    private String WeatherCode;

    public LocalSourceModel() {
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getWeatherCode() {
        return WeatherCode;
    }

    public void setId(String Id) {
        this.Id = Id;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setWeatherCode(String WeatherCode) {
        this.WeatherCode = WeatherCode;
    }

    @Override
    public String toString() {
        // Prints the name first, then the weather code and the id; a null field shows as the text
        // null.
        return "[" + "Name = " + Name + ", WeatherCode = " + WeatherCode + ", Id = " + Id + "]";
    }
}

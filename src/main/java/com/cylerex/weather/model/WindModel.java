/*
 * Wraps a wind speed as a TemperatureModel, giving it Imperial and Metric readings; the speed is
 * null until it is set.
 */
package com.cylerex.weather.model;

import java.io.Serializable;

public class WindModel implements Serializable {

    private TemperatureModel Speed;

    public WindModel() {
    }

    public TemperatureModel getSpeed() {
        return Speed;
    }

    public void setSpeed(TemperatureModel Speed) {
        this.Speed = Speed;
    }
}

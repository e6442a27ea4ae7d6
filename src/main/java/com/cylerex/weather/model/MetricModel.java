/*
 * Holds one measured value with its unit and unit type, all as strings, so callers must parse
 * Value before doing any arithmetic on it.
 */
package com.cylerex.weather.model;

import java.io.Serializable;

public class MetricModel implements Serializable {

    private String Unit;
    private String UnitType;
    private String Value;

    public MetricModel() {
    }

    public String getUnit() {
        return Unit;
    }

    public String getUnitType() {
        return UnitType;
    }

    public String getValue() {
        return Value;
    }

    public void setUnit(String Unit) {
        this.Unit = Unit;
    }

    public void setUnitType(String UnitType) {
        this.UnitType = UnitType;
    }

    public void setValue(String Value) {
        this.Value = Value;
    }
}

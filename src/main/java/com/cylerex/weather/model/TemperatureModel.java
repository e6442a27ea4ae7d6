/*
 * Pairs two MetricModel readings, one under Imperial and one under Metric; WeatherModel reuses
 * this pair for real-feel temperature and visibility, and WindModel reuses it for speed.
 */
package com.cylerex.weather.model;

import java.io.Serializable;

public class TemperatureModel implements Serializable {

    private MetricModel Imperial;
    private MetricModel Metric;

    public TemperatureModel() {
    }

    public MetricModel getImperial() {
        return Imperial;
    }

    public MetricModel getMetric() {
        return Metric;
    }

    public void setImperial(MetricModel Imperial) {
        this.Imperial = Imperial;
    }

    public void setMetric(MetricModel Metric) {
        this.Metric = Metric;
    }
}

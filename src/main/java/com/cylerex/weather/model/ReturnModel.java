package com.cylerex.weather.model;

/**
 * The feedback service's answer. An error of 0 means the feedback was accepted.
 */
public class ReturnModel extends BaseModel {

    private int error;
    private String message;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}

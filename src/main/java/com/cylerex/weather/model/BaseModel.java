/*
 * Gives every subclass a serializable String ID, which stays null until setID is called.
 */
package com.cylerex.weather.model;

import java.io.Serializable;

public class BaseModel implements Serializable{
    private String ID;


    public BaseModel() {
    }


    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }


}

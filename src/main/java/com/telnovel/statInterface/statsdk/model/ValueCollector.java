/*
 * Accumulates string and int values in two separate lists that start empty. The getters return the
 * live lists, not copies, so callers can change the contents; addIntValue boxes each int into an
 * Integer.
 */
package com.telnovel.statInterface.statsdk.model;

import java.util.ArrayList;
import java.util.List;

public class ValueCollector {

    private  List<String> stringValues =  new ArrayList<>();
    private List<Integer> intValues = new ArrayList<>();

    public List<Integer> getIntValues() {
        return intValues;
    }

    public void addIntValue(int attrInt) {
        intValues.add(attrInt);
    }

    public void addStringValue(String attrString) {
        stringValues.add(attrString);
    }

    public List<String> getStringValues() {
        return stringValues;
    }
}

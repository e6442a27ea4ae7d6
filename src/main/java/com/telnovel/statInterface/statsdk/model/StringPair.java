/*
 * Mutable pair of two strings with no equality or hashing of its own; both values are null until
 * set.
 */
package com.telnovel.statInterface.statsdk.model;

public class StringPair {
    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}

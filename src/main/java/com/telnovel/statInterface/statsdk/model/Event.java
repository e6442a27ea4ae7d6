package com.telnovel.statInterface.statsdk.model;

/**
 * One event parameter of an EventData or EventBatch.
 */
public class Event {
}

/*
 * Tells which screen or unlock broadcast an Intent carries by comparing its action with the
 * platform constants, through one lazily created, synchronized singleton.
 */
package com.telnovel.statInterface.statsdk.core;

import android.content.Intent;

public final class IntentChecker {
    
    private static IntentChecker instance;
    
    private IntentChecker() {
    }
    
    public static synchronized IntentChecker getInstance() {
        if (instance == null) {
            instance = new IntentChecker();
        }
        return instance;
    }
    
    /**
     * A null intent, a null action on the intent, or a null expected action all give false rather
     * than an exception.
     */
    private boolean matchesAction(Intent startingIntent, String action) {
        String subjectAction = getAction(startingIntent);
        if (subjectAction == null || action == null) {
            return false;
        }
        return subjectAction.equals(action);
    }
    
    private static String getAction(Intent subject) {
        return (subject == null) 
                ? null 
                : subject.getAction();
    }
    
    public boolean isUserPresent(Intent starting) {
        return matchesAction(starting, Intent.ACTION_USER_PRESENT);
    }
    
    public boolean isScreenOn(Intent starting) {
        return matchesAction(starting, Intent.ACTION_SCREEN_ON);
    }
    
    public boolean isScreenOff(Intent starting) {
        return matchesAction(starting, Intent.ACTION_SCREEN_OFF);
    }
    
}

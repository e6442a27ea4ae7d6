package com.cylerex.weather.anim;

import android.animation.AnimatorListenerAdapter;

/** An animator listener that does nothing; callers override the events they need. */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}

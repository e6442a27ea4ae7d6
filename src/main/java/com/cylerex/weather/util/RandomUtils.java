package com.cylerex.weather.util;

import java.util.Random;

public class RandomUtils {

    private final Random random = new Random();

    /** A float in [min, max]. */
    public float randomFloatRange(float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    /** An int in [0, n); 0 when n is not above 0. */
    public int randomInt(int n) {
        return n > 0 ? random.nextInt(n) : 0;
    }

    /** An int in [min, max]. */
    public int randomIntRange(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }

    /** A float in [0, n). */
    public float randomFloat(float n) {
        return random.nextFloat() * n;
    }
}

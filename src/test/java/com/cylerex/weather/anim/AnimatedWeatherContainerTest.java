/*
 * Robolectric tests of AnimatedWeatherContainer inflated into a plain Activity with the
 * Choreographer paused, so animation frames advance only as run and moves push the main looper's
 * clock. They check five things. A kind can be switched to again after reattaching. Sunny and fog
 * loops restart on resume after ending while paused. Rain keeps a bounded animator list. The storm
 * view removes its global layout listener on detach. Snowflakes drift alike to either side.
 */
package com.cylerex.weather.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylerex.weather.R;
import com.cylerex.weather.Weather;
import com.cylerex.weather.util.RandomUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The animated background's container and scenes, as MainActivity drives them. */
@RunWith(RobolectricTestRunner.class)
public class AnimatedWeatherContainerTest {

    private Activity activity;
    private AnimatedWeatherContainer container;

    @Before
    public void setUp() {
        // frames follow the looper clock, as in MainActivityTest
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = (AnimatedWeatherContainer) LayoutInflater.from(activity)
                .inflate(R.layout.weather_container_animated, null);
        activity.setContentView(container);
        // Lets the first layout and frames settle before each test switches the weather.
        run(100);
    }

    /**
     * Advances the looper clock in 16 ms steps, about one frame at 60 fps, and rounds up to whole
     * steps; for example, run(100) takes 7 steps, or 112 ms.
     */
    static void run(int ms) {
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Whether the value changes within the next ms, frame by frame. */
    static boolean moves(Callable<Float> value, int ms) throws Exception {
        float first = value.call();
        for (int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (value.call() != first) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aReattachedContainerShowsTheSameKindAgain() {
        container.switchWeather(Weather.ICE_DAY, 0, false);
        // Removing and re-adding the container detaches and reattaches it, and switching to the
        // same kind afterwards must still give a base view.
        ViewGroup parent = (ViewGroup) container.getParent();
        parent.removeView(container);
        parent.addView(container);
        container.switchWeather(Weather.ICE_DAY, 0, false);
        assertNotNull(container.getBaseView());
    }

    @Test
    public void sunnyLoopsThatEndedWhilePausedStartAgainOnResume() throws Exception {
        container.switchWeather(Weather.SUNNY_DAY, 0, true);
        container.onActivityPaused();
        // Thirty seconds while paused lets the sunny loops run out, so resume has to start them
        // again rather than just unpause them.
        run(30000);
        container.onActivityResumed();
        View light = activity.findViewById(R.id.sunny_light);
        assertTrue(moves(light::getAlpha, 6000));
    }

    @Test
    public void theFogPulseThatEndedWhilePausedStartsAgainOnResume() throws Exception {
        container.switchWeather(Weather.FOG_DAY, 0, true);
        container.onActivityPaused();
        run(10000);
        container.onActivityResumed();
        View fog = activity.findViewById(R.id.iv_fog);
        assertTrue(moves(fog::getScaleX, 6000));
    }

    @Test
    public void rainRipplesKeepTheirListShort() {
        container.switchWeather(Weather.RAIN_DAY, 0, true);
        run(30000);
        // four ripple chains and two clouds
        assertEquals(6, ((BaseWeather) container.getBaseView()).repeatAnimatorList.size());
        // detached, the rain view's thread stops
        ((ViewGroup) container.getParent()).removeView(container);
    }

    @Test
    public void theStormRainViewLeavesNoLayoutListenerBehind() {
        View storm = LayoutInflater.from(activity).inflate(R.layout.weather_storms, null);
        ViewGroup root = (ViewGroup) container.getParent();
        int before = layoutListeners(root);
        // Adding and removing the same view three times checks that every detach removes what its
        // attach registered, not only the first time.
        for (int i = 0; i < 3; i++) {
            root.addView(storm);
            root.removeView(storm);
            assertEquals(before, layoutListeners(root));
        }
    }

    private static int layoutListeners(View view) {
        // Reads ViewTreeObserver's private listener list by reflection, and a null field counts as
        // zero listeners.
        Object listeners = ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : (Integer) ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    @Test
    public void snowFlakesDriftAlikeToEitherSide() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888));
        Point left = new Point(200, 100);
        Point right = new Point(200, 100);
        // The two angles lie 0.02 rad either side of π/2 and the other arguments are equal, so
        // after 100 draws both horizontal offsets must match within 2 px.
        SnowFlake leftward = new SnowFlake(new RandomUtils(), left, (float) (Math.PI / 2 + 0.02), 2f, 5f, 255);
        SnowFlake rightward = new SnowFlake(new RandomUtils(), right, (float) (Math.PI / 2 - 0.02), 2f, 5f, 255);
        for (int i = 0; i < 100; i++) {
            leftward.draw(canvas);
            rightward.draw(canvas);
        }
        // right.x - 200 and 200 - left.x are each flake's drift from the shared starting x of 200.
        assertEquals(right.x - 200, 200 - left.x, 2);
    }
}

/*
 * Drives a BirdAnimationHelper over a bird and a wing ImageView inside a real activity, moving
 * frames forward with the shared run helper and judging flapping by whether the wing's rotation
 * moves. Each test starts from the state setUp leaves: the helper already in its endless flapping.
 */
package com.cylerex.weather.anim;

import static com.cylerex.weather.anim.AnimatedWeatherContainerTest.moves;
import static com.cylerex.weather.anim.AnimatedWeatherContainerTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The city page's bird, as WeatherFragment and MainActivity drive it. */
@RunWith(RobolectricTestRunner.class)
public class BirdAnimationHelperTest {

    private ImageView bird;
    private ImageView wing;
    private BirdAnimationHelper helper;

    @Before
    public void setUp() {
        // With the choreographer paused, frames advance only when run is called, so how far each
        // animation gets depends only on the run durations the tests pass.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        bird = new ImageView(activity);
        wing = new ImageView(activity);
        root.addView(bird);
        root.addView(wing);
        activity.setContentView(root);
        // Advances 100 ms so the root's layout pass has run before the helper is created over the
        // two views.
        run(100);
        helper = new BirdAnimationHelper(bird, wing);
        helper.startBirdAnimation();
        // the fly-in and its four flaps, then the endless flapping
        run(5000);
    }

    @Test
    public void aLeaveStopsTheFlappingAndAFlyInShowsTheBirdAgain() throws Exception {
        helper.startBirdLeaveAnimation();
        // The leave animation gets 2200 ms to end. After that the wing must be hidden and its
        // rotation must stay still over an 8000 ms window.
        run(2200);
        assertEquals(View.INVISIBLE, wing.getVisibility());
        assertFalse(moves(wing::getRotation, 8000));

        helper.startBirdAnimation();
        run(3000);
        assertEquals(1f, bird.getAlpha(), 0f);
        assertTrue(moves(wing::getRotation, 8000));
    }

    @Test
    public void theBarExpandedAgainResumesTheFlapping() throws Exception {
        // A negative Y shift followed by zero stands for the bar collapsing and expanding again.
        // Only the return of the flapping is checked.
        helper.onTransformY(-50);
        helper.onTransformY(0);
        assertTrue(moves(wing::getRotation, 8000));
    }
}

/*
 * Shows one animated weather scene at a time and cross-fades to a new one when the weather
 * changes. switchWeather is the entry point. It keeps the outgoing scene in mView and builds the
 * new scene into mBaseView through getSwitchWeatherView. startSwitchAnimator then fades the
 * scenes, the two background images and the background color together over 800 ms, and endAnimator
 * tidies up afterwards. Gesture and lifecycle calls are forwarded to the current scene, and preY
 * carries the vertical scroll offset over to each new scene. The two background image views are
 * looked up in onFinishInflate and must exist before any switch.
 */
package com.cylerex.weather.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cylerex.weather.R;
import com.cylerex.weather.Weather;
import com.cylerex.weather.util.WeatherUtils;
import com.cylerex.weather.ui.MainActivity;

public class AnimatedWeatherContainer extends WeatherContainer {
    /**
     * Base image that holds the background of the scene now shown, or of the outgoing scene while
     * a background fade runs.
     */
    private ImageView mBackgroundView;
    /**
     * Scene now on screen; null before the first switch and after detach.
     */
    private BaseWeather mBaseView;
    private Weather mCurrentType;
    private FrameLayout.LayoutParams params;
    /**
     * Outgoing scene during a cross-fade, and null once the fade has ended.
     */
    private View mView;
    /**
     * Running switch animation, kept so a new switch can cancel it; it is set back to null when
     * the animation ends.
     */
    private AnimatorSet set;
    /**
     * Upper background image that fades the new background in over mBackgroundView.
     */
    private ImageView mBackgroundView1;
    private MainActivity mainActivity;
    /**
     * Last vertical offset applied by onTransformY, zero or negative, and given to each new scene
     * so it appears at the same scroll position.
     */
    private float preY;

    public AnimatedWeatherContainer(Context context) {
        super(context);
        init(context);
    }

    public AnimatedWeatherContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimatedWeatherContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Runs when the cross-fade set ends. The old view is copied into oldView before mView is
     * cleared, so its drawables can still be released 500 ms later, after it has left the layout.
     */
    private void endAnimator() {
        if (mBaseView != null) {
            mBaseView.setAlpha(1);
        }
        if (mView != null) {
            mView.setAlpha(0);
            mView.setBackground(null);
            removeView(mView);
            final View oldView = mView;
            mView = null;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    unbindDrawables(oldView);
                }
            }, 500);

        }
        // Snaps the container color to the target color, which matters when no color animator ran.
        setBackgroundColor(WeatherUtils.getWeatherBackgroundColor(getContext(), mCurrentType));
    }

    /**
     * Inflates the layout for the type with a null root, so the full-size params from init take
     * effect in addView. DEFAULT shares the sunny layout.
     */
    private void getSwitchWeatherView(final Weather type, boolean isPageSelected) {
        switch (type) {
            case DEFAULT:
                mBaseView = (BaseWeather) mInflater.inflate(R.layout.weather_sunny, null);
                break;
            case SUNNY_DAY:
            case SUNNY_NIGHT:
                mBaseView = (BaseWeather) mInflater.inflate(R.layout.weather_sunny, null);
                break;
            case ICE_DAY:
            case ICE_NIGHT:
                mBaseView = (BaseWeather) mInflater.inflate(R.layout.weather_ice, null);
                break;
            case RAIN_DAY:
            case RAIN_NIGHT:
                mBaseView = (BaseWeather) mInflater.inflate(R.layout.weather_rain, null);
                break;
            case SNOW_DAY:
            case SNOW_NIGHT:
                mBaseView = (BaseWeather) mInflater.inflate(R.layout.weather_snow, null);
                break;
            case OVERCAST_DAY:
            case OVERCAST_NIGHT:
                mBaseView = (BaseWeather) mInflater.inflate(R.layout.weather_overcast, null);
                break;
            case CLOUDY_DAY:
            case CLOUDY_NIGHT:
                mBaseView = (BaseWeather) mInflater.inflate(R.layout.weather_cloudy, null);
                break;
            case TSTORMS_DAY:
            case TSTORMS_NIGHT:
                mBaseView = (BaseWeather) mInflater.inflate(R.layout.weather_storms, null);
                break;
            case FOG_DAY:
            case FOG_NIGHT:
                mBaseView = (BaseWeather) mInflater.inflate(R.layout.weather_fog, null);
                break;
        }
        Log.i("alexdoe","preY:"+preY);
        // Starts the new scene at the offset of the previous one, so a scrolled page does not
        // jump.
        mBaseView.setTranslationY(preY);
        addView(mBaseView, params);
        if (mView != null) {

            // Skips the fade when the activity flags a city extra or the type is DEFAULT. The old
            // scene is removed at once, and the flag is reset so only this one switch skips the
            // fade.
            if (mainActivity.hasCityExtra || type == Weather.DEFAULT) {
                mView.setAlpha(0);
                mView.setBackground(null);
                removeView(mView);
                mBackgroundView1.setAlpha(0);
                mBackgroundView.setVisibility(VISIBLE);
                mBackgroundView.setBackground(WeatherUtils.getWeatherBackground(getContext(), mCurrentType));
                setBackgroundColor(WeatherUtils.getWeatherBackgroundColor(getContext(), mCurrentType));
                mainActivity.hasCityExtra = false;
            } else {
                // The new scene starts transparent so that startSwitchAnimator can fade it in
                // while mView fades out.
                mBaseView.setAlpha(0);
                startSwitchAnimator();
            }
        } else {
            // First scene, with no previous one to fade from: the background image and color are
            // set directly.
            mBackgroundView.setVisibility(VISIBLE);
            mBackgroundView.setBackground(WeatherUtils.getWeatherBackground(getContext(), mCurrentType));
            setBackgroundColor(WeatherUtils.getWeatherBackgroundColor(getContext(), mCurrentType));
        }
        if (isPageSelected) {
            mBaseView.onPageSelected();
        }
        // On a scrolled page the scene's loops are paused 800 ms later, once its first entrance
        // has had time to play.
        if (preY != 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBaseView != null) {
                        mBaseView.pauseRepeatAnimator();
                    }


                    if (mBaseView instanceof RainWeather) {
                        ((RainWeather) mBaseView).stopRainAnimator();
                    } else if (mBaseView instanceof SnowWeather) {
                        ((SnowWeather) mBaseView).stopSnowAnimator();
                    } else if (mBaseView instanceof StormWeather) {
                        ((StormWeather) mBaseView).stopRainAnimator();
                    }


                }
            }, 800);
        }

    }


    private void init(Context context) {

        // Full-size layout params, shared by every scene added to this container.
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = 0;
        if (context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }
    }


    /**
     * Fades the new scene in and mView out over 800 ms, while mBackgroundView1 fades the new
     * background in above mBackgroundView.
     */
    private void startSwitchAnimator() {
        set = new AnimatorSet();
        ObjectAnimator sceneInAnimator = ObjectAnimator.ofFloat(mBaseView, View.ALPHA, 0, 1);
        sceneInAnimator.setDuration(800);
        ObjectAnimator sceneOutAnimator = ObjectAnimator.ofFloat(mView, View.ALPHA, 1, 0);
        sceneOutAnimator.setDuration(800);
        ObjectAnimator backgroundInAnimator = ObjectAnimator.ofFloat(mBackgroundView1, View.ALPHA, 0, 1);
        backgroundInAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mBackgroundView.setVisibility(GONE);
                // Hides the lower image and gives it the current background, so that on the next
                // switch it shows the outgoing background under the fading upper image.
                mBackgroundView.setBackground(WeatherUtils.getWeatherBackground(getContext(), mCurrentType));
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mBackgroundView.setVisibility(VISIBLE);
                mBackgroundView1.setVisibility(VISIBLE);
                mBackgroundView1.setAlpha(0);
                mBackgroundView1.setBackground(WeatherUtils.getWeatherBackground(getContext(), mCurrentType));
            }
        });
        backgroundInAnimator.setDuration(800);
        ObjectAnimator colorAnimator;
        // The starting color can only be read from a ColorDrawable, so the color fade is skipped
        // for other backgrounds. ArgbEvaluator blends each channel instead of the packed int.
        if (getBackground() != null && getBackground() instanceof ColorDrawable) {
            colorAnimator = ObjectAnimator.ofInt(this, "backgroundColor", ((ColorDrawable) getBackground()).getColor(), WeatherUtils.getWeatherBackgroundColor(getContext(), mCurrentType));
            colorAnimator.setEvaluator(new ArgbEvaluator());
            colorAnimator.setDuration(800);
            set.playTogether(sceneOutAnimator, backgroundInAnimator, sceneInAnimator, colorAnimator);
        } else {
            set.playTogether(sceneOutAnimator, backgroundInAnimator, sceneInAnimator);
        }


        set.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                endAnimator();
                set = null;
            }
        });
        // Setting the interpolator on the set applies it to every child animator.
        set.setInterpolator(new DecelerateInterpolator());
        set.start();
    }

    /**
     * Recursively releases images. An ImageView loses its animation, drawable and background; any
     * other leaf view is hidden. A ViewGroup is only walked, so its own background is left alone,
     * which is why the callers clear it themselves.
     */
    private void unbindDrawables(View view) {
        if (view instanceof ImageView) {
            ImageView img = (ImageView) view;
            // if the image is being animated
            img.clearAnimation();
            img.setImageDrawable(null);
            img.setVisibility(GONE);
            img.setBackground(null);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
        } else if (view != null) {
            view.setVisibility(GONE);
        }
    }

    @Override
    public View getBaseView() {
        // May return null before the first switch or after detach.
        return mBaseView;
    }

    @Override
    public void onActivityPaused() {
        // Pauses the repeating loops, then stops the rain or snow loop of the scene types that
        // have one. A storm scene uses the rain methods.
        if (mBaseView != null) {
            mBaseView.onActivityPause();
            mBaseView.pauseRepeatAnimator();
        }
        if (mBaseView instanceof RainWeather) {
            ((RainWeather) mBaseView).stopRainAnimator();
        } else if (mBaseView instanceof SnowWeather) {
            ((SnowWeather) mBaseView).stopSnowAnimator();
        } else if (mBaseView instanceof StormWeather) {
            ((StormWeather) mBaseView).stopRainAnimator();
        }
    }

    @Override
    public void onActivityResumed() {
        // Mirrors onActivityPaused: paused loops are resumed and the rain or snow loops are
        // started again.
        if (mBaseView != null) {
            mBaseView.onActivityResumed();
            mBaseView.resumeRepeatAnimator();
        }
        if (mBaseView instanceof RainWeather) {
            ((RainWeather) mBaseView).startRainAnimator();
        } else if (mBaseView instanceof SnowWeather) {
            ((SnowWeather) mBaseView).startSnowAnimator();
        } else if (mBaseView instanceof StormWeather) {
            ((StormWeather) mBaseView).startRainAnimator();
        }

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases and removes the scene. Clearing mBaseView lets a later switchWeather with the
        // same type rebuild it, because the repeat guard needs a non-null scene.
        if (mBaseView != null) {
            unbindDrawables(mBaseView);
            removeView(mBaseView);
            setBackground(null);
            mBaseView = null;
        }
    }

    @Override
    public void onEnter() {
        if (mBaseView != null) {
            mBaseView.onEnter();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both views are used later without null checks, so the inflated layout must contain these
        // ids.
        mBackgroundView = findViewById(R.id.iv_background);
        mBackgroundView1 = findViewById(R.id.iv_background1);
    }

    /**
     * Bounces the scene and the visible background up 48 px in 200 ms and back to 0 in 360 ms. The
     * local set is separate from the field, so a bounce never gets cancelled as if it were a
     * switch.
     */
    @Override
    public void onPull() {
        if (mBaseView != null) {
            mBaseView.onPull();

            AnimatorSet set = new AnimatorSet();
            ObjectAnimator nAnimator = ObjectAnimator.ofFloat(mBaseView, View.TRANSLATION_Y, -48);
            ObjectAnimator nInAnimator = ObjectAnimator.ofFloat(mBaseView, View.TRANSLATION_Y, 0);


            ImageView backgroundView;
            // After a completed cross-fade mBackgroundView is GONE and mBackgroundView1 shows, so
            // the bounce follows whichever image is visible.
            if (mBackgroundView.getVisibility() == VISIBLE) {
                backgroundView = mBackgroundView;
            } else {
                backgroundView = mBackgroundView1;
            }
            ObjectAnimator backNAnimator = ObjectAnimator.ofFloat(backgroundView, View.TRANSLATION_Y, -48);
            ObjectAnimator backNInAnimator = ObjectAnimator.ofFloat(backgroundView, View.TRANSLATION_Y, 0);

            backNAnimator.setDuration(200);
            backNInAnimator.setDuration(360);
            AnimatorSet backSet = new AnimatorSet();
            backSet.playSequentially(backNAnimator, backNInAnimator);
            backSet.setInterpolator(new AccelerateDecelerateInterpolator());

            AnimatorSet translateSet = new AnimatorSet();
            translateSet.playSequentially(nAnimator, nInAnimator);
            translateSet.setInterpolator(new AccelerateDecelerateInterpolator());


            // The durations are set after the sets are built but before start, so they still take
            // effect.
            nAnimator.setDuration(200);
            nInAnimator.setDuration(360);
            set.playTogether(translateSet, backSet);
            set.start();

        }
    }

    @Override
    public void onPull(int factor) {
        if (mBaseView != null) {
            // Damps the pull for the scene; a factor of 10 reaches it as 6.0.
            mBaseView.onPull(factor * 0.6f);
        }
    }


    @Override
    public void onTransformX(float factor, boolean swipe, int direction) {
        if (mBaseView == null) {
            return;
        }

        // Horizontal movement reaches the scene only during a swipe.
        if (swipe) {
            mBaseView.onTransformX(factor);
        }
    }

    @Override
    public void onTransformY(float factor) {
        // With no scene there is nothing to offset, so the offset is reset to 0 and the next scene
        // starts unshifted.
        if (mBaseView == null) {
            preY = 0;
            return;
        }
        if (preY == factor) {
            return;
        }
        // Only upward offsets are applied. For example, -30 moves the scene and both backgrounds
        // up 30 px and is stored, while a later 5 is ignored and the -30 stays.
        if (factor > 0) {
            return;
        }
        mBaseView.onTransformY(factor);
        mBaseView.setTranslationY(factor);
        mBackgroundView.setTranslationY(factor);
        mBackgroundView1.setTranslationY(factor);
        preY = factor;
    }

    /**
     * Null types are ignored, and so is a repeated type while its scene is still shown.
     */
    @Override
    public void switchWeather(Weather type, float factor, boolean isPageSelected) {
        if (type == null) {
            return;
        }
        if (mCurrentType == type && mBaseView != null) {
            return;
        }
        mCurrentType = type;
        boolean cancelSwitchAnimator = false;
        if (mBaseView != null) {
            // If an earlier fade is still running, it is cancelled and its outgoing scene is
            // dropped at once, so at most one old scene stays behind.
            if (set != null && set.isRunning()) {
                set.cancel();
                set = null;
                cancelSwitchAnimator = true;
                if (mView != null) {
                    mView.setAlpha(0);
                    mView.setBackground(null);
                    removeView(mView);
                    mView = null;
                }
            }
            // The current scene becomes the outgoing one that the next fade will remove.
            mView = mBaseView;
            // After a cancel, the scene is removed and released on the next message-loop pass,
            // rather than at the end of an 800 ms fade.
            if (cancelSwitchAnimator) {
                final View view = mBaseView;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeView(view);
                        view.setBackground(null);
                        unbindDrawables(view);
                    }
                }, 0);
            }

        }


        // Builds the new scene and either fades it in or shows it at once.
        getSwitchWeatherView(type, isPageSelected);


    }
}

/*
 * Backdrop that crossfades between two stacked background images when the weather changes, and
 * follows vertical scrolling. The image whose alpha is exactly 1 counts as the shown one.
 * switchWeather picks a drawable for the new type, fades the shown image out and fades the other
 * in with that drawable. When the container's background is a plain colour, it animates that
 * colour alongside. Only one crossfade runs at a time, and onTransformY keeps both images at the
 * same vertical offset.
 */
package com.cylerex.weather.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.cylerex.weather.R;
import com.cylerex.weather.Weather;
import com.cylerex.weather.util.WeatherUtils;

public class SteadyWeatherContainer extends WeatherContainer {

    public static final String TAG = "SteadyWeatherContainer";

    private ImageView weather_background;
    private ImageView weather_background2;

    /**
     * Last vertical offset applied; switchWeather reapplies it to both images after a switch.
     */
    private float preY;

    public SteadyWeatherContainer(Context context) {
        super(context);
    }

    public SteadyWeatherContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SteadyWeatherContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        weather_background = findViewById(R.id.weather_background);
        weather_background2 = findViewById(R.id.weather_background2);
    }

    @Override
    public void onTransformY(float percent) {
        // Before inflation there are no images, so the stored offset goes back to 0.
        if(weather_background == null){
            preY = 0;
            return;
        }
        // A repeated identical offset skips both setTranslationY calls.
        if(preY != percent){
            weather_background.setTranslationY(percent);
            weather_background2.setTranslationY(percent);
            preY = percent;
        }

    }

    @Override
    public void onTransformX(float percent, boolean next, int position) {

    }

    @Override
    public void onPull(int percent) {

    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityPaused() {

    }

    /**
     * Non-null while a crossfade runs. A switch that arrives then updates the type and drawable
     * but starts no new animation.
     */
    private AnimatorSet set;
    private int drawableResId = 0;

    private void startBackgroundAnimator(final ImageView iv1, final ImageView iv2){
        if(set == null){
            set = new AnimatorSet();
            ObjectAnimator animator1  = ObjectAnimator.ofFloat(iv1, View.ALPHA, 1f, 0f);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv2, View.ALPHA, 0f, 1f);
            // The colour animation needs a start colour, so it is added only when the background
            // is a ColorDrawable. Otherwise the target colour is set at once.
            if(getBackground() != null && getBackground() instanceof ColorDrawable ){
                int  fromColor = ((ColorDrawable) getBackground()).getColor();
                int  toColor = WeatherUtils.getWeatherBackgroundColor(getContext(), mCurrentType);
                // An ObjectAnimator on backgroundColor calls setBackgroundColor each frame.
                // ArgbEvaluator blends each channel instead of the raw int.
                ObjectAnimator backgroundColorAnimator = ObjectAnimator.ofInt(
                        this, "backgroundColor", fromColor, toColor);
                backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
                backgroundColorAnimator.setInterpolator(new AccelerateInterpolator());
                set.playTogether(animator1, animator2, backgroundColorAnimator);
            }else{
                setBackgroundColor(WeatherUtils.getWeatherBackgroundColor(getContext(), mCurrentType));
                set.playTogether(animator1, animator2);
            }
            // All child animators share this 800 ms duration.
            set.setDuration(800);
            set.setInterpolator(new DecelerateInterpolator());
            set.addListener(new SimpleAnimatorListener(){
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The incoming image gets the new drawable before it starts fading in.
                    iv2.setImageResource(drawableResId);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // drawableResId and mCurrentType are read here at the end, so a switch made
                    // mid-fade still ends on the latest image and colour. Clearing set lets the
                    // next switch animate.
                    iv1.setAlpha(0.0f);
                    iv1.setImageDrawable(null);
                    iv2.setAlpha(1.0f);
                    iv2.setImageResource(drawableResId);
                    setBackgroundColor(WeatherUtils.getWeatherBackgroundColor(getContext(), mCurrentType));
                    set = null;
                }
            });
            set.start();
        }
    }

    @Override
    public void switchWeather(Weather weather, float percent, boolean isNext) {
        Math.abs(percent);

        // A null or unchanged weather is ignored.
        if(weather != null && mCurrentType != weather){
            mCurrentType = weather;
            switch (mCurrentType){
                case TSTORMS_DAY:
                case TSTORMS_NIGHT:
                    drawableResId = R.drawable.weather_background_storms2;
                    break;
                case RAIN_DAY:
                case RAIN_NIGHT:
                    drawableResId = R.drawable.weather_background_rain2;
                    break;
                case CLOUDY_DAY:
                case CLOUDY_NIGHT:
                    drawableResId = R.drawable.weather_background_cloudy2;
                    break;
                case FOG_DAY:
                case FOG_NIGHT:
                    drawableResId = R.drawable.weather_background_fog2;
                    break;
                case ICE_DAY:
                case ICE_NIGHT:
                    drawableResId = R.drawable.weather_background_ice2;
                    break;
                case SNOW_DAY:
                case SNOW_NIGHT:
                    drawableResId = R.drawable.weather_background_snow2;
                    break;
                case OVERCAST_DAY:
                case OVERCAST_NIGHT:
                    drawableResId = R.drawable.weather_background_dreary2;
                    break;
                case SUNNY_DAY:
                case SUNNY_NIGHT:
                    drawableResId = R.drawable.weather_background_sunny2;
                    break;
                case DEFAULT:
                    drawableResId = R.drawable.weather_background_sunny2;
                    break;
                // Other types keep the previous drawableResId.
                default:
                    break;
            }


            // If weather_background is fully opaque it fades out; otherwise weather_background2 is
            // treated as the shown one.
            if(weather_background.getAlpha() == 1.0f){
                startBackgroundAnimator(weather_background, weather_background2);
            }else{
                startBackgroundAnimator(weather_background2, weather_background);
            }
            weather_background.setTranslationY(preY);
            weather_background2.setTranslationY(preY);
        }
    }

    @Override
    public void onPull() {

    }

    @Override
    public View getBaseView() {
        // Mid-fade, for example at alphas 0.5 and 0.5, neither value is exactly 1, so
        // weather_background2 is returned.
        return weather_background.getAlpha() == 1.0f? weather_background:weather_background2;
    }
}

/*
 * Animates 80 snowflakes by redrawing itself in a loop. Each onDraw advances and paints every
 * flake, then, while started, posts a runnable that invalidates the view 10 ms later, which
 * triggers the next onDraw. onDraw relies on resize having built the flake array.
 */
package com.cylerex.weather.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.cylerex.weather.R;

public class SnowView extends View {

    private boolean mStarted = false;
    private SnowFlake[] snowflakes;
    private static final int NUM_SNOWFLAKES = 80;

    private static final int DELAY = 10;

    private static final float BITMAP_OPACITY = 1f;
    private static final float CIRCLE_OPACITY = 0.6f;

    private Bitmap lightBitmap;
    private Bitmap deepBitmap;


    public SnowView(Context context) {
        super(context);
    }

    public SnowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for(SnowFlake s:snowflakes){
            s.draw(c);
        }

        if(mStarted){
             // Reposting only while mStarted is true is what ends the loop: after stopAnim, the
             // next frame posts nothing.
             getHandler().postDelayed(runnable, DELAY);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout arrives with old sizes of 0, so a view with a non-zero size builds its
        // flakes here.
        if(w != oldw || h != oldh){
            resize(w, h);
        }

    }

    protected void resize(int width, int height) {
        lightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snow_1);
        deepBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.snow_2);
        snowflakes = new SnowFlake[NUM_SNOWFLAKES];
        for(int i=0; i<NUM_SNOWFLAKES;i++){
            // Indices 0, 10, …, 70 give 8 heavy flakes drawn with snow_2. The other 72 are light
            // flakes drawn with snow_1.
            if(i%10 == 0) {
                snowflakes[i] = SnowFlake.createHeavySnow(width, height);
                snowflakes[i].setBitmap(deepBitmap);
            }else{
                snowflakes[i] = SnowFlake.createSlightSnow(width, height);
                snowflakes[i].setBitmap(lightBitmap);
            }
        }
    }

    private static final int TIMES = 200;
    private int totalCount = 0;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
            totalCount++;
        }
    };

    public void startAnim(){
        totalCount = 0;
        mStarted = true;
        // Starts the loop; onDraw then keeps reposting itself until stopped.
        invalidate();
    }

    public void stopAnim(){
        mStarted = false;
        totalCount = 0;
    }

}

/*
 * Models one falling snow particle that moves and paints itself on each draw call. A factory
 * places it at a random spot with a near-vertical heading, a per-frame step, a radius and a peak
 * alpha, using either the light or the heavy ranges. Each draw moves the flake one step, nudges
 * its heading, fades the paint in near the top and out near the bottom, and respawns the flake
 * above the top edge once it leaves the view. It then paints the bitmap if one was set, or a white
 * circle otherwise.
 */
package com.cylerex.weather.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.cylerex.weather.util.RandomUtils;

class SnowFlake{
    /**
     * Heading in radians. On a canvas π/2 points straight down, and move() adds a small random
     * drift to it every frame.
     */
    private float angle;        //角度
    /**
     * Pixels moved along the heading per frame, because each draw makes one move.
     */
    private final float increment;  //增量(控制速度)
    private final float flakeSize;  //雪花半径
    private final int   mAlpha;

    private final RandomUtils random;
    /**
     * Owned by this flake and changed in place by move() and reset().
     */
    private final Point position;   //位置
    private final Paint paint;      //画笔
    private Bitmap mBitmap;
    private Rect dst = new Rect();
    private float transitionDistance;

    private final static float ANGLE_DIVISOR = 10000f;//角度分母
    private final static float ANGLE_SEED = 25f; // 角度种子
    private final static float ANGLE_RANGE = 0.1f;//角度初始值范围.
    private final static float HALF_PI = (float) (Math.PI / 2);//90度角

    private final static float HALF_ANGLE_RANGE = ANGLE_RANGE / 2;
    private final static float INCREMENT_SLIGHT_LOWER = 1.5f;   //小雪下限
    private final static float INCREMENT_SLIGHT_UPPER = 2.5f;   //小雪上限
    private final static float INCREMENT_HEAVY_LOWER  = 2.0f;   //大雪下限
    private final static float INCREMENT_HEAVY_UPPER  = 3.0f;   //大雪上限
    private final static float FLAKE_SIZE_SLIGHT_LOWER = 4.0f;  //小雪下限
    private final static float FLAKE_SIZE_SLIGHT_UPPER = 8.0f;  //小雪上限
    private final static float FLAKE_SIZE_HEAVY_LOWER  = 15.0f; //大雪下限
    private final static float FLAKE_SIZE_HEAVY_UPPER  = 18.0f; //大雪上限

    private final static float ALPHA_SLIGHT_LOWER         = 0.3f;
    private final static float ALPHA_SLIGHT_UPPER         = 1.0f;

    private final static float ALPHA_HEAVY = 1.0f;

    SnowFlake(RandomUtils random, Point position, float angle, float increment, float flakeSize, int alpha) {
        this.random = random;
        this.position = position;
        this.angle = angle;
        this.increment = increment;
        this.flakeSize = flakeSize;
        this.mAlpha = alpha;

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);//去掉锯齿
        this.paint.setColor(Color.WHITE);             //设置颜色
        this.paint.setStyle(Paint.Style.FILL);        //设置填充
        // The fade band is ten radii deep: a 6 px flake fades in over the first 60 px of the view
        // and out over the last 60 px.
        transitionDistance = flakeSize*10;
    }

    public void setBitmap(Bitmap bitmap){
        this.mBitmap = bitmap;
    }

    // 创建一个小雪
    public static SnowFlake createSlightSnow(int width, int height) {
        RandomUtils random = new RandomUtils();
        //位置
        int x = random.randomInt(width);
        int y = random.randomInt(height);
        Point position = new Point(x,y);
        //角度
        float angle = (random.randomFloat(ANGLE_SEED) / ANGLE_SEED) * ANGLE_RANGE
                      + HALF_PI - HALF_ANGLE_RANGE;

        // 增量(控制速度)
        float increment = random.randomFloatRange(INCREMENT_SLIGHT_LOWER, INCREMENT_SLIGHT_UPPER);
        float flakeSize = random.randomFloatRange(FLAKE_SIZE_SLIGHT_LOWER, FLAKE_SIZE_SLIGHT_UPPER);
        float alp = random.randomFloatRange(ALPHA_SLIGHT_LOWER, ALPHA_SLIGHT_UPPER);
        // Maps the 0.3–1.0 opacity factor onto 0–255. A factor of 0.3 gives 76 after truncation.
        int alpha = (int)(alp*255);

        return new SnowFlake(random, position, angle, increment, flakeSize, alpha);
    }

    public static SnowFlake createHeavySnow(int width, int height) {
        RandomUtils random = new RandomUtils();
        int x = random.randomInt(width);
        int y = random.randomInt(height);
        Point position = new Point(x,y);

        // The randomFloat(25)/25 ratio scales a 0.1 rad window centred on π/2. A ratio of 0.5
        // gives 0.05 + π/2 − 0.05 = π/2, which is straight down.
        float angle = (random.randomFloat(ANGLE_SEED) / ANGLE_SEED) * ANGLE_RANGE
                      + HALF_PI - HALF_ANGLE_RANGE;

        float increment = random.randomFloatRange(INCREMENT_HEAVY_LOWER, INCREMENT_HEAVY_UPPER);
        float flakeSize = random.randomFloatRange(FLAKE_SIZE_HEAVY_LOWER, FLAKE_SIZE_HEAVY_UPPER);
        int alpha = (int)(ALPHA_HEAVY*255);

        return new SnowFlake(random, position, angle, increment, flakeSize, alpha);
    }

    private int getAppearAlpha(double y){
        // Example: flakeSize 6, band 60, mAlpha 255 and y 24 give (6+24)/60×255 = 127. Once y
        // passes band − flakeSize the result is capped at mAlpha.
        int alp = (int) ((flakeSize+y)/transitionDistance*mAlpha);
        return alp>mAlpha ? mAlpha:alp;
    }

    private int getDisappearAlpha(int height, double y){
        // Example: height 1000, y 970, band 60 and mAlpha 255 give 30/60×255 = 127. Past the
        // bottom edge the value clamps to 0.
        int alp = (int) ((height - y)/transitionDistance*mAlpha);
        if(alp<=0){
            alp = 0;
        }else if(alp > mAlpha){
            alp = mAlpha;
        }
        return alp;
    }

    /**
     * 是否在范围内
     * @param width  view的width
     * @param height view的height
     * @return 是否
     */
    private boolean isInside(int width, int height) {
        int x = position.x;
        int y = position.y;
        // An x of exactly 0 also counts as outside and triggers a respawn. The top limit matches
        // the y that reset() places flakes at.
        return x > 0 && x < width && y >= -flakeSize-1 && y  < height;
    }

    private void move(int width, int height) {
        // The coordinates are cut to int below, so sub-pixel motion does not build up across
        // frames. x is rounded, so a small drift either way is dropped alike; truncation would
        // turn every leftward one into a full pixel.
        double x = position.x + (increment * Math.cos(angle));
        // With increment 2.7 and angle π/2, y grows by 2.7, but the int cast keeps 2 px per frame.
        double y = position.y + (increment * Math.sin(angle));
        // The drift per frame is randomFloatRange(−25, 25)/10000, a few thousandths of a radian,
        // so the heading wanders slowly instead of jumping.
        angle += random.randomFloatRange(-ANGLE_SEED, ANGLE_SEED) / ANGLE_DIVISOR;
        position.set((int) Math.round(x), (int) y);

        updateAlpha(x , y, width, height);
        if(!isInside(width, height)){
            reset(width);
        }
    }

    private void reset(int width){
        // Hides the respawned flake in the frame that draw() paints right after this reset.
        paint.setAlpha(0);
        position.x = random.randomInt(width);
        // Example: flakeSize 6.5 gives −7.5, truncated to −7, which still passes the y ≥ −7.5 test
        // in isInside.
        position.y = (int)(-flakeSize-1);
        angle = (random.randomFloat(ANGLE_SEED) / ANGLE_SEED) * ANGLE_RANGE
                + HALF_PI - HALF_ANGLE_RANGE;
    }

    private void updateAlpha(double x, double y, int width, int height){
        // Between the two bands the paint keeps whatever alpha it last had.
        if(y >= -flakeSize && y <=transitionDistance){
            paint.setAlpha(getAppearAlpha(y));
        }else if(y >= height - transitionDistance){
            paint.setAlpha(getDisappearAlpha(height, y));
        }
    }

    public void draw(Canvas c) {
        move(c.getWidth(), c.getHeight());
        if(mBitmap != null){
            // The bitmap is scaled into a square whose side is twice the truncated radius, centred
            // on the position. The paint's alpha also applies to it.
            dst.set(
                    position.x - (int)flakeSize,
                    position.y - (int)flakeSize,
                    position.x + (int)flakeSize,
                    position.y + (int)flakeSize
            );
            c.drawBitmap(
                    mBitmap,
                    new Rect(0 ,0 ,mBitmap.getWidth(),mBitmap.getHeight()),
                    dst,
                    paint
            );
        }else{
            c.drawCircle(position.x, position.y, flakeSize, paint);
        }
    }
}

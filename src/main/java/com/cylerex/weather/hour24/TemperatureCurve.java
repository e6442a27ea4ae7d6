/*
 * Draws the hourly temperature line as a stroked curve. setPoints takes precomputed points and the
 * index of the sun point. It builds a path with BezierCurveConstructor and gives the stroke a
 * linear gradient that runs toward the sun point. Nothing is drawn until setPoints has been
 * called.
 */
package com.cylerex.weather.hour24;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;

import com.cylerex.weather.R;

import java.util.ArrayList;
import java.util.List;

public class TemperatureCurve extends View {

    private static final int DEFAULT_WIDTH = 1000;
    private static final int DEFAULT_HEIGHT = 200;

    private BezierCurveConstructor curveConstructor;
    private List<PointF> mPoints = new ArrayList<>();
    private Paint mPaint;
    private Path mPath;
    /**
     * Gradient colors come from a resource array, and indexes 0 and 1 are read, so the array needs
     * at least two entries.
     */
    private int[] colorSet;

    public TemperatureCurve(Context context) {
        super(context);
        init();
    }

    public TemperatureCurve(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TemperatureCurve(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Resources res = getResources();
        colorSet = res.getIntArray(R.array.hot_color_set);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.weather_24hour_curve_color, null));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.weather_24hour_curve_size));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The path stays null until setPoints receives a non-empty list.
        if(mPath != null)
            canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int resultW = MeasureSpec.getSize(widthMeasureSpec);
        int resultH = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resultW, resultH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setPoints(List<PointF> points, int sunIndex) {
        if(points == null || points.size() == 0)
            return;
        mPoints = points;
        curveConstructor = new BezierCurveConstructor();

        // True when the sun point lies before the middle; for example, 24 points with sunIndex 5
        // gives 5 < 12. The flag is also passed to the curve builder.
        boolean leftHalf = sunIndex < mPoints.size() / 2;
        curveConstructor.addPoints(mPoints, leftHalf);
        mPath = curveConstructor.constructPath();
        // The gradient starts at the end farther from the sun: the last point when the sun is in
        // the left half, otherwise the first. colorSet[0] sits at that end and colorSet[1] at the
        // sun point, mirrored beyond them, and sunIndex must be a valid index.
        LinearGradient lg = leftHalf ? new LinearGradient(mPoints.get(mPoints.size() - 1).x, mPoints.get(mPoints.size()-1).y,
                mPoints.get(sunIndex).x, mPoints.get(sunIndex).y, colorSet[0],
                colorSet[1], Shader.TileMode.MIRROR) :
            new LinearGradient(mPoints.get(0).x, mPoints.get(0).y,
                    mPoints.get(sunIndex).x, mPoints.get(sunIndex).y, colorSet[0],
                    colorSet[1], Shader.TileMode.MIRROR);
        // With a shader set, the stroke takes its colors from the gradient rather than from the
        // solid color set in init.
        mPaint.setShader(lg);
        invalidate();
    }
}

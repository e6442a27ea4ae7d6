/*
 * Draws a horizontal row of page-indicator dots, one per page, filling the current page's dot with
 * one paint and the others with a second paint. onMeasure sizes the view from the padding, radius,
 * interval and page count. In location mode, slot 0 is a bitmap instead of a dot, and the
 * remaining dots shift by locationPadding. The two bitmaps are decoded by the constructors,
 * recycled on detach and decoded again on attach. Callers set the page count with initData or
 * setPageTotalCount and the selection with setCurrentPage, and each call triggers a redraw or
 * relayout.
 */
package com.cylerex.weather.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cylerex.weather.R;

public class Xcircleindicator extends View {

    private Bitmap mCurrentBitmap;

    private Bitmap mLocationBitmap;

    /**
     * Fallback radius in pixels when the XML attribute is absent; fields initialise in order, so
     * circleInterval below also starts at 2.0f.
     */
    private float radius = 2.0f;

    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int currentScroll = 0;

    private int flowWidth = 0;

    private int pageTotalCount = 1;

    private int currentPage = 0;

    private float circleInterval = radius;

    /**
     * 是否显示为定位ICON
     */
    private boolean isLocation = false;

    private int locationPadding = 4;

    /**
     * Multiplies radius to get the centre-to-centre step in onDraw; at 2.0 the step is one
     * diameter plus circleInterval, e.g. radius 4 and interval 6 give a step of 14.
     */
    private float density = 2.0f;

    public Xcircleindicator(Context context) {
        super(context);
        initColors(Color.WHITE, Color.WHITE);
    }

    public Xcircleindicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getDimension resolves XML units to pixels, and the interval defaults to the
        // already-resolved radius rather than the field default.
        final TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.XCircleIndicator);
        try {
            int fillColor = array.getColor(R.styleable.XCircleIndicator_fillColor,
                    Color.WHITE);
            int strokeColor = array.getColor(R.styleable.XCircleIndicator_strokeDotColor,
                    0x80FFFFFF);
            radius = array.getDimension(R.styleable.XCircleIndicator_radius,
                    radius);
            circleInterval = array.getDimension(R.styleable.XCircleIndicator_circleInterval,
                    radius);
            initColors(fillColor, strokeColor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the TypedArray is released even when reading an attribute throws and
            // the exception is only printed.
            array.recycle();
        }
    }

    private void initColors(int fillColor, int strokeColor) {
        // Both paints use FILL, so unselected dots are also solid circles, only in the stroke
        // colour.
        mPaintStroke.setStyle(Paint.Style.FILL);
        mPaintStroke.setColor(strokeColor);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(fillColor);

        mCurrentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicator_current);
        mLocationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicatior_location);
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int result = MeasureSpec.getSize(measureSpec);

        // Example: radius 4 with 2 px top and bottom padding gives 12, which is then capped to 10
        // under AT_MOST 10 and used as is under UNSPECIFIED.
        int desired = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius);

        if (specMode != MeasureSpec.EXACTLY) {
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(desired, result);
            } else {
                result = desired;
            }
        }

        return result;
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int result = MeasureSpec.getSize(measureSpec);

        // Example: 3 pages, radius 4, interval 6, no padding give 24 + 12 = 36; the int cast drops
        // any fraction.
        int desired = (int) (getPaddingLeft() + getPaddingRight() + pageTotalCount * 2 * radius
                + (pageTotalCount - 1) * circleInterval );

        if (specMode != MeasureSpec.EXACTLY) {
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(desired, result);
            } else {
                result = desired;
            }
        }

        // Location mode adds locationPadding after the spec mode is applied, so even an EXACTLY
        // width grows by 4.
        return isLocation ? (result + locationPadding) : result ;
    }

    public void initData(int pageTotalCount, int flowWidth) {
        this.pageTotalCount = pageTotalCount;
        this.flowWidth = flowWidth;
        // Only redraws, so the measured width keeps the old page count until something else
        // requests a layout.
        invalidate();
    }

    public boolean isLocation() {
        return isLocation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach recycled the bitmaps: they are decoded again for the next draw.
        if (mCurrentBitmap == null) {
            mCurrentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicator_current);
            mLocationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.page_indicatior_location);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The bitmaps are decoded by the constructors, through initColors, and again on attach.
        if (mCurrentBitmap != null) {
            mCurrentBitmap.recycle();
            mCurrentBitmap = null;
        }

        if (mLocationBitmap != null) {
            mLocationBitmap.recycle();
            mLocationBitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int iLoop = 0; iLoop < pageTotalCount; iLoop++) {
            if (isLocation) {

                // Slot 0 is drawn at the canvas origin, ignoring view padding, as the current
                // bitmap when selected and otherwise as the location bitmap.
                if (iLoop == 0) {
                    //绘制定位ICON
                    if (iLoop == currentPage) {
                        canvas.drawBitmap(mCurrentBitmap, 0, 0, null);
                    } else {
                        canvas.drawBitmap(mLocationBitmap, 0, 0, null);
                    }
                } else {

                    //绘制圆点
                    if (iLoop == currentPage) {
                        // Example: locationPadding 4, radius 4 and step 14 put dot 1's centre at x
                        // = 22 and y = 8.
                        canvas.drawCircle(locationPadding + radius + iLoop * (density * radius + circleInterval),
                                + locationPadding + radius, radius, mPaintFill);
                    } else {
                        canvas.drawCircle(locationPadding + radius + iLoop * (density * radius + circleInterval),
                                + locationPadding + radius, radius, mPaintStroke);
                    }
                }
            } else {

                if (iLoop == currentPage) {
                    // currentPage equals iLoop in this branch, so the selected dot sits at the
                    // same step position as the others.
                    canvas.drawCircle(getPaddingLeft() + radius
                                    + (density * radius + circleInterval) * currentPage,
                            getPaddingTop() + radius, radius, mPaintFill);
                } else {
                    canvas.drawCircle(getPaddingLeft() + radius
                                    + iLoop * (density * radius + circleInterval),
                            getPaddingTop() + radius, radius, mPaintStroke);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Only offset is stored; the view then redraws.
     */
    public void onScrolled(int offset, int currentPage, int oldFlowWidth, int newFlowWidth) {
        currentScroll = offset;
        invalidate();
    }

    public void setCircleInterval(int circleInterval) {
        this.circleInterval = circleInterval;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setLocation(boolean location) {
        isLocation = location;
    }

    public void setPageTotalCount(int pageTotalCount) {
        this.pageTotalCount = pageTotalCount;
        // Width depends on the page count, so a new measure pass is requested.
        requestLayout();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        // Both width and height depend on the radius, so layout and drawing are both refreshed.
        requestLayout();
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }
}

/*
 * Moves a Point along a quadratic Bezier curve with one control point, truncating the result to
 * whole pixels.
 */
package com.cylerex.weather.anim;

import android.animation.TypeEvaluator;
import android.graphics.Point;

/**
 * Bezier curve Evaluator
 * 贝塞尔曲线的Evaluator
 */
public class BezierEvaluator implements TypeEvaluator<Point> {

    //控制点
    private Point ctrlPointA;

    public BezierEvaluator(Point ctrlPointA) {
        this.ctrlPointA = ctrlPointA;
    }

    @Override
    public Point evaluate(float t, Point startPoint, Point endPoint) {
        // For start (0,0), control (50,100), end (100,0) and t 0.5, x = 25 + 25 = 50 and y = 50.
        int x = (int) (startPoint.x * ((1 - t) * (1 - t)) + 2 * ctrlPointA.x * t * (1 - t) + endPoint.x * (t * t));
        int y = (int) (startPoint.y * ((1 - t) * (1 - t)) + 2 * ctrlPointA.y * t * (1 - t) + endPoint.y * (t * t));
        return new Point(x, y);
    }
}

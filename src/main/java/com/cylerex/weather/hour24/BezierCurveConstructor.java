package com.cylerex.weather.hour24;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one smooth path through the points in their order: each span is a cubic Bezier whose
 * control points sit halfway across it at the heights of its two ends, so the curve runs level
 * through every point.
 */
public class BezierCurveConstructor {

    private final List<PointF> points = new ArrayList<>();

    public void addPoints(List<PointF> points, boolean leftHalf) {
        this.points.addAll(points);
    }

    public Path constructPath() {
        Path path = new Path();
        if (points.isEmpty()) {
            return path;
        }
        PointF prev = points.get(0);
        path.moveTo(prev.x, prev.y);
        for (int i = 1; i < points.size(); i++) {
            PointF point = points.get(i);
            float midX = (prev.x + point.x) / 2;
            path.cubicTo(midX, prev.y, midX, point.y, point.x, point.y);
            prev = point;
        }
        return path;
    }
}

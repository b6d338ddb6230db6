/*
 * Draws the rim, a fixed mark at the top, then the four cardinal letters on a canvas turned by the
 * negative azimuth.
 */
package com.obvilor.gpsspeedometer.navigationapp.compass.sensor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A compass dial turned by the azimuth, so that its N points north, under a fixed heading mark.
 */
public class CompassView2 extends SensorView {
    private static final String[] POINTS = {"N", "E", "S", "W"};

    public CompassView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = drawRim(canvas);
        // Drawn before the rotation, in the white fill drawRim leaves, so the mark stays at the
        // top.
        canvas.drawRect(cx - radius / 60f, cy - radius, cx + radius / 60f, cy - radius * 0.75f, paint);

        canvas.save();
        // Facing east (azimuth 90) turns the dial 90 degrees anticlockwise, bringing E to the top
        // and N to the left.
        canvas.rotate(-sensorValue.getAzimuth(), cx, cy);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 5f);
        for (String point : POINTS) {
            paint.setColor("N".equals(point) ? Color.RED : Color.WHITE);
            canvas.drawText(point, cx, cy - radius * 0.55f, paint);
            // Each letter is drawn at the top of the current rotation, then the canvas turns 90
            // degrees clockwise for the next: N, E, S, W.
            canvas.rotate(90, cx, cy);
        }
        canvas.restore();
    }
}

package com.obvilor.gpsspeedometer.navigationapp.compass.sensor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A spirit level: the bubble sits in the middle when the phone lies flat and moves with roll
 * (across) and pitch (up and down), reaching the rim at 90 degrees.
 */
public class AccelerometerView extends SensorView {

    public AccelerometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = drawRim(canvas);
        float bubble = radius / 5f;
        paint.setColor(Color.GREEN);
        float reach = radius - bubble;
        // Both axes are clamped to ±1, so past 90 degrees the bubble stays at the rim, and reach
        // keeps the whole bubble inside. Radius 100 gives a bubble of 20 and a reach of 80; pitch
        // is negated, so it moves the bubble against its sign on screen.
        float x = Math.max(-1f, Math.min(1f, sensorValue.getRoll() / 90f)) * reach;
        float y = Math.max(-1f, Math.min(1f, -sensorValue.getPitch() / 90f)) * reach;
        canvas.drawCircle(getWidth() / 2f + x, getHeight() / 2f + y, bubble, paint);
    }
}

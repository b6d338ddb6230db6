package com.obvilor.gpsspeedometer.navigationapp.compass.sensor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spirit level: the bubble sits in the middle when the phone lies flat and moves with roll
 * (across) and pitch (up and down), reaching the rim at 90 degrees.
 */
public class AccelerometerView extends View {
    private final SensorValue sensorValue = new SensorValue(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AccelerometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensorValue getSensorValue() {
        return sensorValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        float bubble = radius / 5f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 30f);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GREEN);
        float reach = radius - bubble;
        float x = Math.max(-1f, Math.min(1f, sensorValue.getRoll() / 90f)) * reach;
        float y = Math.max(-1f, Math.min(1f, -sensorValue.getPitch() / 90f)) * reach;
        canvas.drawCircle(cx + x, cy + y, bubble, paint);
    }
}

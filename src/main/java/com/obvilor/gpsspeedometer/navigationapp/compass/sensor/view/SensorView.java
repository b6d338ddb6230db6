package com.obvilor.gpsspeedometer.navigationapp.compass.sensor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round view that draws its SensorValue inside a white rim and redraws when the value changes.
 */
public abstract class SensorView extends View {
    final SensorValue sensorValue = new SensorValue(this);
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    SensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SensorValue getSensorValue() {
        return sensorValue;
    }

    /**
     * Draws the rim around the centre and gives back its radius.
     */
    float drawRim(Canvas canvas) {
        // Using 90% of half the shorter side leaves room for the stroke; a 400x600 view gives a
        // radius of 180.
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.9f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 30f);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        // The style goes back to FILL so subclasses draw solid shapes and text after the rim.
        paint.setStyle(Paint.Style.FILL);
        return radius;
    }
}

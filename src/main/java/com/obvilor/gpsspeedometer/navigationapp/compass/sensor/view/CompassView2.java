package com.obvilor.gpsspeedometer.navigationapp.compass.sensor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A compass dial turned by the azimuth, so that its N points north, under a fixed heading mark.
 */
public class CompassView2 extends View {
    private static final String[] POINTS = {"N", "E", "S", "W"};
    private final SensorValue sensorValue = new SensorValue(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CompassView2(Context context, AttributeSet attrs) {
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
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 30f);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.drawLine(cx, cy - radius, cx, cy - radius * 0.75f, paint);

        canvas.save();
        canvas.rotate(-sensorValue.getAzimuth(), cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 5f);
        for (String point : POINTS) {
            paint.setColor("N".equals(point) ? Color.RED : Color.WHITE);
            canvas.drawText(point, cx, cy - radius * 0.55f, paint);
            canvas.rotate(90, cx, cy);
        }
        canvas.restore();
    }
}

// Stand-in for the SpeedView gauge library (not served by the registries here): a small View that
// draws an arc filled up to the speed, with the speed and its unit in the middle.
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SpeedView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int maxSpeed = 100;
    private int speed;
    private String unit = "";

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
        speedTo(speed);
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    /** Shows the speed, kept within 0 and the maximum. */
    public void speedTo(int speed) {
        this.speed = Math.max(0, Math.min(speed, maxSpeed));
        invalidate();
    }

    public int getSpeed() {
        return speed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        RectF arc = new RectF(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(arc, 135, 270, false, paint);
        paint.setColor(Color.rgb(0, 200, 83));
        canvas.drawArc(arc, 135, 270f * speed / maxSpeed, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 5f);
        canvas.drawText(String.valueOf(speed), size / 2f, size / 2f, paint);
        paint.setTextSize(size / 10f);
        canvas.drawText(unit, size / 2f, size * 0.68f, paint);
    }
}

/*
 * Draws text over a filled circle with a colored ring. draw() squares the view to its larger side,
 * paints a stroke-colored circle, then a solid-colored one inset by strokeWidth pixels, and lets
 * the text view draw last so the text stays on top. The setters must run before drawing, or unset
 * colors stay 0 (fully transparent) and the ring width stays 0.
 */
package com.daltabex.application.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CircularTextView extends AppCompatTextView {
    int strokeColor;
    int solidColor;
    private float strokeWidth;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CircularTextView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint circleS = new Paint();
        circleS.setColor(solidColor);
        circleS.setFlags(Paint.ANTI_ALIAS_FLAG);

        Paint circleT = new Paint();
        circleT.setColor(strokeColor);
        circleT.setFlags(Paint.ANTI_ALIAS_FLAG);

        int h = this.getHeight();
        int w = this.getWidth();

        // For a 40 by 100 view, diameter is 100 and radius 50, so both circles are centered at
        // (50, 50).
        int diameter = ((h > w) ? h : w);
        int radius = diameter / 2;

        this.setHeight(diameter);
        this.setWidth(diameter);

        canvas.drawCircle(radius, radius, radius, circleT);
        canvas.drawCircle(radius, radius, radius - strokeWidth, circleS);
        super.draw(canvas);
    }

    public void setStrokeWidth(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels: 4 dp at density 2.0 gives 8 px.
        strokeWidth = dp * scale;
    }

    public void setStrokeColor(String color) {
        strokeColor = Color.parseColor(color);
    }

    public void setSolidColor(String color) {
        try {
            solidColor = Color.parseColor(color);
        } catch (Exception e) {
            solidColor = Color.parseColor("#909090");
        }
    }
}

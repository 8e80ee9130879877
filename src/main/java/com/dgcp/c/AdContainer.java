/*
 * draw() passes the superclass drawing to RoundedLayout.drawRounded. That call saves the canvas,
 * clips it to a rounded rect of the view's current size using the radius fixed at construction,
 * draws, and restores the canvas.
 */
package com.dgcp.c;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.LinearLayout;

import com.dgcp.widget.RoundedLayout;

/**
 * A LinearLayout whose drawing is clipped to rounded corners.
 */
public class AdContainer extends LinearLayout {

    private final int cornerRadius;

    public AdContainer(Context context, int cornerRadius) {
        super(context);
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        RoundedLayout.drawRounded(canvas, this, cornerRadius, () -> super.draw(canvas));
    }
}

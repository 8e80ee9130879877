/*
 * draw() passes the superclass drawing to RoundedLayout.drawRounded. That call saves the canvas,
 * clips it to a rounded rect of the view's current size using the radius fixed at construction,
 * draws, and restores the canvas.
 */
package com.dgcp.c;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.dgcp.widget.RoundedLayout;

/**
 * An ImageView whose drawing is clipped to rounded corners.
 */
public class AdImageView extends ImageView {

    private final int cornerRadius;

    public AdImageView(Context context, int cornerRadius) {
        super(context);
        this.cornerRadius = cornerRadius;
    }

    @Override
    public void draw(Canvas canvas) {
        RoundedLayout.drawRounded(canvas, this, cornerRadius, () -> super.draw(canvas));
    }
}

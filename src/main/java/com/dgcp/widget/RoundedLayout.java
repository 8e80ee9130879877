package com.dgcp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose drawing is clipped to rounded corners.
 */
public class RoundedLayout extends RelativeLayout {

    private final int cornerRadius;

    public RoundedLayout(Context context, int cornerRadius) {
        super(context);
        this.cornerRadius = cornerRadius;
    }

    /**
     * Runs the view's drawing on the canvas clipped to its bounds with the given corner radius.
     */
    public static void drawRounded(Canvas canvas, View view, int cornerRadius, Runnable draw) {
        // Restoring to this count ends the clip with this view's drawing. It doesn't reach
        // anything drawn later on the canvas.
        int saved = canvas.save();
        Path path = new Path();
        // Bounds are in the view's own coordinates, from 0,0 to its size. A radius of 0 gives a
        // plain rectangular clip.
        path.addRoundRect(new RectF(0, 0, view.getWidth(), view.getHeight()), cornerRadius, cornerRadius,
                Path.Direction.CW);
        canvas.clipPath(path);
        draw.run();
        canvas.restoreToCount(saved);
    }

    @Override
    public void draw(Canvas canvas) {
        drawRounded(canvas, this, cornerRadius, () -> super.draw(canvas));
    }
}

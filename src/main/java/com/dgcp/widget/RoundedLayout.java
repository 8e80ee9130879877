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
     * Clips the canvas to the view's bounds with the given corner radius.
     */
    public static void clipRounded(Canvas canvas, View view, int cornerRadius) {
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, view.getWidth(), view.getHeight()), cornerRadius, cornerRadius,
                Path.Direction.CW);
        canvas.clipPath(path);
    }

    @Override
    public void draw(Canvas canvas) {
        int saved = canvas.save();
        clipRounded(canvas, this, cornerRadius);
        super.draw(canvas);
        canvas.restoreToCount(saved);
    }
}

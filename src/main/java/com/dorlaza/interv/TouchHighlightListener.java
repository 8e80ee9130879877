/*
 * Touch listener for the overlay's continue label that swaps in the pressed background on finger
 * down and restores the normal one on finger up.
 */
package com.dorlaza.interv;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class TouchHighlightListener implements View.OnTouchListener {

    final OAD dialog;
    private final TextView label;
    private final Drawable normalBackground;
    private final Drawable pressedBackground;

    TouchHighlightListener(OAD dialog, TextView label, Drawable normalBackground,
                           Drawable pressedBackground) {
        this.dialog = dialog;
        this.label = label;
        this.normalBackground = normalBackground;
        this.pressedBackground = pressedBackground;
    }

    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                label.setBackground(pressedBackground);
                break;
            case MotionEvent.ACTION_UP:
                label.setBackground(normalBackground);
                break;
        }
        // Returning false leaves the event unconsumed, so the label's click listener still fires
        // on release.
        return false;
    }
}

package com.velderel.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children the player reorders one slot at a time (the arrows of an ordering
 * or matching card).
 */
public class DragLinearLayout extends LinearLayout {

    public DragLinearLayout(Context context) {
        super(context);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves child one slot up (down false) or down (down true); at either end it stays.
     */
    public void moveChild(View child, boolean down) {
        int from = indexOfChild(child);
        int to = down ? from + 1 : from - 1;
        if (from < 0 || to < 0 || to >= getChildCount()) return;
        removeViewAt(from);
        addView(child, to);
    }
}

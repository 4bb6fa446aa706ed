package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the TimelineView of the Timeline-View library (com.github.vipulasri.timelineview),
 * which no registry here serves. Only the members the app calls: a vertical line through the row
 * with a marker on it, the marker image and colour, and the line type of a row in a list.
 */
public class TimelineView extends View {

    /** Line types: a row in the middle, the first row, the last row, the only row. */
    public static final int NORMAL = 0, BEGIN = 1, END = 2, ONLY_ONE = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int markerSize;
    private Drawable marker;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * density);
        markerSize = (int) (20 * density);
    }

    /**
     * The line type of the row at position in a list of total rows.
     */
    public static int getTimeLineViewType(int position, int total) {
        if (total == 1) return ONLY_ONE;
        if (position == 0) return BEGIN;
        if (position == total - 1) return END;
        return NORMAL;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker == null ? null : marker.mutate();
        invalidate();
    }

    public void setMarkerColor(int color) {
        if (marker != null) marker.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        canvas.drawLine(centerX, 0, centerX, getHeight(), linePaint);
        if (marker != null) {
            int half = Math.min(markerSize, Math.min(getWidth(), getHeight())) / 2;
            marker.setBounds(centerX - half, centerY - half, centerX + half, centerY + half);
            marker.draw(canvas);
        }
    }
}

package com.dravera.hair.changer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar whose fill starts at a start point. It runs from 0 to 2 and its thumb first stands at
 * the start point, 1; the part between the start point and the thumb is highlighted. Pressing or
 * dragging along the bar moves the thumb and reports the value under it, held within the ends.
 */
public class StartPointSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onValueChanged(StartPointSeekBar seekBar, double value);
    }

    private static final double MIN_VALUE = 0;
    private static final double MAX_VALUE = 2;
    private static final double START_VALUE = 1;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private double value = START_VALUE;
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(0xFFB0BEC5);
        trackPaint.setStrokeWidth(4 * density);
        rangePaint.setColor(0xFFFF9800);
        rangePaint.setStrokeWidth(4 * density);
        thumbPaint.setColor(0xFFFFFFFF);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The thumb's centre can only travel from one radius in from the left to one radius in
            // from the right, so the usable track is the width less two radii. With width 220 and
            // radius 10, x = 110 gives fraction 0.5 and value 1, the start point.
            double fraction = (event.getX() - thumbRadius) / (getWidth() - 2 * thumbRadius);
            // Clamping the fraction keeps the value within 0 to 2 when the finger strays past
            // either end or outside the view.
            value = MIN_VALUE + Math.max(0, Math.min(1, fraction)) * (MAX_VALUE - MIN_VALUE);
            invalidate();
            if (listener != null) {
                listener.onValueChanged(this, value);
            }
        }
        // Returning true for every action, including those it ignores, keeps the gesture's later
        // MOVE and UP events coming to this view after DOWN.
        return true;
    }

    /**
     * This is the inverse of the mapping in onTouchEvent, so a touch and the thumb drawn for its
     * value land on the same x.
     */
    private float positionOf(double v) {
        return (float) (thumbRadius + (v - MIN_VALUE) / (MAX_VALUE - MIN_VALUE) * (getWidth() - 2 * thumbRadius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        canvas.drawLine(positionOf(MIN_VALUE), centerY, positionOf(MAX_VALUE), centerY, trackPaint);
        // When the value is below the start point, this line runs leftwards from the middle. At
        // exactly 1 it has no length.
        canvas.drawLine(positionOf(START_VALUE), centerY, positionOf(value), centerY, rangePaint);
        canvas.drawCircle(positionOf(value), centerY, thumbRadius, thumbPaint);
    }
}

/*
 * Draws a progress ring. A faint full circle forms the track, and an arc starts at twelve o'clock
 * and sweeps clockwise by the share value/max. An optional filled inner disc and an optional
 * centred label sit inside. Setters change style fields and mostly call invalidate, so the next
 * onDraw picks them up. showValue sets max and either shows the value at once or runs a
 * ValueAnimator from 0 that updates value and redraws each frame.
 */
package sy.sawaisp.sawapp.controller.views.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * A ring filled clockwise from the top in proportion to value / max, with the value and its unit
 * written in the centre. showValue can animate the fill from zero over animDuration.
 */
public class CircleDisplay extends View {

    private float value = 0f;
    private float max = 100f;
    /**
     * Ring thickness as a percent of the radius; 50 makes the ring half the radius thick.
     */
    private float valueWidthPercent = 50f;
    private boolean drawText = true;
    private boolean drawInnerCircle = true;
    /**
     * Number of decimal places in the label.
     */
    private int formatDigits = 0;
    private String unit = "";
    private boolean touchEnabled = true;
    /**
     * Milliseconds used by the next animated showValue.
     */
    private int animDuration = 1000;
    /**
     * Zero or a negative step turns rounding off.
     */
    private float stepSize = 1f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;

    public CircleDisplay(Context context) {
        super(context);
        init();
    }

    public CircleDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        arcPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStyle(Paint.Style.STROKE);
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setColor(Color.DKGRAY);
        setTextSize(24f);
    }

    public void setValueWidthPercent(float percent) {
        valueWidthPercent = percent;
        invalidate();
    }

    /**
     * The size is in sp.
     */
    public void setTextSize(float size) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                getResources().getDisplayMetrics()));
        invalidate();
    }

    /**
     * The filled part and the text take this colour; the empty part of the ring a faint copy.
     */
    public void setColor(int color) {
        arcPaint.setColor(color);
        textPaint.setColor(color);
        backPaint.setColor(color);
        // setAlpha must come after setColor, because setColor replaces the alpha as well. 50 of
        // 255 is about a fifth opacity.
        backPaint.setAlpha(50);
        invalidate();
    }

    public void setDrawText(boolean drawText) {
        this.drawText = drawText;
        invalidate();
    }

    public void setDrawInnerCircle(boolean drawInnerCircle) {
        this.drawInnerCircle = drawInnerCircle;
        invalidate();
    }

    public void setFormatDigits(int digits) {
        formatDigits = digits;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    /**
     * When false the view lets touches pass through.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setAnimDuration(int durationMillis) {
        // An animation already running keeps its old duration.
        animDuration = durationMillis;
    }

    /**
     * The shown value is rounded to a multiple of this step.
     */
    public void setStepSize(float stepSize) {
        // No invalidate here, so the new step shows on the next draw.
        this.stepSize = stepSize;
    }

    public void showValue(float toShow, float total, boolean animated) {
        // max is set before either branch, so the sweep uses the new total from the first animated
        // frame.
        max = total;
        if (animator != null) {
            // Cancelling stops an earlier animation from overwriting value with its later frames.
            animator.cancel();
        }
        if (animated) {
            // Always animates up from 0, not from the value currently shown.
            animator = ValueAnimator.ofFloat(0f, toShow);
            animator.setDuration(animDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    value = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            value = toShow;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius fits the padded box, but cx and cy are the whole view's centre, so unequal
        // padding shifts the ring against the content area.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        // Example: a 200 px view with no padding gives radius 100. At 50 percent the ring is 50
        // thick, and its stroke is centred at middle = 75, so it spans 50 to 100 from the centre.
        float ringWidth = radius * valueWidthPercent / 100f;
        arcPaint.setStrokeWidth(ringWidth);
        backPaint.setStrokeWidth(ringWidth);
        float middle = radius - ringWidth / 2f;
        oval.set(cx - middle, cy - middle, cx + middle, cy + middle);

        // Example: value 37.4 with step 5 rounds to 35, and the label shows this rounded value
        // too.
        float shown = stepSize > 0 ? Math.round(value / stepSize) * stepSize : value;
        // Values above max clamp to a full circle, and a max of 0 or less draws no arc. With shown
        // 35 and max 100 the sweep is 126 degrees.
        float sweep = max > 0 ? 360f * Math.min(shown, max) / max : 0f;
        canvas.drawCircle(cx, cy, middle, backPaint);
        canvas.drawArc(oval, -90f, sweep, false, arcPaint);

        if (drawInnerCircle) {
            // radius - ringWidth is the ring's inner edge, so the disc fills exactly the hole.
            canvas.drawCircle(cx, cy, radius - ringWidth, innerPaint);
        }
        if (drawText) {
            // Locale.US keeps a dot as the decimal mark. With formatDigits 1 the pattern is
            // "%.1f", so 35 prints as "35.0" followed by the unit.
            String text = String.format(Locale.US, "%." + formatDigits + "f", shown) + unit;
            // Centres the text vertically on its ascent and descent.
            float y = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, cx, y, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false when disabled, so the touch is not consumed by this view.
        return touchEnabled && super.onTouchEvent(event);
    }
}

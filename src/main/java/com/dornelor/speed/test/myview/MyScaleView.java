/*
 * Draws a gauge of a 240-degree arc, numeric labels around it and a needle whose angle comes from
 * position. Callers set the labels with setsNums and move the needle with animateTo or moveTo;
 * each move cancels the running animation first, so one animator drives position at a time, and
 * the AnimEndListener hears only runs that end uncancelled.
 */
package com.dornelor.speed.test.myview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The speed gauge: a dial of 240 steps, one degree each, with the labels of setsNums spread evenly
 * over it, and a needle at the current step that the animations move.
 */
public class MyScaleView extends View {
    private static final int STEPS = 240;
    /**
     * Canvas angles run clockwise from three o'clock, so the arc spans 150 to 390 degrees and
     * leaves its gap at the bottom.
     */
    private static final int START_ANGLE = 150;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dial = new RectF();
    private int[] nums = new int[0];
    /**
     * Needle offset in degrees past START_ANGLE: 0 points at the first label and 240 at the last.
     */
    private float position;
    private ValueAnimator animator;
    private AnimEndListener listener;

    public interface AnimEndListener {
        void onAnimEnd();
    }

    public MyScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setsNums(int[] nums) {
        this.nums = nums;
        invalidate();
    }

    public void setOnAnimListener(AnimEndListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the needle from step from to step to, starting after delay ms and lasting duration ms.
     * The listener hears the end unless the animation was cancelled.
     */
    public void animateTo(int from, int to, long delay, long duration) {
        // Cancelling the old animator fires its cancel and then its end callback, and that
        // animator's own cancelled flag keeps the end from reaching the listener.
        cancelAnimation();
        animator = ValueAnimator.ofFloat(from, to);
        animator.setStartDelay(delay);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Held per animator, so a cancel silences only that run.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onAnimEnd();
                }
            }
        });
        animator.start();
    }

    public void moveTo(int from, int to, long delay, long duration) {
        animateTo(from, to, delay, duration);
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy) * 0.8f;
        dial.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 15);
        paint.setColor(0xFF546E7A);
        canvas.drawArc(dial, START_ANGLE, STEPS, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(r / 7);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < nums.length; i++) {
            // Labels are spread evenly over the 240 degrees: seven of them sit 40 degrees apart,
            // from 150 to 390. The max with 1 keeps a single label from dividing by zero and puts
            // it at the start.
            double angle = Math.toRadians(START_ANGLE + i * STEPS / Math.max(1f, nums.length - 1));
            // Labels sit at three quarters of the radius, inside the arc, horizontally centred on
            // that point with their baseline on it.
            canvas.drawText(String.valueOf(nums[i]), cx + (float) (Math.cos(angle) * r * 0.75),
                    cy + (float) (Math.sin(angle) * r * 0.75), paint);
        }
        paint.setColor(0xFF43A047);
        paint.setStrokeWidth(r / 25);
        double needle = Math.toRadians(START_ANGLE + position);
        canvas.drawLine(cx, cy, cx + (float) (Math.cos(needle) * r * 0.9), cy + (float) (Math.sin(needle) * r * 0.9), paint);
    }
}

// Stand-in replacement of the daimajia swipe library's SwipeLayout, not the real one.
// A FrameLayout whose last child (the surface) is dragged left to reveal its
// first child (the bottom view, e.g. a delete button laid at the end).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class SwipeLayout extends FrameLayout {

    // Swipe callbacks.
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);
        void onOpen(SwipeLayout layout);
        void onStartClose(SwipeLayout layout);
        void onClose(SwipeLayout layout);
        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);
        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private boolean swipeEnabled = true, clickToClose, opened, dragging;
    private float downX, downY, startTx;
    private long downTime;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setClickToClose(boolean enabled) {
        clickToClose = enabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void open() {
        settle(true);
    }

    public void close() {
        settle(false);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getChildCount() < 2) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            onDown(ev);
            // While open, a tap on the surface is ours (click to close).
            View s = surface();
            float x = ev.getX() - s.getTranslationX();
            return opened && clickToClose && x >= s.getLeft() && x < s.getRight();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE ? checkDrag(ev) : dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getChildCount() < 2) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkDrag(ev)) {
                    float tx = startTx + ev.getX() - downX;
                    // Only a leftward reveal of the first child is handled here; the library's
                    // SwipeLayout also supports right, top and bottom drag edges and its pull-out
                    // and lay-down show modes.
                    setSurface(Math.max(-getChildAt(0).getWidth(), Math.min(0, tx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Rough velocity in px/s over the whole gesture.
                    float dt = Math.max(1, ev.getEventTime() - downTime) / 1000f;
                    float xvel = (ev.getX() - downX) / dt, yvel = (ev.getY() - downY) / dt;
                    fire(l -> l.onHandRelease(this, xvel, yvel));
                    settle(surface().getTranslationX() < -getChildAt(0).getWidth() / 2f);
                } else if (opened && clickToClose) {
                    close();
                }
                break;
        }
        return true;
    }

    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downTime = ev.getEventTime();
        startTx = surface().getTranslationX();
        dragging = false;
    }

    // Starts a drag on a mostly horizontal move past the slop (leftward, or any way while open).
    private boolean checkDrag(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                && (dx < 0 || startTx < 0)) {
            dragging = true;
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            fire(l -> { if (opened) l.onStartClose(this); else l.onStartOpen(this); });
        }
        return dragging;
    }

    private void setSurface(float tx) {
        View s = surface();
        if (s.getTranslationX() == tx) return;
        s.setTranslationX(tx);
        fire(l -> l.onUpdate(this, s.getLeft() + (int) tx, s.getTop()));
    }

    // Puts the surface at its open or closed place and reports it.
    private void settle(boolean open) {
        if (getChildCount() < 2 || (!dragging && open == opened)) return;
        if (!dragging) fire(l -> { if (open) l.onStartOpen(this); else l.onStartClose(this); });
        dragging = false;
        // The surface jumps straight to its place here, while the library's open() and close()
        // slide it there with a smooth animation by default.
        setSurface(open ? -getChildAt(0).getWidth() : 0);
        opened = open;
        fire(l -> { if (open) l.onOpen(this); else l.onClose(this); });
    }

    private void fire(Consumer<SwipeListener> call) {
        for (SwipeListener l : new ArrayList<>(listeners)) call.accept(l);
    }
}

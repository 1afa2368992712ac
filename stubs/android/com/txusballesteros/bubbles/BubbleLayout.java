/*
 * Moves the window by the raw finger offset from touch-down once that offset first passes the
 * touch slop, and an up with no drag is a click. The manager field must be set before any drag.
 */
package com.txusballesteros.bubbles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Stand-in for the floating-bubble library's bubble: an overlay window that a tap clicks and a
 * drag moves. BubblesManager removes it when it is released over the trash.
 */
public class BubbleLayout extends FrameLayout {
    BubblesManager manager;
    private OnBubbleClickListener clickListener;
    private float downX, downY;
    private int startX, startY;
    private boolean dragging;

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBubbleClickListener(OnBubbleClickListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                if (dragging || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    params.x = startX + dx;
                    params.y = startY + dy;
                    manager.onBubbleDragged(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    manager.onBubbleReleased(this);
                } else {
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (clickListener != null) {
            clickListener.onBubbleClick(this);
        }
        return true;
    }

    public interface OnBubbleClickListener {
        void onBubbleClick(BubbleLayout bubble);
    }
}

package com.txusballesteros.bubbles;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * Stand-in for the floating-bubble library's manager: adds bubbles as overlay windows through the
 * WindowManager and shows a trash window at the bottom while one is dragged; a bubble released
 * over the trash is removed.
 */
public class BubblesManager {
    private final Context context;
    private final WindowManager windowManager;
    private int trashLayoutId;
    private View trash;

    private BubblesManager(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Adds the trash window at once through the WindowManager, unlike the library, which binds its
     * own service to hold the windows and reports readiness through a callback.
     */
    public void initialize() {
        trash = LayoutInflater.from(context).inflate(trashLayoutId, null);
        trash.setVisibility(View.GONE);
        WindowManager.LayoutParams params = overlayParams(0, 0);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(trash, params);
    }

    public void addBubble(BubbleLayout bubble, int x, int y) {
        bubble.manager = this;
        windowManager.addView(bubble, overlayParams(x, y));
    }

    void onBubbleDragged(BubbleLayout bubble) {
        trash.setVisibility(View.VISIBLE);
        windowManager.updateViewLayout(bubble, bubble.getLayoutParams());
    }

    void onBubbleReleased(BubbleLayout bubble) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int left = (dm.widthPixels - trash.getWidth()) / 2;
        int top = dm.heightPixels - trash.getHeight();
        trash.setVisibility(View.GONE);
        if (Rect.intersects(new Rect(params.x, params.y, params.x + bubble.getWidth(), params.y + bubble.getHeight()),
                new Rect(left, top, left + trash.getWidth(), top + trash.getHeight()))) {
            windowManager.removeView(bubble);
        }
    }

    private static WindowManager.LayoutParams overlayParams(int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        return params;
    }

    public static class Builder {
        private final BubblesManager manager;

        public Builder(Context context) {
            manager = new BubblesManager(context);
        }

        public Builder setTrashLayout(int trashLayoutId) {
            manager.trashLayoutId = trashLayoutId;
            return this;
        }

        public BubblesManager build() {
            return manager;
        }
    }
}

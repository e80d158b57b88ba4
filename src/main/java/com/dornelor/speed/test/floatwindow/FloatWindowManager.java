/*
 * Keeps one floating view above other apps and lets the user drag it, with a single instance
 * shared through getInstance. initLayoutParams builds the window parameters once. show and hide
 * post to the main looper, where the attached flag decides whether addView or removeView runs, so
 * a repeated call does nothing. The touch listener moves the window by changing that same
 * layoutParams object, snaps it to the nearer side edge on release, and dims it two seconds later.
 * initLayoutParams must run before show or a drag, because layoutParams is created only there.
 */
package com.dornelor.speed.test.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dornelor.speed.test.util.AppStoreHelper;
import com.dornelor.speed.test.myview.FloatStateView;

/**
 * 悬浮窗管理器
 */
public class FloatWindowManager {
    /**
     * Created once by initLayoutParams and then changed in place by the touch listener; each
     * updateViewLayout call passes its current x, y and alpha.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    private Context appContext;

    private static FloatWindowManager instance;

    private FloatStateView floatView;

    /**
     * True after addView succeeds and false again after removeView succeeds; it is read and
     * written only in runnables run by mainHandler, so on the main thread.
     */
    boolean attached = false;

    Handler mainHandler;

    private FloatWindowManager(Context context) {
        this.appContext = context.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The view is built from the passed context, not from appContext, and it lives as long as
        // the single instance.
        floatView = new FloatStateView(context);
        floatView.setOnTouchListener(touchListener);
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // Even an empty click listener marks the view clickable, so the view's own touch handling
        // still sees the gesture whenever onTouch returns false.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
    public int getScreenWidth() {
        // Width of the default display in pixels, read again on each call.
        return windowManager.getDefaultDisplay().getWidth();
    }
    public void setText(String s) {
        floatView.setSpeedText(s);
    }

    /**
     * Creates the instance lazily on the first call; the context passed to any later call is
     * ignored.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatWindowManager(context);
        }
        return instance;
    }

    /**
     * 初始化 LayoutParams
     */
    public void initLayoutParams() {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = floatView.width;
            layoutParams.height = floatView.height;
            // TOP|LEFT gravity makes x and y pixel offsets from the top-left corner, so the view
            // starts 3dp from the left and 400dp down.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            layoutParams.x = AppStoreHelper.dpToPx(3);
            layoutParams.y = AppStoreHelper.dpToPx(400);
            // API levels 19 through 23 get TYPE_TOAST; every other level, including those below
            // 19, gets TYPE_SYSTEM_ERROR.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            // Not focusable, so key input stays with the app underneath; not touch modal, so
            // touches outside the view pass through to other windows.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.format = PixelFormat.RGBA_8888;
        }
    }

    /**
     * 显示
     */
    public void show() {
        // attached changes only when the posted runnable runs, so it is checked there, after any
        // earlier show() or hide(). If addView throws, it stays false and a later show() tries
        // again.
        if (windowManager != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (attached) {
                        return;
                    }
                    try {
                        windowManager.addView(floatView, layoutParams);
                        layoutParams.alpha = 0.4f;
                        attached = true;
                    }catch (Exception e){
                        Log.e("rqy","exception "+e.getMessage());
                    }

                }
            });

        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        if (windowManager != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Mirrors show: the removal is skipped unless the view is attached, and
                    // attached is cleared only after removeView returns.
                    if (!attached) {
                        return;
                    }
                    try {
                        windowManager.removeView(floatView);
                        attached = false;
                    }catch (Exception e){
                        Log.e("rqy","exception"+e.getMessage());
                    }

                }
            });


        }
    }

    /**
     * 悬浮窗事件监听
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {


        // downX and downY track the last move point that was applied, while rawDownX and rawDownY
        // stay at the press point for the drag threshold and the click test.
        private float downX;
        private float downY;
        private float rawDownX;
        private float rawDownY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.rawDownX = this.downX = event.getRawX();
                    this.rawDownY = this.downY = event.getRawY();
                    // Full opacity while the view is touched; the window gets it with the next
                    // updateViewLayout, made by a move or by the release.
                    layoutParams.alpha = 1;
                    break;

                case MotionEvent.ACTION_UP:
                    float upX = event.getRawX();
                    // 松手后贴靠到较近的屏幕边缘
                    if (upX > getScreenWidth() / 2) {
                        // Example: on a 1080px screen with a 150px view, x becomes 1080 - 150 -
                        // 3dp. A release at exactly x 540 is not greater than half the width, so
                        // the view snaps left.
                        layoutParams.x = getScreenWidth() - floatView.width - AppStoreHelper.dpToPx(3);
                        floatView.setDragState(2);
                    } else {
                        layoutParams.x = AppStoreHelper.dpToPx(3);
                        floatView.setDragState(1);
                    }
                    try {
                        windowManager.updateViewLayout(floatView, layoutParams);

                    } catch (Exception e) {
                    }
                    // Dims the view again, but applies the change only after 2 s, and the update
                    // is skipped if the view has been hidden by then.
                    layoutParams.alpha = 0.4f;
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (attached) {
                                try {
                                    windowManager.updateViewLayout(floatView, layoutParams);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }, 2000);
                    // Returns true when the finger moved more than 50px horizontally, which
                    // consumes the release so no click fires; a vertical-only drag still returns
                    // false.
                    return Math.abs(upX - rawDownX) > 50;

                case MotionEvent.ACTION_MOVE:

                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();

                    // 计算偏移量
                    float dx = x - this.downX;
                    float dy = y - this.downY;
                    // Moves within 50px of the press point on both axes are ignored, so a tap does
                    // not shift the window. The first move past that still measures dx from the
                    // press point, so the window jumps the whole distance: a press at 100 and a
                    // move to 160 give dx 60.
                    if (Math.abs(x-this.rawDownX)<50 && Math.abs(y-this.rawDownY)<50  ) {
                        break;
                    }
                    floatView.setDragState(0);

                    // The float deltas are added to int fields, so any fraction is dropped.
                    layoutParams.x += dx;
                    layoutParams.y += dy;
                    try {
                        windowManager.updateViewLayout(floatView, layoutParams);
                    } catch (Exception ignored) {
                    }

                    // 记录当前坐标作为下一次计算的上一次移动的位置坐标
                    this.downX = (int) event.getRawX();
                    this.downY = (int) event.getRawY();
                    break;
            }

            // Down and move return false so the view's own handling still sees the gesture.
            return false;
        }
    };


}

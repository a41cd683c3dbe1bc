/*
 * Collects screen taps that land outside a target view and reports them in batches as a tracking
 * event. Touch events passed to onTouchEvent go through a GestureDetector, and each completed
 * single tap is checked against the target view's on-screen bounds. An outside tap is queued, and
 * pointIndex counts the queued points. When three points are queued, reportTapPoints drains them
 * into one "loginview_outside_click" event. setTargetView must be called before the first tap
 * reaches handleSingleTap, because the bounds check reads that view directly.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AutoClickDetector {

    public static final String TAG = "AutoClickDetector";

    private Context mContext;

    private View mTargetView;

    private GestureDetector mGestureDetector;

    /**
     * Number of points currently waiting in pointQueue; reportTapPoints polls exactly this many
     * and brings it back to zero.
     */
    private int pointIndex;

    private final int reportPointCount = 3;

    private ConcurrentLinkedQueue<Point> pointQueue;

    private Rect mTargetViewViewRect;


    public AutoClickDetector(Context context) {
        mContext = context.getApplicationContext();
        // The main-looper Handler makes the detector's internal timing messages run on the main
        // thread.
        mGestureDetector = new GestureDetector(mContext,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        handleSingleTap(e);
                        return super.onSingleTapUp(e);
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true for the down event makes onTouchEvent report it as
                        // handled, so a caller that passes that value back keeps receiving the
                        // gesture, and the up that triggers onSingleTapUp arrives.
                        return true;
                    }
                }, new Handler(Looper.getMainLooper())
        );
        pointQueue = new ConcurrentLinkedQueue<>();
        mTargetViewViewRect = new Rect();
    }


    /**
     * Renders a point as "x|y", so (120, 45) becomes "120|45"; a null point, which poll returns on
     * an empty queue, becomes an empty string.
     */
    private String formatPoint(Point point) {
        if (point == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(point.x).append("|").append(point.y);
        return sb.toString();
    }

    private void handleSingleTap(MotionEvent ev) {
        // Raw coordinates are screen-based, matching the bounds that isTargetViewZone builds from
        // getLocationOnScreen.
        int x = (int)ev.getRawX();
        int y = (int)ev.getRawY();
        if (!isTargetViewZone(mTargetView, mTargetViewViewRect, x, y)) {
            LogHelper.d(TAG, "click on login view outside");
            pointQueue.add(new Point(x, y));
            ++ pointIndex;
            if (pointIndex >= reportPointCount) {
                reportTapPoints();
            }
        }
    }

    /**
     * Turns the view's drawing rect into screen coordinates by shifting it by the view's on-screen
     * position. For an unscrolled 300x50 view at (100, 200) the rect becomes (100, 200, 400, 250).
     * Rect.contains excludes the right and bottom edges, so a tap at (400, 210) counts as outside.
     * The passed rect is overwritten as scratch space.
     */
    private boolean isTargetViewZone(View targetView, Rect rect, int x, int y) {
        targetView.getDrawingRect(rect);
        int[] position = new int[2];
        targetView.getLocationOnScreen(position);
        rect.left = position[0];
        rect.top = position[1];
        rect.right = rect.right + position[0];
        rect.bottom = rect.bottom + position[1];
        return rect.contains(x, y);
    }


    public boolean onTouchEvent(MotionEvent ev) {
        return mGestureDetector.onTouchEvent(ev);
    }


    /**
     * Removes pointIndex points from the head of the queue, formats each one and resets pointIndex
     * to zero. It can also be called directly to flush fewer than three points, and it does
     * nothing when none are pending.
     */
    public void reportTapPoints() {
        if (pointIndex <= 0) {
            return;
        }
        List<String> pointStrList = new ArrayList<String>();
        while (pointIndex > 0) {
            Point point = pointQueue.poll();
            pointStrList.add(formatPoint(point));
            --pointIndex;
        }
        LogHelper.d(TAG, "report tap points");
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("points", pointStrList);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui",
                "loginview_outside_click", eventMap);
    }



    public void setTargetView(View targetView) {
        mTargetView = targetView;
    }


}

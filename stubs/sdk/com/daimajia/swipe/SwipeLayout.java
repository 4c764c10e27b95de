// Stand-in for AndroidSwipeLayout (not served): a row whose surface is dragged right from the left edge to reveal the bottom view.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown }

    public enum DragEdge { Left }

    private final int touchSlop;
    private View bottomView;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** LayDown is the only mode: the bottom view stays in place under the moving surface. */
    public void setShowMode(ShowMode mode) {
    }

    /** The bottom view is shown only while the row is dragged or open, so a closed row can't be tapped through. */
    public void addDrag(DragEdge edge, View bottomView) {
        this.bottomView = bottomView;
        View surface = surfaceView();
        bottomView.setVisibility(surface != null && surface.getTranslationX() > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (surfaceView() == null) {
            return super.onTouchEvent(event);
        }
        track(event);
        return true;
    }

    /** The surface is the top-most child that is not the bottom view. */
    private View surfaceView() {
        if (bottomView == null) {
            return null;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != bottomView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Moves the surface with a horizontal drag; on release it opens if past half the bottom view's width, else closes. */
    private boolean track(MotionEvent event) {
        View surface = surfaceView();
        if (surface == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startTranslation = surface.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    bottomView.setVisibility(VISIBLE);
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // The surface is clamped between 0 and the bottom view's width, and only a
                    // drag from the left edge is handled; the real layout supports the other edges
                    // too.
                    surface.setTranslationX(Math.max(0, Math.min(bottomView.getWidth(), startTranslation + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    boolean open = surface.getTranslationX() > bottomView.getWidth() / 2f;
                    // Snaps straight to open or closed, while the real layout settles there with a
                    // scroll animation.
                    surface.setTranslationX(open ? bottomView.getWidth() : 0);
                    bottomView.setVisibility(open ? VISIBLE : INVISIBLE);
                }
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }
}

/*
 * Turns single taps on RecyclerView rows into position callbacks. Each touch event goes through a
 * GestureDetector; when it completes a tap over a child view, the listener is called with that
 * child's layout position after a short delay. Events are never consumed, so scrolling and the
 * rows themselves still get every touch.
 */
package net.valsavik.mobile.commons;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gestion du clic sur un item du RecyclerView
 */
public final class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener{
    OnItemClickListener listener;
    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener){
        this.listener = listener;
        // Returning true from onSingleTapUp makes onTouchEvent report true only on the up event of
        // a single tap; scrolls and flings report false.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public final boolean onSingleTapUp(MotionEvent e){
                return true;
            }
        });
    }

    @Override
    public final boolean onInterceptTouchEvent(final RecyclerView recyclerView, MotionEvent e){
        // On récupère le widget selectionné
        final View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

        // All three checks must pass: a row under the finger, a listener, and a completed tap.
        if(child != null && listener != null && gestureDetector.onTouchEvent(e)){
            // On notifie le listener après un court délai
            child.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The position is read when the runnable runs, not at tap time, so a layout
                    // change during the delay can change the value reported.
                    listener.onRecyclerItemClick(recyclerView.getChildLayoutPosition(child));
                }
            }, 100);
        }
        // Returning false leaves the event to the RecyclerView and its children, so this listener
        // never blocks scrolling or clicks.
        return false;
    }

    public interface OnItemClickListener{
        void onRecyclerItemClick(int position);
    }
}

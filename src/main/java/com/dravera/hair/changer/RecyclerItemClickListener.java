/*
 * Turns touches on a RecyclerView's children into item click and long-click callbacks. The
 * intercept hook records the child under each touch and its adapter position in shared fields,
 * then feeds the event to a gesture detector whose callbacks hand that recorded child and position
 * to the listener.
 */
package com.dravera.hair.changer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private View activeView;
    private int activePosition;
    private GestureDetector gestureDetector;
    protected ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    protected class GestureListener extends GestureDetector.SimpleOnGestureListener {
        protected GestureListener() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (activeView != null) {
                listener.onItemClick(activeView, activePosition);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (activeView != null) {
                listener.onItemLongClick(activeView, activePosition);
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // GestureDetector goes on to report taps and long presses only when the down event is
            // claimed here.
            return true;
        }
    }

    public RecyclerItemClickListener(Context context, ItemClickListener listener) {
        this.gestureDetector = new GestureDetector(context, new GestureListener());
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        this.activeView = rv.findChildViewUnder(e.getX(), e.getY());
        if (this.activeView != null) {
            this.activePosition = rv.getChildAdapterPosition(this.activeView);
        }
        // A touch over empty space is never claimed; otherwise the detector's result decides, so a
        // down on a child, claimed through onDown, is intercepted.
        if (this.activeView == null || !this.gestureDetector.onTouchEvent(e)) {
            return false;
        }
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

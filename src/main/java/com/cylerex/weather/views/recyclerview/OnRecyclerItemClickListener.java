/*
 * Turns touches on a RecyclerView into item clicks and long clicks. Every touch event, whether
 * intercepted or not, goes to one gesture detector. Its listener finds the child view under the
 * tap or long press and passes that child's view holder to the abstract onItemClick or
 * onItemLongClick. Touches that land on no child are ignored.
 */
package com.cylerex.weather.views.recyclerview;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetectorCompat mGestureDetector;
    private RecyclerView recyclerView;

    public OnRecyclerItemClickListener(RecyclerView recyclerView){
        this.recyclerView = recyclerView;
        mGestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new ItemTouchHelperGestureListener());
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        // Returning false leaves the touch with the RecyclerView and its children; the detector
        // only watches the stream.
        return false;
    }
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public abstract void onItemClick(RecyclerView.ViewHolder viewHolder);
    public abstract void onItemLongClick(RecyclerView.ViewHolder viewHolder);

    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if(view != null){
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                onItemLongClick(viewHolder);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if(view != null){
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                onItemClick(viewHolder);
            }
            // Reports the tap as handled even when it hit no item.
            return true;
        }

    }
}

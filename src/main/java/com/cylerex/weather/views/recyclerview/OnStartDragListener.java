/*
 * Callback taking the view holder whose drag should start.
 */
package com.cylerex.weather.views.recyclerview;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}

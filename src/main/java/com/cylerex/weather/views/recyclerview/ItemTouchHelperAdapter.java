/*
 * Callbacks an adapter implements to move an item between positions or dismiss one.
 */
package com.cylerex.weather.views.recyclerview;

public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}

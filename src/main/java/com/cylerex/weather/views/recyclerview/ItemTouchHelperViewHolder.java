/*
 * Callbacks for a view holder when it becomes selected and when that selection clears.
 */
package com.cylerex.weather.views.recyclerview;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}

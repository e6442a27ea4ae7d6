/*
 * Holds one city row's views, looked up once when the holder is built so binding code can set them
 * directly, and turns the row's activated state on and off as a drag starts and ends.
 */
package com.cylerex.weather.views.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerex.weather.R;

/**
 * One saved city in the list: name, temperature, weather text and icon in a clickable body, and
 * a drag handle.
 */
public class RowViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public TextView mNameText;
    public TextView mTemperatureText;
    public TextView mDetailText;
    public ImageView mIconImage;
    public ImageView mDragImage;
    private View mContent;

    public RowViewHolder(View itemView) {
        super(itemView);
        // getContent hands out this body on its own, apart from the drag handle in mDragImage.
        mContent = itemView.findViewById(R.id.city_item_content);
        mNameText = itemView.findViewById(R.id.city_item_name);
        mTemperatureText = itemView.findViewById(R.id.city_item_temperature);
        mDetailText = itemView.findViewById(R.id.city_item_detail);
        mIconImage = itemView.findViewById(R.id.city_item_icon);
        mDragImage = itemView.findViewById(R.id.city_item_drag);
    }

    public View getContent() {
        return mContent;
    }

    @Override
    public void onItemSelected() {
        // The activated state lets a state list on the row's background mark the row while it is
        // dragged, and onItemClear turns it off again.
        itemView.setActivated(true);
    }

    @Override
    public void onItemClear() {
        itemView.setActivated(false);
    }
}

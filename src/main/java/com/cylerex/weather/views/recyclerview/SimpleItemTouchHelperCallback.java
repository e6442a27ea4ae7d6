/*
 * Connects ItemTouchHelper to an adapter for vertical reordering only. ItemTouchHelper asks
 * getMovementFlags whether a row may be picked up and canDropOver whether it may swap with a
 * target, then reports each swap through onMove to the adapter's onItemMove. onSelectedChanged and
 * clearView bracket a drag, telling a holder that implements ItemTouchHelperViewHolder when it is
 * picked up and released. The first-row flag is read on every call, so changing it takes effect at
 * the next check.
 */
package com.cylerex.weather.views.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Rows move up and down when a drag is started from their handle (no long-press drag, no swipe).
 * With the first item move disabled, row 0 is neither dragged nor displaced.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;
    private boolean mFirstItemMoveDisabled;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    public void disableFirstItemMove(boolean disable) {
        mFirstItemMoveDisabled = disable;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags mean the row cannot be picked up, even when a drag is started for it.
        if (mFirstItemMoveDisabled && viewHolder.getAdapterPosition() == 0) {
            return makeMovementFlags(0, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        // Keeps other rows from swapping into position 0, so the first row stays where it is.
        return !(mFirstItemMoveDisabled && target.getAdapterPosition() == 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter's answer is returned as is, and true tells ItemTouchHelper the swap was
        // made.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}

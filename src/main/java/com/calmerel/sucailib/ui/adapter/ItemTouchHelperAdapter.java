package com.calmerel.sucailib.ui.adapter;

public interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been dragged far enough to trigger a move.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   The resolved position of the moved item.
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Implementers must use this exact spelling to override it.
     */
    void onItemDissmiss(int position);


}

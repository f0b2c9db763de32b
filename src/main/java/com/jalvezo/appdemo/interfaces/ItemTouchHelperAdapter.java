package com.jalvezo.appdemo.interfaces;

/*
 * Use with onSwiped of ItemTouchHelper
 */
public interface ItemTouchHelperAdapter {

    /**
     * position is the adapter position of the swiped item.
     */
    void onItemDismiss(int position);
}

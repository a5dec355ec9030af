package com.ixlerel.dev352399.app751528;

/**
 * Told when an item of a list or grid is tapped.
 */
public interface ItemClickListener {
    /** The item at the adapter position was tapped; the position may be -1 while the list changes. */
    void onItemClick(int position);
}

/*
 * Single-method callback that hands a tapped item's position to whatever handles the tap.
 */
package com.mivorio.dev750372.app905565;

/**
 * Receives the adapter position of a tapped list item.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}

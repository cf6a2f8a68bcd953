/*
 * Receives the position of a tapped grid entry from the grid.
 */
package com.mivorio.dev674155.app786963;

/**
 * Told which grid entry was tapped.
 */
public interface ItemClickListener {
    void openPhoto(int index);
}

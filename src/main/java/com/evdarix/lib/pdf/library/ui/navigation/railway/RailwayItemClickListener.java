/*
 * Callback for a railway tap, carrying the item position and a right-half flag.
 */
package com.evdarix.lib.pdf.library.ui.navigation.railway;

public interface RailwayItemClickListener {
    void onRailwayItemClicked(int position, boolean rightSide);
}

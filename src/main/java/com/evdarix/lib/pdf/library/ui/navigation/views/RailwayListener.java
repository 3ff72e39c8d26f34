package com.evdarix.lib.pdf.library.ui.navigation.views;

/**
 * Receives railway updates from PdfViewContainer: progress in 0..1 while dragging, and a target of
 * 0 or 1 when animating.
 */
public interface RailwayListener
{
    /**
     * Called with the distance moved during a scroll, in pixels
     */
    void onScroll(double distance);

    /**
     * Listen for the railway progress
     */
    void onRailwayScroll(float progress);

    /**
     * Listen for the railway animation towards its target state
     */
    void onRailwayAnimation(float target);

    /**
     * Listen for the railway end event
     */
    void onRailwayEnded();
}

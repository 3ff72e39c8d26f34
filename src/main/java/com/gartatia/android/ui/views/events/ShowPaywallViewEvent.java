package com.gartatia.android.ui.views.events;

/**
 * Event permettant d'afficher la vue correspondant au paywall à la
 * position donnée
 */
public class ShowPaywallViewEvent {

    private final boolean mShowPaywall;
    /**
     * The position is stored even when the flag says not to show the paywall.
     */
    private final int mCursorPosition;

    public ShowPaywallViewEvent(boolean showPaywall, int cursorPosition) {
        mShowPaywall = showPaywall;
        mCursorPosition = cursorPosition;
    }

    public boolean showPaywall(){
        return mShowPaywall;
    }

    public int getCursorPosition() {
        return mCursorPosition;
    }
}

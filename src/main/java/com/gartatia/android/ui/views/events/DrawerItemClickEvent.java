/*
 * Describes a drawer item selection by two int ids and whether the resulting screen should be put
 * on the back stack.
 */
package com.gartatia.android.ui.views.events;

/**
 * Evenement lie au drawer Click
 */
public class DrawerItemClickEvent {
    private final int mIdApi;
    private final int mIdItem;
    /**
     * Defaults to false, so the two-argument constructor never asks for back-stacking.
     */
    private boolean mBackStack = false;

    public DrawerItemClickEvent(int idApi, int idItem){
        mIdApi = idApi;
        mIdItem = idItem;
    }

    public DrawerItemClickEvent(int idApi, int idItem, boolean backStack){
        // Delegates first so the final ids are set, then overrides the default flag.
        this(idApi,idItem);
        mBackStack = backStack;
    }

    public int getIdApi(){
        return mIdApi;
    }

    public int getIdItem(){
        return mIdItem;
    }

    public boolean isBackStacked(){
        return mBackStack;
    }
}

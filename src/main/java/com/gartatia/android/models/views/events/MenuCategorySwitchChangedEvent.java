/*
 * Records a change to a category switch in the menu, carrying the category id and whether that
 * category is now selected.
 */
package com.gartatia.android.models.views.events;

public class MenuCategorySwitchChangedEvent {

    private final int mIdApi;
    private final String mIdCategory;
    private final boolean mIsSelected;

    public MenuCategorySwitchChangedEvent(int idApi, String idCategory, boolean isSelected) {
        mIdApi = idApi;
        mIdCategory = idCategory;
        mIsSelected = isSelected;
    }

    public int getIdApi() {
        return mIdApi;
    }

    public String getIdCategory() {
        return mIdCategory;
    }

    /**
     * Returns the state captured when the event was built; it does not follow later changes to the
     * switch.
     */
    public boolean isSelected() {
        return mIsSelected;
    }
}

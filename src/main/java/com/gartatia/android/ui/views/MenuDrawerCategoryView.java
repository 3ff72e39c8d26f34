/*
 * Draws one category row in the navigation drawer, with a title and a switch. Each switch change
 * is posted on the app bus together with the category id. The row stays registered on that bus
 * only while it is attached to a window.
 */
package com.gartatia.android.ui.views;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.gartatia.android.R;
import com.gartatia.android.models.views.events.MenuCategorySwitchChangedEvent;
import com.gartatia.android.services.BusinessBus;

public class MenuDrawerCategoryView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {
    private String mIdCategory;
    protected Context mContext;
    protected TextView mTitle;
    protected Switch mSwitch;
    protected RelativeLayout mBackground;

    public MenuDrawerCategoryView(Context context) {
        super(context);
        mContext = context;
        inflateView(mContext);
    }

    public MenuDrawerCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflateView(mContext);
    }


    public void inflateView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_item_drawer_category, this, true);
        bindView();
    }


    private void bindView() {
        mBackground =  (RelativeLayout) findViewById(R.id.selection_background);
        mTitle = (TextView) findViewById(R.id.selection_title);
        mSwitch = (Switch) findViewById(R.id.selection_switch);
    }

    /**
     * Columns 1, 2 and 5 give the id, the title and the state; any positive state counts as on.
     * The listener is detached while the switch is set, so rebinding a row posts no event.
     */
    public void setData(Cursor c) {
        mIdCategory = c.getString(1);
        mTitle.setText(c.getString(2));
        boolean checked = (c.getInt(5)>0);
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(checked);
        mSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * setData must run first, since mIdCategory is compared here. The one id matched is always
     * hidden, whatever visibility is passed.
     */
    public void setSwitchVisibility(int visibility){
        //Le switch de cette categorie est toujours masque
        if(mIdCategory.equalsIgnoreCase("22778")){
            mSwitch.setVisibility(GONE);
        }else {
            mSwitch.setVisibility(visibility);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires only for changes made while the listener is attached, which in practice means user
        // toggles.
        BusinessBus.getInstance().post(new MenuCategorySwitchChangedEvent(1398862128, mIdCategory, isChecked));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with the unregister on detach, so a detached row receives no bus events.
        BusinessBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BusinessBus.getInstance().unregister(this);
        super.onDetachedFromWindow();
    }
}

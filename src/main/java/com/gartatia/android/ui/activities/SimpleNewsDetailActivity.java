/*
 * Shows one news item through SimpleNewsDetailFragment, built from the news id, title and type
 * found in the intent extras. The three values are kept in protected fields, with null as the
 * title and -1 as the type when those extras are absent. The fragment is added only when none with
 * its tag exists, so after recreation the restored fragment is reused and keeps its own arguments.
 */
package com.gartatia.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.gartatia.android.R;
import com.gartatia.android.ui.fragments.SimpleNewsDetailFragment;

public class SimpleNewsDetailActivity extends GenericActivity {
    
    /**
     * News Id
     */
    protected String mId;
    
    /**
     * News Title
     */
    protected String mTitle;
    
    /**
     * News type
     */
    protected int mType;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_news_detail);
        
        Intent i = getIntent();
        
        // With no intent the fields stay null, null and 0, and the fragment is still created from
        // them.
        if (i != null) {
            mId = i.getExtras().getString("com.gartatia.android.EXTRA_NEWS_ID");
            mTitle = i.getExtras().getString("com.gartatia.android.EXTRA_NEWS_TITLE", null);
            mType = i.getExtras().getInt("com.gartatia.android.EXTRA_NEWS_TYPE", -1);
        }
        
        if (TextUtils.isEmpty(mId)) {
            // TODO : add exception if default values are present or finish ???
        }
        
        FragmentManager fm = getSupportFragmentManager();
        
        SimpleNewsDetailFragment f = (SimpleNewsDetailFragment) fm.findFragmentByTag(SimpleNewsDetailFragment.TAG);
        
        // Reached on first creation; after a configuration change the restored fragment is found
        // by tag and this branch is skipped.
        if (f == null) {
            f = SimpleNewsDetailFragment.newInstance(mId, mTitle, mType);
            
            fm.beginTransaction()
                .add(R.id.content_activity_layout, f, SimpleNewsDetailFragment.TAG)
                .commit();
        }
    }

    @Override
    public void onConnectivityRestored() {
    }

    @Override
    public void onConnectivityLost() {
    }
}

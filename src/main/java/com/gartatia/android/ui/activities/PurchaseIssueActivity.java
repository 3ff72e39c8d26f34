/*
 * Hosts PurchaseIssueFragment, which drives the purchase of one issue, and hands the fragment's
 * redirect request back to the calling activity as a result. Issue date, issue id, product id,
 * buyer id, buy mode and price come from the intent only on a fresh start. On recreation they keep
 * their defaults ("" and -1), and a fragment already restored under its tag is reused untouched.
 * Activity results arriving here are passed to the fragment while it is attached.
 */
package com.gartatia.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.gartatia.android.R;
import com.gartatia.android.ui.fragments.PurchaseIssueFragment;
import com.gartatia.android.ui.views.events.AccountClickEvent;

public class PurchaseIssueActivity extends GenericActivity
        implements PurchaseIssueFragment.BuyIssueListener{

    /** The current Fragment **/
    private PurchaseIssueFragment mBuyIssueFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String issueDate = "";
        String idIssue = "";
        String productId = "";
        String idBuyer = "";
        int buyMode = -1;
        String price = "";

        // A non-null bundle means the activity is being recreated, so the extras are skipped and
        // the fragment is expected to hold its own saved state.
        if (savedInstanceState == null)
        {
            Intent i = getIntent();

            // Should check if we have all informations MANDATORY for a fragment
            issueDate = i.getStringExtra("com.gartatia.android.EXTRA_DATE_ISSUE");
            idIssue = i.getStringExtra("com.gartatia.android.EXTRA_ID_ISSUE");
            productId =  i.getStringExtra("com.gartatia.android.EXTRA_PRODUCT_ID");
            idBuyer = i.getStringExtra("com.gartatia.android.EXTRA_ID_BUYER");
            // -1 stands for a buy mode missing from the intent.
            buyMode = i.getIntExtra("com.gartatia.android.EXTRA_BUY_MODE", -1);
            price = i.getStringExtra("com.gartatia.android.EXTRA_PRICE");
        }

        setContentView(R.layout.activity_purchase_issue);

        FragmentManager fm = getSupportFragmentManager();

        // A fragment found by tag is kept rather than replaced; it is updated in place only when
        // fresh extras were read.
        mBuyIssueFragment = (PurchaseIssueFragment) fm.findFragmentByTag(PurchaseIssueFragment.TAG);

        if (mBuyIssueFragment == null) {
            // Reached on a fresh start, or on recreation when no fragment was restored; in the
            // second case the fragment receives the "" and -1 defaults.
            mBuyIssueFragment = PurchaseIssueFragment.newInstance(idIssue, issueDate, productId, idBuyer,
                    buyMode, price);

            // replace first removes any fragment already in the container, so exactly this one
            // occupies it.
            fm.beginTransaction()
                .replace(R.id.content_activity_layout, mBuyIssueFragment, PurchaseIssueFragment.TAG)
                .commit();
        } else if (savedInstanceState == null) {
            // A fragment that survives into a fresh launch gets the new extras through setData
            // instead of being rebuilt.
            mBuyIssueFragment.setData(idIssue, issueDate, productId, idBuyer, buyMode, price);
        }
    }

    @Override
    public void onConnectivityRestored() {
    }

    @Override
    public void onConnectivityLost() {
    }

    /**
     * Called by the fragment through BuyIssueListener; the event travels in the result intent, and
     * the activity closes with RESULT_OK so the caller can act on it.
     */
    @Override
    public void redirectUserWithEvent(AccountClickEvent.EventType event) {
        Intent data = new Intent();
        data.putExtra("com.gartatia.android.ui.EXTRA_EVENT_TYPE", event);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Forwarding only to a present, attached fragment avoids handing results to one that is no
      // longer part of the layout.
      if(mBuyIssueFragment != null && !mBuyIssueFragment.isDetached()){
          mBuyIssueFragment.onActivityResult(requestCode, resultCode, data);
      }
    }
}

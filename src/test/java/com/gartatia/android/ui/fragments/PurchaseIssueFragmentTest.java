/*
 * Opens the issue purchase screen with fixed issue extras and checks what its buy button starts,
 * depending on whether the billing store reports a receipt. open builds a fully set up activity
 * from an intent carrying the issue id, date, product, price, buyer and buy mode. buy clicks the
 * button and scans the started services for one of the two purchase operations. The receipt is
 * held statically by PaidStore, so it is cleared after each test.
 */
package com.gartatia.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.gartatia.android.R;
import com.gartatia.android.operations.PurchaseIssueOperation;
import com.gartatia.android.ui.activities.PurchaseIssueActivity;
import com.gartatia.stubs.billing.PaidStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseIssueFragmentTest {

    @After
    public void storeUnpaid() {
        // Without this reset, a receipt set by one test would still be present in the next.
        PaidStore.setReceipt(null);
    }

    @Test
    public void unpaidPurchaseStartsNoOperation() {
        PurchaseIssueActivity activity = open(1, "m-42");
        // Without a receipt, no purchase operation starts and the purchase message stays visible.
        assertNull(buy(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.purchase_issue_message).getVisibility());
    }

    @Test
    public void paidPurchaseSendsTheReceiptWithMemberOrDeviceId() {
        PaidStore.setReceipt("receipt-77");

        // Buy mode 1 with a member id must use the member API. Mode 0 with a device id, below,
        // must use the device API, and the same receipt stays set for both purchases.
        Intent member = buy(open(1, "m-42"));
        assertEquals(PurchaseIssueOperation.API_BUY_ISSUE_WITH_MEMBER_ID,
                member.getIntExtra("com.gartatia.android.events.EXTRA_ID_API", 0));
        assertEquals("m-42", member.getStringExtra(PurchaseIssueOperation.EXTRA_MEMBER_OR_DEVICE_ID));
        assertEquals("receipt-77", member.getStringExtra(PurchaseIssueOperation.EXTRA_RECEIPT));
        assertEquals("prod.1001", member.getStringExtra(PurchaseIssueOperation.EXTRA_PRODUCT_ID));
        assertEquals("1001", member.getStringExtra(PurchaseIssueOperation.EXTRA_ISSUE_ID));
        // The price string is passed through unchanged, comma decimal included.
        assertEquals("1,99", member.getStringExtra(PurchaseIssueOperation.EXTRA_PRICE));

        Intent device = buy(open(0, "device-9"));
        assertEquals(PurchaseIssueOperation.API_BUY_ISSUE_WITH_DEVICE_ID,
                device.getIntExtra("com.gartatia.android.events.EXTRA_ID_API", 0));
        assertEquals("device-9", device.getStringExtra(PurchaseIssueOperation.EXTRA_MEMBER_OR_DEVICE_ID));
        assertEquals("receipt-77", device.getStringExtra(PurchaseIssueOperation.EXTRA_RECEIPT));
    }

    private static PurchaseIssueActivity open(int buyMode, String buyer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseIssueActivity.class);
        intent.putExtra("com.gartatia.android.EXTRA_ID_ISSUE", "1001");
        intent.putExtra("com.gartatia.android.EXTRA_DATE_ISSUE", "lundi <b>3 mars</b>");
        intent.putExtra("com.gartatia.android.EXTRA_PRODUCT_ID", "prod.1001");
        intent.putExtra("com.gartatia.android.EXTRA_PRICE", "1,99");
        intent.putExtra("com.gartatia.android.EXTRA_ID_BUYER", buyer);
        intent.putExtra("com.gartatia.android.EXTRA_BUY_MODE", buyMode);
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // button exists and can be clicked.
        return Robolectric.buildActivity(PurchaseIssueActivity.class, intent).setup().get();
    }

    /**
     * Taps the buy button and returns the purchase operation it started, or null.
     */
    private static Intent buy(PurchaseIssueActivity activity) {
        activity.findViewById(R.id.purchase_issue_button).performClick();
        Intent started;
        // Drains the started-service queue and skips anything without one of the two purchase API
        // ids; an absent id reads as 0. It returns null when the queue runs out.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            int idApi = started.getIntExtra("com.gartatia.android.events.EXTRA_ID_API", 0);
            if (idApi == PurchaseIssueOperation.API_BUY_ISSUE_WITH_MEMBER_ID
                    || idApi == PurchaseIssueOperation.API_BUY_ISSUE_WITH_DEVICE_ID) {
                return started;
            }
        }
        return null;
    }
}

/*
 * Shows an issue's date and price and runs its purchase. buyIssue asks the Store for a receipt
 * and, when it gets one, starts GartaTiaJournalService with a PurchaseIssueOperation request.
 * onOperationFinished, delivered through the Otto bus, closes the host activity when either
 * purchase API ends. Issue data arrive as newInstance arguments read in onCreate, and setData can
 * replace them later. displayIssue draws them only once bindView has found the views, and the
 * login link hands control to the host through BuyIssueListener.
 */
package com.gartatia.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gartatia.android.R;
import com.gartatia.android.models.operation.events.OperationFinishedEvent;
import com.gartatia.android.operations.PurchaseIssueOperation;
import com.gartatia.android.services.GartaTiaJournalService;
import com.gartatia.android.ui.views.events.AccountClickEvent;
import com.gartatia.stubs.billing.Store;
import com.squareup.otto.Subscribe;

/**
 * Shows the issue to buy and asks the store for it. Only a paid purchase is sent, with the store's
 * receipt, to the purchase web service: with the member id (buy mode 1) or the device id (0).
 */
public class PurchaseIssueFragment extends GartaTiaGenericFragment {

    public static final String TAG = PurchaseIssueFragment.class.getSimpleName();

    /**
     * Argument keys for the Bundle built by newInstance and read back in onCreate; both sides must
     * use the same keys.
     */
    private static final String ARG_ID_ISSUE = "com.gartatia.android.EXTRA_ID_ISSUE";
    private static final String ARG_DATE_ISSUE = "com.gartatia.android.EXTRA_DATE_ISSUE";
    private static final String ARG_PRODUCT_ID = "com.gartatia.android.EXTRA_PRODUCT_ID";
    private static final String ARG_ID_BUYER = "com.gartatia.android.EXTRA_ID_BUYER";
    private static final String ARG_BUY_MODE = "com.gartatia.android.EXTRA_BUY_MODE";
    private static final String ARG_PRICE = "com.gartatia.android.EXTRA_PRICE";

    /**
     * The host leads the user to login, sign in or subscription instead of buying.
     */
    public interface BuyIssueListener {
        /**
         * Called with LOGIN from the login link set up in bindView.
         */
        void redirectUserWithEvent(AccountClickEvent.EventType event);
    }

    private String mIdIssue;
    private String mIssueDate;
    private String mProductId;
    private String mIdBuyer;
    /**
     * In buyIssue, 1 selects the member-id API. Any other value, including the -1 default for a
     * missing argument, selects the device-id API.
     */
    private int mBuyMode;
    private String mPrice;

    private TextView mDate;
    private TextView mPriceView;
    private Button mBuyButton;
    private TextView mMessage;

    /**
     * Set only when the host activity implements BuyIssueListener, and cleared on detach, so every
     * use checks it for null.
     */
    private BuyIssueListener mListener;

    public static PurchaseIssueFragment newInstance(String idIssue, String issueDate, String productId,
                                                    String idBuyer, int buyMode, String price) {
        PurchaseIssueFragment fragment = new PurchaseIssueFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID_ISSUE, idIssue);
        args.putString(ARG_DATE_ISSUE, issueDate);
        args.putString(ARG_PRODUCT_ID, productId);
        args.putString(ARG_ID_BUYER, idBuyer);
        args.putInt(ARG_BUY_MODE, buyMode);
        args.putString(ARG_PRICE, price);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * After a restore the host passes empty values: the fragment then keeps its own.
     */
    public void setData(String idIssue, String issueDate, String productId, String idBuyer, int buyMode,
                        String price) {
        // Only idIssue is checked. With a non-empty id, the other values are copied even when they
        // are null or empty.
        if (TextUtils.isEmpty(idIssue)) {
            return;
        }
        mIdIssue = idIssue;
        mIssueDate = issueDate;
        mProductId = productId;
        mIdBuyer = idBuyer;
        mBuyMode = buyMode;
        mPrice = price;
        // If the views exist, this redraws at once. Before bindView, displayIssue returns early
        // and bindView draws these values later.
        displayIssue();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BuyIssueListener) {
            mListener = (BuyIssueListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mIdIssue = args.getString(ARG_ID_ISSUE);
        mIssueDate = args.getString(ARG_DATE_ISSUE);
        mProductId = args.getString(ARG_PRODUCT_ID);
        mIdBuyer = args.getString(ARG_ID_BUYER);
        // getArguments must be non-null here, which holds when the fragment was built by
        // newInstance.
        mBuyMode = args.getInt(ARG_BUY_MODE, -1);
        mPrice = args.getString(ARG_PRICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_purchase_issue, container, false);
        bindView(v);
        return v;
    }

    @Override
    protected void bindView(View v) {
        super.bindView(v);
        mDate = (TextView) v.findViewById(R.id.purchase_issue_date);
        mPriceView = (TextView) v.findViewById(R.id.purchase_issue_price);
        mMessage = (TextView) v.findViewById(R.id.purchase_issue_message);
        mBuyButton = (Button) v.findViewById(R.id.purchase_issue_button);
        mBuyButton.setText(R.string.journal_buy);
        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyIssue();
            }
        });
        v.findViewById(R.id.purchase_issue_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.redirectUserWithEvent(AccountClickEvent.EventType.LOGIN);
                }
            }
        });
        // Draws whatever onCreate or an earlier setData left in the fields.
        displayIssue();
    }

    private void displayIssue() {
        // mDate serves as a sign that bindView has run, since all four views are looked up
        // together there.
        if (mDate == null) {
            return;
        }
        // The date comes formatted with <b> tags.
        mDate.setText(Html.fromHtml(mIssueDate != null ? mIssueDate : ""));
        // The price string goes into the format resource as given, with no number formatting.
        mPriceView.setText(getString(R.string.purchase_issue_price, mPrice));
        mMessage.setVisibility(View.GONE);
    }

    /**
     * Unpaid, the screen says so and nothing is sent.
     */
    private void buyIssue() {
        String receipt = Store.purchase(mProductId);
        // TextUtils.isEmpty treats both a null and an empty receipt as no payment.
        if (TextUtils.isEmpty(receipt)) {
            mMessage.setText(R.string.purchase_issue_unpaid);
            mMessage.setVisibility(View.VISIBLE);
            return;
        }
        mMessage.setVisibility(View.GONE);
        // Disabling the button before the service starts keeps a second tap from sending the
        // purchase twice. Nothing in this class enables it again.
        mBuyButton.setEnabled(false);

        Intent intent = new Intent(getActivity(), GartaTiaJournalService.class);
        // The service picks the operation from this API id. The extras below carry the buyer,
        // product, receipt, issue and price, keyed by PurchaseIssueOperation's constants.
        intent.putExtra("com.gartatia.android.events.EXTRA_ID_API", mBuyMode == 1
                ? PurchaseIssueOperation.API_BUY_ISSUE_WITH_MEMBER_ID
                : PurchaseIssueOperation.API_BUY_ISSUE_WITH_DEVICE_ID);
        intent.putExtra(PurchaseIssueOperation.EXTRA_MEMBER_OR_DEVICE_ID, mIdBuyer);
        intent.putExtra(PurchaseIssueOperation.EXTRA_PRODUCT_ID, mProductId);
        intent.putExtra(PurchaseIssueOperation.EXTRA_RECEIPT, receipt);
        intent.putExtra(PurchaseIssueOperation.EXTRA_ISSUE_ID, mIdIssue);
        intent.putExtra(PurchaseIssueOperation.EXTRA_PRICE, mPrice);
        getActivity().startService(intent);
    }

    /**
     * The purchase is sent: the screen closes and the issue lists refresh themselves.
     */
    @Subscribe
    public void onOperationFinished(OperationFinishedEvent evt) {
        // Any finished purchase event closes the activity, whichever screen started it. The
        // getActivity check covers events delivered while the fragment is detached.
        if ((evt.getIdApi() == PurchaseIssueOperation.API_BUY_ISSUE_WITH_MEMBER_ID
                || evt.getIdApi() == PurchaseIssueOperation.API_BUY_ISSUE_WITH_DEVICE_ID)
                && getActivity() != null) {
            getActivity().finish();
        }
    }
}

/*
 * Reports an in-app issue purchase to a purchase web service. The constructor requires five
 * non-empty bundle extras and stores them in fields. doInBackground turns the API id into a type
 * flag, and sendPurchaseEvdarix posts a JSON built from that flag and the fields. The outcome is
 * OK only for a non-error HTTP response with a body.
 */
package com.gartatia.android.operations;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyvivik.feedget.networkclient.Response;
import com.gartatia.android.models.BusinessResponse;
import com.gartatia.android.utils.JSONBuilderUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class PurchaseIssueOperation extends BusinessOperation {

	public static final String TAG = PurchaseIssueOperation.class
			.getSimpleName();

	public static final int API_BUY_ISSUE_WITH_MEMBER_ID = 1406191456;

	public static final int API_BUY_ISSUE_WITH_DEVICE_ID = 1406191457;

	/**
	 * Tells either to send the member id or the device id
	 */
	public static final String EXTRA_MEMBER_OR_DEVICE_ID = "com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_MEMBER_OR_DEVICE_ID";
	
	public static final String EXTRA_PRODUCT_ID = "com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_PRODUCT_ID";

	public static final String EXTRA_RECEIPT = "com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_RECEIPT";

	public static final String EXTRA_ISSUE_ID = "com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_ISSUE_ID";
	
	public static final String EXTRA_PRICE = "com.gartatia.android.operations.PurchaseIssueOperation.EXTRA_PRICE";

	/**
	 * Tells either to send the member id or the device id
	 */
	public String mMemberOrDeviceId;
	
	public String mProductId;

	public String mReceipt;

	public String mIssueId;
	
	public String mPrice;

	public PurchaseIssueOperation(int startId,
			ServiceAPIListener listener, int idAPI, Context context,
			Bundle params) {
		super(startId, listener, idAPI, context, params);
		// The bundle is checked before any extra is read, so a null bundle fails with
		// IllegalArgumentException rather than a NullPointerException.
		if (params == null) {
			throw new IllegalArgumentException(
					"Params is null! Need to have at least the MID of the Issue");
		}

		// Extras are read and checked in order: member or device id, product id, receipt, issue
		// id, price. The first one that is missing or empty stops construction with an
		// IllegalArgumentException, so a built instance always has all five fields set.
		mMemberOrDeviceId = params.getString(EXTRA_MEMBER_OR_DEVICE_ID);

		if (TextUtils.isEmpty(mMemberOrDeviceId)) {
			throw new IllegalArgumentException(
					"The Member or device id cannot be null");
		}

		mProductId = params.getString(EXTRA_PRODUCT_ID);

		if (TextUtils.isEmpty(mProductId)) {
			throw new IllegalArgumentException(
					"The product id cannot be null");
		}
		
		mReceipt = params.getString(EXTRA_RECEIPT);
		
		if (TextUtils.isEmpty(mReceipt)) {
			throw new IllegalArgumentException(
					"The Member or device id cannot be null");
		}
		mIssueId = params.getString(EXTRA_ISSUE_ID);
		
		if (TextUtils.isEmpty(mIssueId)) {
			throw new IllegalArgumentException(
					"The issue id cannot be null");
		}
		
		mPrice = params.getString(EXTRA_PRICE);
		
		if (TextUtils.isEmpty(mPrice)) {
			throw new IllegalArgumentException(
					"The price cannot be null");
		}
		

	}

	@Override
	protected Object doInBackground() {

		BusinessResponse businessResponse = new BusinessResponse(BusinessResponse.Status.ERROR);

		// The two API ids differ only in the flag passed to the purchase JSON: 1 for the member-id
		// variant and 0 for the device-id variant. Any other id returns ERROR without a request.
		switch (mIdAPI) {
		case API_BUY_ISSUE_WITH_MEMBER_ID:
			businessResponse = sendPurchaseEvdarix(1);
			break;
		case API_BUY_ISSUE_WITH_DEVICE_ID:
			businessResponse = sendPurchaseEvdarix(0);
			break;
		default:
			break;
		}

		return businessResponse;
	}


	/**
	 * Builds the purchase JSON from typePurchase and the five stored fields, encodes it as UTF-8
	 * and posts it to the purchase endpoint. The response body is checked for presence but never
	 * read. For example, a non-error response with any body gives OK, while a null response or an
	 * error status gives ERROR.
	 */
	private BusinessResponse sendPurchaseEvdarix(int typePurchase) {
		BusinessResponse businessResponse = new BusinessResponse(BusinessResponse.Status.ERROR);
		byte[] bytes = null;
		JSONObject dataJSON = JSONBuilderUtils.writeJSONForPurchase(typePurchase, mMemberOrDeviceId, mProductId, mReceipt, mIssueId, mPrice);
		String jsonString = dataJSON.toString();
		try {
			bytes = jsonString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// The UTF-8 encoding failure path returns ERROR without sending anything.
			return businessResponse;
		}

		Response response = mHttpClient.post(appConfig.getWSPurchase(),
				"application/json-rpc; charset=utf8", bytes, mContext);

		// Si on a reçu une réponse HTTP 200
		if (response != null && !response.isError()
				&& response.getBody() != null) {
			businessResponse.setStatus(BusinessResponse.Status.OK);
		}

		return businessResponse;
	}
}

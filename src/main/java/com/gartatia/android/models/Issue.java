/*
 * Holds one issue's record: identifier, name, date in milliseconds, number, flags, size, product
 * id and price. An Issue is filled from a cursor row read by fixed column position, or from a
 * ContentValues keyed by column name, or through setters. It is then read and changed through
 * plain accessors. Equality and hashing cover all nine fields, so two issues match only when every
 * field matches.
 */
package com.gartatia.android.models;

import android.content.ContentValues;
import android.database.Cursor;

public class Issue extends BusinessData {

	private String mEvdaRixId;
	private String mName;
	private long mDateInMillis;
	/**
	 * The int fields start at -1, so an issue from the empty constructor keeps -1 in them until
	 * set. That value is distinct from a 0 read from a row.
	 */
	private int mNumber = -1;
	private int mIsFree = -1;
	private int mSize = -1;
	private int mHasRight = -1;
	private String mProductId = "";
	private String mPrice = "";

	public Issue() {
	}

	/**
	 * Reads columns 1 to 5 and 8 to 11 by position, and columns 0, 6 and 7 are not read. The
	 * query's column order must match these indexes.
	 */
	public Issue(Cursor pCursor) {
		mEvdaRixId = pCursor.getString(1);
		mName = pCursor.getString(2);
		mDateInMillis = pCursor.getLong(3);
		mNumber = pCursor.getInt(4);
		mIsFree = pCursor.getInt(5);
		mSize = pCursor.getInt(8);
		mHasRight = pCursor.getInt(9);
		mProductId = pCursor.getString(10);
		mPrice = pCursor.getString(11);
	}

	/**
	 * getAsLong and getAsInteger return null for a missing or unconvertible key. Unboxing that
	 * null into the primitive fields throws NullPointerException, so date, number, is_free, size
	 * and has_right must be present.
	 */
	public Issue(ContentValues pContentValues) {
		mEvdaRixId = pContentValues
				.getAsString("evdarix_id");
		mName = pContentValues.getAsString("name");
		mDateInMillis = pContentValues
				.getAsLong("date");
		mNumber = pContentValues
				.getAsInteger("number");
		mIsFree = pContentValues
				.getAsInteger("is_free");
		mSize = pContentValues
				.getAsInteger("size");
		mHasRight = pContentValues
				.getAsInteger("has_right");
		mProductId = pContentValues
				.getAsString("product_id");
		mPrice = pContentValues
				.getAsString("price");
	}

	public String getEvdaRixId() {
		return mEvdaRixId;
	}

	public void setEvdaRixId(String pMIId) {
		mEvdaRixId = pMIId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String pName) {
		mName = pName;
	}

	public long getDateInMillis() {
		return mDateInMillis;
	}

	public void setDateInMillis(long pDate) {
		mDateInMillis = pDate;
	}

	public int getNumber() {
		return mNumber;
	}

	public void setNumber(int pNumber) {
		mNumber = pNumber;
	}

	public int getIsFree() {
		return mIsFree;
	}

	public void setIsFree(int pIsFree) {
		mIsFree = pIsFree;
	}

	public int getSize() {
		return mSize;
	}

	public void setSize(int pSize) {
		mSize = pSize;
	}

	public int getHasRight() {
		return mHasRight;
	}

	public void setHasRight(int pHasRight) {
		this.mHasRight = pHasRight;
	}

	public String getProductId() {
		return mProductId;
	}

	public void setProductId(String pProductId) {
		mProductId = pProductId;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String pPrice) {
		mPrice = pPrice;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A long is folded to an int by XORing its high and low 32 bits. For 0x100000002 the high
		// half is 1 and the low half is 2, so the result is 1 ^ 2 = 3.
		result = prime * result
				+ (int) (mDateInMillis ^ (mDateInMillis >>> 32));
		result = prime * result + mHasRight;
		result = prime * result + mIsFree;
		result = prime * result
				+ ((mEvdaRixId == null) ? 0 : mEvdaRixId.hashCode());
		result = prime * result + ((mName == null) ? 0 : mName.hashCode());
		result = prime * result + mNumber;
		result = prime * result + ((mPrice == null) ? 0 : mPrice.hashCode());
		result = prime * result
				+ ((mProductId == null) ? 0 : mProductId.hashCode());
		result = prime * result + mSize;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals an Issue, which
		// keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		Issue other = (Issue) obj;
		if (mDateInMillis != other.mDateInMillis)
			return false;
		if (mHasRight != other.mHasRight)
			return false;
		if (mIsFree != other.mIsFree)
			return false;
		if (mEvdaRixId == null) {
			if (other.mEvdaRixId != null)
				return false;
		} else if (!mEvdaRixId.equals(other.mEvdaRixId))
			return false;
		if (mName == null) {
			if (other.mName != null)
				return false;
		} else if (!mName.equals(other.mName))
			return false;
		if (mNumber != other.mNumber)
			return false;
		if (mPrice == null) {
			if (other.mPrice != null)
				return false;
		} else if (!mPrice.equals(other.mPrice))
			return false;
		if (mProductId == null) {
			if (other.mProductId != null)
				return false;
		} else if (!mProductId.equals(other.mProductId))
			return false;
		if (mSize != other.mSize)
			return false;
		return true;
	}
}

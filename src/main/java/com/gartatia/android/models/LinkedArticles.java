/*
 * Holds a linked article row: an identifier, the identifier of its associated feed, a title, a
 * company name and a rank. Objects come from the empty constructor plus setters, or from a cursor
 * row. They go back out through toContentValues, whose keys name the columns to write. Equality
 * and hashing use all five fields.
 */
package com.gartatia.android.models;

import android.content.ContentValues;
import android.database.Cursor;

public class LinkedArticles {

	private String mTitle;
	private String mCompanyName;
	private String mIdGartaTia;
	private String mIdFeedAssociated;
	/**
	 * Rank starts at 0 and is an int, so toContentValues always writes a rank even when none was
	 * set.
	 */
	private int mRank = 0;
	
	
	public LinkedArticles () {
	
	}
	
	/**
	 * Columns are read by position: 1 is the identifier, 2 the feed identifier, 3 the title, 4 the
	 * company name and 5 the rank. Column 0 is skipped.
	 */
	public LinkedArticles(final Cursor pCursor) {
		mIdGartaTia = pCursor.getString(1);
		mTitle = pCursor.getString(3);
		mCompanyName = pCursor.getString(4);
		mIdFeedAssociated = pCursor.getString(2);
		mRank = pCursor.getInt(5);
	}

	
	public String getIdGartaTia() {
		return mIdGartaTia;
	}

	/**
	 * The parameter has the same name as the field, so the assignment needs this. to reach the
	 * field.
	 */
	public void setIdGartaTia(final String mIdGartaTia) {
		this.mIdGartaTia = mIdGartaTia;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(final String pTitle) {
		mTitle = pTitle;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	public void setCompanyName(final String pCompanyName) {
		mCompanyName = pCompanyName;
	}
	
	public String getIdFeedAssociated() {
		return mIdFeedAssociated;
	}

	public void setIdFeedAssociated(final String pIdFeedAssociated) {
		mIdFeedAssociated = pIdFeedAssociated;
	}
	
	public int getRank() {
		return mRank;
	}

	public void setRank(final int mRank) {
		this.mRank = mRank;
	}

	/**
	 * Null strings are put as null values, so a missing title or company name is written as a null
	 * column rather than left out.
	 */
	public ContentValues toContentValues() {
		final ContentValues lContentValues = new ContentValues();
		lContentValues.put("id", this.mIdGartaTia);
		lContentValues.put("title", this.mTitle);
		lContentValues.put("company_name", this.mCompanyName);
		lContentValues.put("feed_fk_id", this.mIdFeedAssociated);
		lContentValues.put("rank", this.mRank);
		return lContentValues;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mCompanyName == null) ? 0 : mCompanyName.hashCode());
		result = prime
				* result
				+ ((mIdFeedAssociated == null) ? 0 : mIdFeedAssociated
						.hashCode());
		result = prime * result
				+ ((mIdGartaTia == null) ? 0 : mIdGartaTia.hashCode());
		result = prime * result + mRank;
		result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LinkedArticles other = (LinkedArticles) obj;
		if (mCompanyName == null) {
			if (other.mCompanyName != null)
				return false;
		} else if (!mCompanyName.equals(other.mCompanyName))
			return false;
		if (mIdFeedAssociated == null) {
			if (other.mIdFeedAssociated != null)
				return false;
		} else if (!mIdFeedAssociated.equals(other.mIdFeedAssociated))
			return false;
		if (mIdGartaTia == null) {
			if (other.mIdGartaTia != null)
				return false;
		} else if (!mIdGartaTia.equals(other.mIdGartaTia))
			return false;
		if (mRank != other.mRank)
			return false;
		if (mTitle == null) {
			if (other.mTitle != null)
				return false;
		} else if (!mTitle.equals(other.mTitle))
			return false;
		return true;
	}

	
}

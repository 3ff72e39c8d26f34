/*
 * Holds one search result: identifier, position, title, header, category, date, size, source and
 * the query that produced it. A result is built from a cursor row by column position or through
 * setters, and written back through toContentValues under named keys. Equality and hashing use all
 * nine fields. The same news returned for two different queries therefore counts as two distinct
 * objects.
 */
package com.gartatia.android.models;

import android.content.ContentValues;
import android.database.Cursor;

public class SearchNews {

	private String mIdGartaTia;
	/**
	 * Position, date and size start at 0, so toContentValues always writes them even if they were
	 * never set.
	 */
	private int mPosition = 0;
	private String mTitle;
	private String mHeader;
	private String mCategory;
	private long mDate = 0;
	private int mSize = 0;
	private String mSource;
	private String mQuery;

	public SearchNews() {
	}

	/**
	 * Columns are not read in order: date comes from 8, while size, source and query come from 6,
	 * 7 and 9. The indexes must follow the query's column layout, not the field order here.
	 */
	public SearchNews(Cursor pCursor) {
		mIdGartaTia = pCursor.getString(1);
		mPosition = pCursor.getInt(2);
		mTitle = pCursor.getString(3);
		mHeader = pCursor.getString(4);
		mCategory = pCursor.getString(5);
		mDate = pCursor.getLong(8);
		mSize = pCursor.getInt(6);
		mSource = pCursor.getString(7);
		mQuery = pCursor.getString(9);
	}

	
	public String getIdGartaTia() {
		return mIdGartaTia;
	}

	public void setIdGartaTia(final String pIdGartaTia) {
		this.mIdGartaTia = pIdGartaTia;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(final int pPosition) {
		this.mPosition = pPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(final String pTitle) {
		this.mTitle = pTitle;
	}

	public String getHeader() {
		return mHeader;
	}

	public void setHeader(final String pHeader) {
		this.mHeader = pHeader;
	}

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(final String pCategory) {
		this.mCategory = pCategory;
	}

	public long getDate() {
		return mDate;
	}

	public void setDate(final long pDate) {
		this.mDate = pDate;
	}

	public int getSize() {
		return mSize;
	}

	public void setSize(final int pSize) {
		this.mSize = pSize;
	}

	public String getSource() {
		return mSource;
	}

	public void setSource(final String pSource) {
		this.mSource = pSource;
	}

	public String getQuery() {
		return mQuery;
	}

	public void setQuery(final String pQuery) {
		this.mQuery = pQuery;
	}

	/**
	 * Writes all nine fields under one key each. Null strings are put as null values rather than
	 * skipped.
	 */
	public ContentValues toContentValues() {
		final ContentValues lContentValues = new ContentValues();
		lContentValues.put("id", mIdGartaTia);
		lContentValues.put("position",
				mPosition);
		lContentValues.put("title", mTitle);
		lContentValues
				.put("header", mHeader);
		lContentValues.put("category",
				mCategory);
		lContentValues.put("date", mDate);
		lContentValues.put("size", mSize);
		lContentValues.put("source", mSource);
		lContentValues.put("query", mQuery);
		return lContentValues;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mCategory == null) ? 0 : mCategory.hashCode());
		// The long date is folded to an int by XORing its two 32-bit halves. For 0x200000005 the
		// low half 5 XOR the high half 2 gives 7.
		result = prime * result + (int) (mDate ^ (mDate >>> 32));
		result = prime * result + ((mHeader == null) ? 0 : mHeader.hashCode());
		result = prime * result
				+ ((mIdGartaTia == null) ? 0 : mIdGartaTia.hashCode());
		result = prime * result + mPosition;
		result = prime * result + ((mQuery == null) ? 0 : mQuery.hashCode());
		result = prime * result + mSize;
		result = prime * result + ((mSource == null) ? 0 : mSource.hashCode());
		result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison keeps a subclass instance from ever equalling a SearchNews.
		if (getClass() != obj.getClass())
			return false;
		SearchNews other = (SearchNews) obj;
		if (mCategory == null) {
			if (other.mCategory != null)
				return false;
		} else if (!mCategory.equals(other.mCategory))
			return false;
		// Primitive fields are compared with !=, while strings use a null-safe equals, so two null
		// titles count as equal.
		if (mDate != other.mDate)
			return false;
		if (mHeader == null) {
			if (other.mHeader != null)
				return false;
		} else if (!mHeader.equals(other.mHeader))
			return false;
		if (mIdGartaTia == null) {
			if (other.mIdGartaTia != null)
				return false;
		} else if (!mIdGartaTia.equals(other.mIdGartaTia))
			return false;
		if (mPosition != other.mPosition)
			return false;
		if (mQuery == null) {
			if (other.mQuery != null)
				return false;
		} else if (!mQuery.equals(other.mQuery))
			return false;
		if (mSize != other.mSize)
			return false;
		if (mSource == null) {
			if (other.mSource != null)
				return false;
		} else if (!mSource.equals(other.mSource))
			return false;
		if (mTitle == null) {
			if (other.mTitle != null)
				return false;
		} else if (!mTitle.equals(other.mTitle))
			return false;
		return true;
	}
}

/*
 * Holds one top-video row: identifier, creation and update dates, position, title, theme, and
 * links to the media and its thumbnail. A video is built from a cursor row by column position or
 * through setters. It is written out through toContentValues under one key per field. Equality and
 * hashing use all eight fields, so a video whose update date changes no longer equals its earlier
 * copy.
 */
package com.gartatia.android.models;

import android.content.ContentValues;
import android.database.Cursor;

public class TopVideo {

	private long mDateCreation;
	private int mPosition;
	private String mTitle;
	private String mTheme;
	private long mDateUpdate;
	private String mMediaThumbnailLink;
	private String mMediaLink;
	private String mIdGartaTia;

	public TopVideo() {
	}

	/**
	 * Columns 1 to 8 are read in order, identifier first, and column 0 is not read. A query must
	 * return the fields at exactly these positions.
	 */
	public TopVideo(Cursor pCursor) {
		mIdGartaTia = pCursor.getString(1);
		mDateCreation = pCursor.getLong(2);
		mPosition = pCursor.getInt(3);
		mTitle = pCursor.getString(4);
		mTheme = pCursor.getString(5);
		mDateUpdate = pCursor.getLong(6);
		mMediaThumbnailLink = pCursor.getString(7);
		mMediaLink = pCursor.getString(8);
	}

	
	public String getIdGartaTia() {
		return mIdGartaTia;
	}

	public void setIdGartaTia(final String pIdGartaTia) {
		this.mIdGartaTia = pIdGartaTia;
	}

	/**
	 * The creation date set here is written by toContentValues and compared in equals and
	 * hashCode.
	 */
	public void setDateCreation(final long pDateCreation) {
		this.mDateCreation = pDateCreation;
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

	public String getTheme() {
		return mTheme;
	}

	public void setTheme(final String pTheme) {
		this.mTheme = pTheme;
	}

	public long getDateUpdate() {
		return mDateUpdate;
	}

	public void setDateUpdate(final long pDateUpdate) {
		this.mDateUpdate = pDateUpdate;
	}

	public String getMediaThumbnailLink() {
		return mMediaThumbnailLink;
	}

	public void setMediaThumbnailLink(final String pMediaThumbnailLink) {
		this.mMediaThumbnailLink = pMediaThumbnailLink;
	}

	public String getMediaLink() {
		return mMediaLink;
	}

	public void setMediaLink(final String pMediaLink) {
		this.mMediaLink = pMediaLink;
	}

	/**
	 * Every field is put under its own key, with the long dates and int position boxed. Null
	 * strings are stored as null values rather than left out.
	 */
	public ContentValues toContentValues() {
		final ContentValues lContentValues = new ContentValues();
		lContentValues.put("id", mIdGartaTia);
		lContentValues.put("date_creation",
				mDateCreation);
		lContentValues.put("position",
				mPosition);
		lContentValues.put("title", mTitle);
		lContentValues.put("theme", mTheme);
		lContentValues.put("date_update",
				mDateUpdate);
		lContentValues.put(
				"media_thumbnail_link",
				mMediaThumbnailLink);
		lContentValues.put("media_link",
				mMediaLink);
		return lContentValues;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each long date is folded to an int by XORing its high and low 32 bits. For 0x300000004
		// the halves are 3 and 4, so the result is 4 ^ 3 = 7.
		result = prime * result + (int) (mDateCreation ^ (mDateCreation >>> 32));
		result = prime * result + (int) (mDateUpdate ^ (mDateUpdate >>> 32));
		result = prime * result
				+ ((mIdGartaTia == null) ? 0 : mIdGartaTia.hashCode());
		result = prime * result
				+ ((mMediaLink == null) ? 0 : mMediaLink.hashCode());
		result = prime
				* result
				+ ((mMediaThumbnailLink == null) ? 0 : mMediaThumbnailLink
						.hashCode());
		result = prime * result + mPosition;
		result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
		result = prime * result + ((mTheme == null) ? 0 : mTheme.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means a subclass instance never equals a TopVideo.
		if (getClass() != obj.getClass())
			return false;
		TopVideo other = (TopVideo) obj;
		// Dates are compared with !=. Each string check below treats two nulls as equal, and a
		// null against a non-null as different.
		if (mDateCreation != other.mDateCreation)
			return false;
		if (mDateUpdate != other.mDateUpdate)
			return false;
		if (mIdGartaTia == null) {
			if (other.mIdGartaTia != null)
				return false;
		} else if (!mIdGartaTia.equals(other.mIdGartaTia))
			return false;
		if (mMediaLink == null) {
			if (other.mMediaLink != null)
				return false;
		} else if (!mMediaLink.equals(other.mMediaLink))
			return false;
		if (mMediaThumbnailLink == null) {
			if (other.mMediaThumbnailLink != null)
				return false;
		} else if (!mMediaThumbnailLink.equals(other.mMediaThumbnailLink))
			return false;
		if (mPosition != other.mPosition)
			return false;
		if (mTitle == null) {
			if (other.mTitle != null)
				return false;
		} else if (!mTitle.equals(other.mTitle))
			return false;
		if (mTheme == null) {
			if (other.mTheme != null)
				return false;
		} else if (!mTheme.equals(other.mTheme))
			return false;
		return true;
	}
}

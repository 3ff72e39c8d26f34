/*
 * Holds a search query and its result count, both as strings, fixed once by the constructor.
 */
package com.gartatia.android.models;

public class SearchCountResult extends BusinessData {

	private final String mResultsCount;
	private final String mQuery;

	public SearchCountResult(final String pQuery, final String pResultsCount) {
		mResultsCount = pResultsCount;
		mQuery = pQuery;
	}

	public String getResultsCount() {
		return mResultsCount;
	}

	public String getQuery() {
		return mQuery;
	}

}

/*
 * Wraps an ordered list of Version objects and hands equality and hashing to that list. The order
 * of the list and each Version's equals decide whether two publications match.
 */
package com.gartatia.android.models;

import java.util.ArrayList;

public class Publication extends BusinessData {
	private ArrayList<Version> mVersionList = new ArrayList<Version>();

	public Publication() {
	}

	public int size() {
		return mVersionList.size();
	}

	public void addVersion(Version pNewVersion) {
		mVersionList.add(pNewVersion);
	}

	/**
	 * Removes only the first element equal to the argument and then stops, so duplicates stay in
	 * the list. A null argument throws NullPointerException.
	 */
	public void removeVersion(Version pRemovedVersion) {
		for (int i = 0; i < mVersionList.size(); i++) {
			if (pRemovedVersion.equals(mVersionList.get(i))) {
				mVersionList.remove(i);
				break;
			}
		}
	}

	/**
	 * Returns the list itself, so changes made by the caller show up in size() and equality.
	 */
	public ArrayList<Version> getVersionsList() {
		return mVersionList;
	}

	public void setVersionsList(final ArrayList<Version> pVersionsList) {
		this.mVersionList = pVersionsList;
	}

	@Override
	public String toString() {
		return "Publication [versionsList=" + mVersionList + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((mVersionList == null) ? 0 : mVersionList.hashCode());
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
		Publication other = (Publication) obj;
		if (mVersionList == null) {
			if (other.mVersionList != null)
				return false;
		} else if (!mVersionList.equals(other.mVersionList))
			return false;
		return true;
	}
}

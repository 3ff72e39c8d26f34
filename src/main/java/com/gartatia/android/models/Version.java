/*
 * Holds an identifier and a name as mutable fields, with equality and hashing based on the
 * identifier alone, so two versions with the same MID but different names count as equal.
 */
package com.gartatia.android.models;

public class Version extends BusinessData {

	private String mMID;
	private String mName;

	public Version(String mid, String name) {
		super();

		this.mMID = mid;
		this.mName = name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null MID adds 0, so the hash is 31 × 1 + 0 = 31, which matches equals treating two
		// null MIDs as equal.
		result = prime * result + ((mMID == null) ? 0 : mMID.hashCode());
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
		Version other = (Version) obj;
		if (mMID == null) {
			if (other.mMID != null)
				return false;
		} else if (!mMID.equals(other.mMID))
			return false;
		return true;
	}

	public String getMID() {
		return mMID;
	}

	public void setMID(String mmid) {
		this.mMID = mmid;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	@Override
	public String toString() {
		return "Version [mMID=" + mMID + ", mName=" + mName + "]";
	}

}

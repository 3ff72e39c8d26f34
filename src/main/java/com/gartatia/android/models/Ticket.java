/*
 * Holds a ticket's identifier, message, lifetime, issue identifier and format. They are set only
 * through setters, after the implicit no-argument constructor. Equality, hashing and toString each
 * cover all five fields, so two tickets match only when every field matches, nulls included.
 */
package com.gartatia.android.models;

public class Ticket extends BusinessData {

	private String mMId;
	private String mMessage;
	/**
	 * Lifetime has no default set here, so it reads 0 until setLifetime is called.
	 */
	private int mLifetime;
	private String mIssueMId;
	private String mFormat;

	
	public String getMId() {
		return mMId;
	}

	public void setMId(final String pMId) {
		mMId = pMId;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(final String pMessage) {
		mMessage = pMessage;
	}

	public int getLifetime() {
		return mLifetime;
	}

	public void setLifetime(final int pLifetime) {
		mLifetime = pLifetime;
	}

	public String getIssueMId() {
		return mIssueMId;
	}


	public void setIssueMId(final String pIssueMIId) {
		mIssueMId = pIssueMIId;
	}

	public String getFormat() {
		return mFormat;
	}

	public void setFormat(final String pFormat) {
		mFormat = pFormat;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The same fields that equals compares are hashed here, and a null string counts as 0, so
		// equal tickets always share a hash.
		result = prime * result + ((mFormat == null) ? 0 : mFormat.hashCode());
		result = prime * result
				+ ((mIssueMId == null) ? 0 : mIssueMId.hashCode());
		result = prime * result + mLifetime;
		result = prime * result + ((mMId == null) ? 0 : mMId.hashCode());
		result = prime * result
				+ ((mMessage == null) ? 0 : mMessage.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class check: a subclass instance never equals a Ticket.
		if (getClass() != obj.getClass())
			return false;
		Ticket other = (Ticket) obj;
		if (mFormat == null) {
			if (other.mFormat != null)
				return false;
		} else if (!mFormat.equals(other.mFormat))
			return false;
		if (mIssueMId == null) {
			if (other.mIssueMId != null)
				return false;
		} else if (!mIssueMId.equals(other.mIssueMId))
			return false;
		if (mLifetime != other.mLifetime)
			return false;
		if (mMId == null) {
			if (other.mMId != null)
				return false;
		} else if (!mMId.equals(other.mMId))
			return false;
		if (mMessage == null) {
			if (other.mMessage != null)
				return false;
		} else if (!mMessage.equals(other.mMessage))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// A null field prints as the text null, because string concatenation converts null that
		// way.
		return "Ticket [mMId=" + mMId + ", mMessage=" + mMessage
				+ ", mLifetime=" + mLifetime + ", mIssueMId=" + mIssueMId
				+ ", mFormat=" + mFormat + "]";
	}
	
	
}

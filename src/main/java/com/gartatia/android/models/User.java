package com.gartatia.android.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

/**
 * Account model stored as a row. toContentValues and the ContentValues constructor use the same
 * thirteen keys, so a user survives a round trip.
 */
public class User extends BusinessData {

	/**
	 * The MID of the user
	 */
	private String mMId;

	/**
	 * The user login.
	 */
	private String mLogin;

	/**
	 * The APPHASH used to authenticate user
	 */
	private String mAppHash;

	/**
	 * The USRHASH used to authenticate user
	 */
	private String mUsrHash;

	/**
	 * The user password.
	 */
	private String mPassword;

	/**
	 * The user type.
	 */
	private int mType;

	/**
	 * The user paywall unlocked access
	 */
	private int mPaywallUnlocked;

	/**
	 * The user start date limit access
	 */
	private long mStartDate;

	/**
	 * The user end date limit access
	 */
	private long mEndDate;

	/** GartaTia user account */
	private int mGartaTiaAuth;

	/** Name of the user */
	private String mName;

	/** Last name of the user */
	private String mLastName;

	/** Mail of the user */
	private String mMail;

	/**
	 * These are stored as raw ints in the type column, so changing a value changes the meaning of
	 * saved rows.
	 */
	public static class UserType {

		/**
		 * The user is a new user with no right on issues
		 */
		public static final int NEW = 0;

		/**
		 * The user is a trial user, with limited access time (defined with
		 * start date and end date)
		 */
		public static final int TRIAL = 1;

		/**
		 * The user is a valid user with full right
		 */
		public static final int MEMBER = 2;

		/**
		 * The user is an expired user
		 */
		public static final int EXPIRED = 3;

	}

	/**
	 * Leaves every field at its default: null strings, zero dates and type 0, which is
	 * UserType.NEW.
	 */
	public User() {
		super();
	}

	/**
	 * Reads columns 1 to 13 by position and never reads column 0, so the query must return them in
	 * exactly this order.
	 */
	public User(Cursor cursor) {
		mMId = cursor.getString(1);
		mLogin = cursor.getString(2);
		mAppHash = cursor.getString(3);
		mUsrHash = cursor.getString(4);
		mPassword = cursor.getString(5);
		mType = cursor.getInt(6);
		mPaywallUnlocked = cursor.getInt(7);
		mStartDate = cursor.getLong(8);
		mEndDate = cursor.getLong(9);
		mGartaTiaAuth = cursor.getInt(10);
		mName = cursor.getString(11);
		mLastName = cursor.getString(12);
		mMail = cursor.getString(13);
	}

	/**
	 * Constructor
	 */
	public User(ContentValues contentvalues) {
		// A null argument yields the same blank user as the no-arg constructor.
		if (contentvalues != null) {
			mMId = contentvalues.getAsString("mid");
			mLogin = contentvalues.getAsString("login");
			mAppHash = contentvalues.getAsString("apphash");
			mUsrHash = contentvalues.getAsString("usrhash");
			mPassword = contentvalues.getAsString("password");
			// The numeric keys must be present: a missing one returns null, and unboxing it
			// throws.
			mType = contentvalues.getAsInteger("type");
			mPaywallUnlocked = contentvalues.getAsInteger("paywallunlocked");
			mStartDate = contentvalues.getAsLong("startdate");
			mEndDate = contentvalues.getAsLong("enddate");
			mGartaTiaAuth = contentvalues.getAsInteger("lesechosauth");
			mName = contentvalues.getAsString("name");
			mLastName = contentvalues.getAsString("lastname");
			mMail = contentvalues.getAsString("mail");
		}
	}

	/**
	 * Getter of the MID of the user.
	 *
	 * @return The MID of the user.
	 */
	public String getMId() {
		return mMId;
	}

	/**
	 * Setter of the MID of the user.
	 *
	 * @param mId
	 *            The MID of the user.
	 */
	public void setMId(String mId) {
		mMId = mId;
	}

	/**
	 * Getter of the login of the user.
	 *
	 * @return The login of the user.
	 */
	public String getLogin() {
		return mLogin;
	}

	/**
	 * Setter of the login of the user.
	 *
	 * @param login
	 *            The login of the user.
	 */
	public void setLogin(String login) {
		mLogin = login;
	}

	/**
	 * Convert the object to a ContentValues.
	 *
	 * @return A ContentValues representing this object.
	 */
	public ContentValues toContentValues() {
		final ContentValues cv = new ContentValues();

		cv.put("mid", mMId);
		cv.put("login", mLogin);
		cv.put("apphash", mAppHash);
		cv.put("usrhash", mUsrHash);
		cv.put("password", mPassword);
		cv.put("type", mType);
		cv.put("paywallunlocked", mPaywallUnlocked);
		cv.put("startdate", mStartDate);
		cv.put("enddate", mEndDate);
		cv.put("lesechosauth", mGartaTiaAuth);
		cv.put("name", mName);
		cv.put("lastname", mLastName);
		cv.put("mail", mMail);

		return cv;
	}

	public String getUsrHash() {
		return mUsrHash;
	}

	public void setUsrHash(String usrHash) {
		mUsrHash = usrHash;
	}

	public String getAppHash() {
		return mAppHash;
	}

	public void setAppHash(String appHash) {
		mAppHash = appHash;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	/**
	 * Provide the type of the user
	 *
	 * @return type of the user
	 */
	public int getType() {
		return mType;
	}

	/**
	 * Set the type of the user
	 */
	public void setType(int type) {
		mType = type;
	}

	/**
	 * Provide the paywall unlocked access of the user
	 *
	 * @return the paywall unlocked flag
	 */
	public int isPaywallUnlocked() {
		// Returns the same int as getPaywallUnlocked, not a boolean.
		return mPaywallUnlocked;
	}

	/**
	 * @return the mStartDate
	 */
	public long getStartDate() {
		return mStartDate;
	}

	/**
	 * @param startDate
	 *            the mStartDate to set
	 */
	public void setStartDate(long startDate) {
		mStartDate = startDate;
	}

	/**
	 * @return the mEndDate
	 */
	public long getEndDate() {
		return mEndDate;
	}

	/**
	 * @param endDate
	 *            the mEndDate to set
	 */
	public void setEndDate(long endDate) {
		mEndDate = endDate;
	}

	/**
	 * check if the user is a member
	 *
	 * @return true if the user is a member
	 */
	public boolean isMember() {
		// Only MEMBER counts; a trial user with valid dates is not a member.
		return mType == UserType.MEMBER ? true : false;
	}

	/**
	 * check if the trial user period is ended
	 *
	 * @return true if the trial user period is ended
	 */
	public boolean isTrialEnded() {
		// An end date of 0 means no end is set, and non-trial types never count as ended here.
		if (mEndDate == 0 || mType != UserType.TRIAL) {
			return false;
		}

		final Date now = new Date();
		final long nowTime = now.getTime();

		// The check is strictly after: with mEndDate 1000, a now of 1000 is still within the trial
		// and 1001 is ended.
		return nowTime > mEndDate;
	}

	/**
	 * check if the user has the right to display a specific issue, according to
	 * the issue date and the date of validity on its account
	 *
	 * @param date
	 *            the date of issue
	 * @return true if the user has the right on the issue
	 */
	public boolean hasIssueRight(long date) {
		// Unknown type values fall through to default and get no right.
		switch (mType) {
		case UserType.TRIAL:
			final Date now = new Date();
			final long nowTime = now.getTime();

			// Access needs both conditions: now before the end date, and the issue on or after the
			// start date, in the same time unit as these fields. An end date of 0 grants nothing
			// here, unlike isTrialEnded.
			if (nowTime < mEndDate && date >= mStartDate) {
				return true;
			} else {
				return false;
			}
		case UserType.MEMBER:
			return true;
		case UserType.NEW:
		case UserType.EXPIRED:
		default:
			return false;
		}
	}

	public int getGartaTiaAuth() {
		return mGartaTiaAuth;
	}

	public void setGartaTiaAuth(int gartaTiaAuth) {
		mGartaTiaAuth = gartaTiaAuth;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getMail() {
		return mMail;
	}

	public void setMail(String mail) {
		mMail = mail;
	}

	/**
	 * @return the mPaywallUnlocked
	 */
	public int getPaywallUnlocked() {
		return mPaywallUnlocked;
	}

	/**
	 * @param paywallUnlocked
	 *            the mPaywallUnlocked to set
	 */
	public void setPaywallUnlocked(int paywallUnlocked) {
		mPaywallUnlocked = paywallUnlocked;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (getClass() != obj.getClass()) {
			return false;
		} else {
			User other = (User) obj;
			// Identity is MID plus type, the same pair toString prints. Two users with a null MID
			// and the same type are equal.
			if (mMId == null) {
				if (other.mMId == null && mType == other.mType) {
					return true;
				}
			} else if (mMId.equals(other.mMId) && mType == other.mType) {
				return true;
			}
		}

		return false;
	}

	@Override
	public int hashCode() {
		return 31 * (mMId == null ? 0 : mMId.hashCode()) + mType;
	}

	@Override
	public String toString() {
		// A blank user prints as null_0.
		return mMId + "_" + mType;
	}
}

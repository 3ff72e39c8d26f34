/*
 * Holds one process-wide Otto Bus plus a separate list of objects marked as registered, guarded by
 * one lock. Tracking only records objects in that list and does not itself register anything on
 * the bus.
 */
package com.gartatia.android.services;

import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

public class BusinessBus {

	/*
	 * Singleton
	 */
	private BusinessBus() {
	}

	/**
	 * Singleton instance of the Bus
	 */
	private static final Bus BUS = new Bus();

	public static Bus getInstance() {
		return BUS;
	}
	
	private static final Object mutex = new Object();
	private static List<Object> mRegisteredObjects = new ArrayList<Object>();

	public static boolean isRegistered(Object activity) {
		synchronized (mutex) {
			return mRegisteredObjects.contains(activity);
		}
	}

	public static void trackRegistration(Object object) {
		synchronized (mutex) {
			// Duplicates are kept, so tracking an object twice needs two untrack calls before
			// isRegistered returns false.
			mRegisteredObjects.add(object);
		}
	}

	public static void untrackRegistration(Object object) {
		synchronized (mutex) {
			if (mRegisteredObjects.contains(object)) {
				mRegisteredObjects.remove(object);
			}
		}
	}

}

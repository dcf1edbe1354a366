/*
 * Sorts ApplicationInfo objects alphabetically by their name field, ignoring letter case.
 */
package com.galverix.notification.stickers.utils;

import android.content.pm.ApplicationInfo;

import java.util.Comparator;

public class AppNameComparator implements Comparator {

	public int compareNames(ApplicationInfo lhs, ApplicationInfo rhs) {
		// Upper-casing both names first makes "mail" and "Mail" compare equal.
		return lhs.name.toUpperCase().compareTo(rhs.name.toUpperCase());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareNames((ApplicationInfo) o1, (ApplicationInfo) o2);
	}

}

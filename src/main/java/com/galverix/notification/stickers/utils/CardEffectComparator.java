/*
 * Orders CardEffect objects by their id rather than any display name, comparing upper-cased copies
 * so case is ignored.
 */
package com.galverix.notification.stickers.utils;

import com.galverix.notification.stickers.bean.CardEffect;

import java.util.Comparator;

public class CardEffectComparator implements Comparator {

	public int compareEffectNames(CardEffect lhs, CardEffect rhs) {
		return lhs.getId().toUpperCase().compareTo(rhs.getId().toUpperCase());
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Both arguments must be CardEffect instances, or the casts throw ClassCastException.
		return compareEffectNames((CardEffect) o1, (CardEffect) o2);
	}

}

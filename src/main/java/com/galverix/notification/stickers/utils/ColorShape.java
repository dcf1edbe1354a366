/*
 * Enumerates two shapes, each tagged with a fixed integer code: CIRCLE 1, SQUARE 2.
 */
package com.galverix.notification.stickers.utils;

import java.io.Serializable;

public enum ColorShape implements Serializable {

	CIRCLE(1), SQUARE(2);

	private final int value;

	private ColorShape(int value) {
		this.value = value;
	}

}

/*
 * Declares a class with no fields or methods.
 */
package com.galverix.notification.stickers.utils;

public class ColorUtils {

}

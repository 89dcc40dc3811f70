/*
 * Set when ringing triggers a watch connect; cleared on device ready.
 */
package com.cymelio.freshtime.util;

public class PhoneUtil {

	public static boolean isCall = false;
}

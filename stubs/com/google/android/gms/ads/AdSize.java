/* Stand-in for the ad network's banner sizes: only the size the app names. */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}

/*
 * Stand-in for Google Mobile Ads' ad sizes.
 */
package com.google.android.gms.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();
}

// Stand-in for Google's old AdMob SDK, which is not served: only the banner size.
package com.google.ads;

public class AdSize {
	/**
	 * Holds no width or height, unlike the SDK's banner size.
	 */
	public static final AdSize BANNER = new AdSize();
}

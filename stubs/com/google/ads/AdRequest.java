// Stand-in for Google's old AdMob SDK, which is not served: a request that asks for nothing.
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * Ignores deviceId and returns itself; the SDK's request records the device as a test device.
	 */
	public AdRequest addTestDevice(String deviceId) {
		return this;
	}
}

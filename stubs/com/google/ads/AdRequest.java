package com.google.ads;

/**
 * Stand-in for the old ad SDK's AdRequest, which no package registry serves. No ad service is
 * reached, so the test devices that the app registers go nowhere.
 */
public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public AdRequest addTestDevice(String deviceId) {
		return this;
	}
}

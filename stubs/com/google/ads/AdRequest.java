package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the old ad SDK's AdRequest, which no package registry serves: it only keeps the
 * test devices that the app registers.
 */
public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	private final Set<String> testDevices = new HashSet<String>();

	public AdRequest addTestDevice(String deviceId) {
		testDevices.add(deviceId);
		return this;
	}
}

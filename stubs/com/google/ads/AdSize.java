package com.google.ads;

/**
 * Stand-in for the old ad SDK's AdSize, which no package registry serves: only the banner size
 * that the app asks for.
 */
public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

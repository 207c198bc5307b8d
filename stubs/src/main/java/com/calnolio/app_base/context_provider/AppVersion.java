// Stand-in for the maker's library com.calnolio.app_base: a version of an app (major.minor.patch), ordered by its parts.
package com.calnolio.app_base.context_provider;

import java.io.Serializable;

public final class AppVersion implements Comparable<AppVersion>, Serializable {

	private static final long serialVersionUID = 1L;

	private final int major;
	private final int minor;
	private final int patch;

	private AppVersion(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public static AppVersion of(int major, int minor, int patch) {
		return new AppVersion(major, minor, patch);
	}

	/** Parses "1", "1.2" or "1.2.3". */
	public static AppVersion parse(String text) {
		String[] parts = text.trim().split("\\.");
		int[] v = new int[3];
		for (int i = 0; i < Math.min(3, parts.length); i++) {
			v[i] = Integer.parseInt(parts[i]);
		}
		return new AppVersion(v[0], v[1], v[2]);
	}

	public int major() {
		return major;
	}

	public int minor() {
		return minor;
	}

	public int patch() {
		return patch;
	}

	@Override
	public int compareTo(AppVersion other) {
		int c = Integer.compare(major, other.major);
		if (c == 0) {
			c = Integer.compare(minor, other.minor);
		}
		return c != 0 ? c : Integer.compare(patch, other.patch);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof AppVersion && compareTo((AppVersion) obj) == 0;
	}

	@Override
	public int hashCode() {
		return (major * 31 + minor) * 31 + patch;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + patch;
	}
}

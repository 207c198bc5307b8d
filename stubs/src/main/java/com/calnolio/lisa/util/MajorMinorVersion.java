// Stand-in for the maker's library com.calnolio.lisa.util: a version of two numbers (major.minor).
package com.calnolio.lisa.util;

public class MajorMinorVersion implements Comparable<MajorMinorVersion>, java.io.Serializable {

	private final int major;
	private final int minor;

	public MajorMinorVersion(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	@Override
	public int compareTo(MajorMinorVersion o) {
		return major != o.major ? Integer.compare(major, o.major) : Integer.compare(minor, o.minor);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MajorMinorVersion && compareTo((MajorMinorVersion) o) == 0;
	}

	@Override
	public int hashCode() {
		return major * 31 + minor;
	}

	@Override
	public String toString() {
		return major + "." + minor;
	}
}

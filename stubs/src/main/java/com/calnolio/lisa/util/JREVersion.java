// Stand-in for the maker's library com.calnolio.lisa.util: the version of the running Java runtime.
package com.calnolio.lisa.util;

public final class JREVersion extends MajorMinorVersion {

	private final String full;

	private JREVersion(int major, int minor, String full) {
		super(major, minor);
		this.full = full;
	}

	public static JREVersion current() {
		Runtime.Version v = Runtime.version();
		return new JREVersion(v.feature(), v.interim(), System.getProperty("java.version", v.toString()));
	}

	@Override
	public String toString() {
		return full;
	}
}

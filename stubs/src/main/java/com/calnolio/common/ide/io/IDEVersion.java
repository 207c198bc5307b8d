// Stand-in for the maker's library com.calnolio.common: the language level of the IDE (app designer) a program was made with; the stand-in knows one current level.
package com.calnolio.common.ide.io;

import java.io.Serializable;

public final class IDEVersion implements Serializable, Comparable<IDEVersion> {

	private static final long serialVersionUID = 1L;

	private static final IDEVersion CURRENT = new IDEVersion(1);

	private final int level;

	private IDEVersion(int level) {
		this.level = level;
	}

	public static IDEVersion getCurrentVersion() {
		return CURRENT;
	}

	public static IDEVersion of(int level) {
		return new IDEVersion(level);
	}

	public int getLevel() {
		return level;
	}

	@Override
	public int compareTo(IDEVersion other) {
		return Integer.compare(level, other.level);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IDEVersion && ((IDEVersion) obj).level == level;
	}

	@Override
	public int hashCode() {
		return level;
	}

	@Override
	public String toString() {
		return String.valueOf(level);
	}
}

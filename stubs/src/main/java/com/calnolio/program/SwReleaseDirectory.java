// Stand-in for the maker's library com.calnolio.program: the directory of a software release, named by its release id.
package com.calnolio.program;

public class SwReleaseDirectory implements Comparable<SwReleaseDirectory> {

	private final SwReleaseId id;

	private SwReleaseDirectory(SwReleaseId id) {
		this.id = id;
	}

	/** The directory of the next release: the build number raised by the step. */
	public com.calnolio.program.SwReleaseDirectory increase(int step) {
		return new SwReleaseDirectory(SwReleaseId.of(id.featureReleaseId, id.faceliftNo, id.servicePackNo, id.preReleaseIdentifier, id.buildNo + step));
	}

	public static boolean isValid(java.lang.String name) {
		return SwReleaseId.isValid(name);
	}

	public static com.calnolio.program.SwReleaseDirectory of(java.lang.String name) {
		return new SwReleaseDirectory(SwReleaseId.of(name));
	}

	public static com.calnolio.program.SwReleaseDirectory of(SwReleaseId releaseId) {
		return new SwReleaseDirectory(releaseId);
	}

	@Override
	public int compareTo(com.calnolio.program.SwReleaseDirectory other) {
		return id.compareTo(other.id);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SwReleaseDirectory && id.equals(((SwReleaseDirectory) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id.toString();
	}
}

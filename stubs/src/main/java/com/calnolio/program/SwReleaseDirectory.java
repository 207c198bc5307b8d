// Stand-in for the maker's library com.calnolio.program: the directory of a software release, named by its release id.
package com.calnolio.program;

public class SwReleaseDirectory implements Comparable<SwReleaseDirectory> {

	private final SwReleaseId id;

	private SwReleaseDirectory(SwReleaseId id) {
		this.id = id;
	}

	/** The directory of the next release: the build number raised by the step. */
	public com.calnolio.program.SwReleaseDirectory increase(int a0) {
		return new SwReleaseDirectory(SwReleaseId.of(id.featureReleaseId, id.faceliftNo, id.servicePackNo, id.preReleaseIdentifier, id.buildNo + a0));
	}

	public static boolean isValid(java.lang.String a0) {
		return SwReleaseId.isValid(a0);
	}

	public static com.calnolio.program.SwReleaseDirectory of(java.lang.String a0) {
		return new SwReleaseDirectory(SwReleaseId.of(a0));
	}

	public static com.calnolio.program.SwReleaseDirectory of(SwReleaseId a0) {
		return new SwReleaseDirectory(a0);
	}

	@Override
	public int compareTo(com.calnolio.program.SwReleaseDirectory a0) {
		return id.compareTo(a0.id);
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

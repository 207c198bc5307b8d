// Stand-in for the maker's library com.calnolio.program: the id of a software release "feature.facelift.servicepack[-prerelease].build", compared part by part.
package com.calnolio.program;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SwReleaseId implements Comparable<SwReleaseId>, Serializable {

	private static final long serialVersionUID = 1L;

	private static final Pattern PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:-([A-Za-z0-9]+))?\\.(\\d+)");

	public final int featureReleaseId;
	public final int faceliftNo;
	public final int servicePackNo;
	/** Null for a final release. */
	public final String preReleaseIdentifier;
	public final int buildNo;

	private SwReleaseId(int featureReleaseId, int faceliftNo, int servicePackNo, String preReleaseIdentifier, int buildNo) {
		this.featureReleaseId = featureReleaseId;
		this.faceliftNo = faceliftNo;
		this.servicePackNo = servicePackNo;
		this.preReleaseIdentifier = preReleaseIdentifier;
		this.buildNo = buildNo;
	}

	public static SwReleaseId of(int featureReleaseId, int faceliftNo, int servicePackNo, String preReleaseIdentifier,
			int buildNo) {
		return new SwReleaseId(featureReleaseId, faceliftNo, servicePackNo, preReleaseIdentifier, buildNo);
	}

	public static boolean isValid(String value) {
		return value != null && PATTERN.matcher(value).matches();
	}

	public static SwReleaseId of(String value) {
		Matcher m = PATTERN.matcher(value == null ? "" : value);
		if (!m.matches()) {
			throw new IllegalArgumentException("not a release id: " + value);
		}
		return new SwReleaseId(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
				m.group(4), Integer.parseInt(m.group(5)));
	}

	/** A pre-release comes before the final release of the same numbers. */
	@Override
	public int compareTo(SwReleaseId o) {
		int c = Integer.compare(featureReleaseId, o.featureReleaseId);
		if (c == 0) {
			c = Integer.compare(faceliftNo, o.faceliftNo);
		}
		if (c == 0) {
			c = Integer.compare(servicePackNo, o.servicePackNo);
		}
		if (c == 0 && !Objects.equals(preReleaseIdentifier, o.preReleaseIdentifier)) {
			c = preReleaseIdentifier == null ? 1 : o.preReleaseIdentifier == null ? -1
					: preReleaseIdentifier.compareTo(o.preReleaseIdentifier);
		}
		return c != 0 ? c : Integer.compare(buildNo, o.buildNo);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SwReleaseId && compareTo((SwReleaseId) obj) == 0;
	}

	@Override
	public int hashCode() {
		return Objects.hash(featureReleaseId, faceliftNo, servicePackNo, preReleaseIdentifier, buildNo);
	}

	@Override
	public String toString() {
		return featureReleaseId + "." + faceliftNo + "." + servicePackNo
				+ (preReleaseIdentifier == null ? "" : "-" + preReleaseIdentifier) + "." + buildNo;
	}
}

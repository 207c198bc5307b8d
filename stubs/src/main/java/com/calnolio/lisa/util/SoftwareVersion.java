// Stand-in for the maker's library com.calnolio.lisa.util: a software version (major.minor.service release, build id, build day, life-cycle phase) and its text form "major.minor.sr.build;yyyymmdd;PHASE".
package com.calnolio.lisa.util;

import com.calnolio.lisa.RelLCPhase;
import com.calnolio.program.SwReleaseId;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.time.point.Date;

public class SoftwareVersion implements Comparable<SoftwareVersion>, java.io.Serializable {

	private final int majorVersion;
	private final int minorVersion;
	private final int serviceRelease;
	private final int buildID;
	private final Date buildDay;
	private final RelLCPhase relLCPhase;

	public SoftwareVersion(int majorVersion, int minorVersion, int serviceRelease, int buildID, Date buildDay, RelLCPhase relLCPhase) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.serviceRelease = serviceRelease;
		this.buildID = buildID;
		this.buildDay = buildDay == null ? Date.NIL : buildDay;
		this.relLCPhase = relLCPhase == null ? RelLCPhase.GA : relLCPhase;
	}

	public static SoftwareVersion fromPersistent(String value) {
		if (value == null || value.trim().isEmpty()) {
			return null;
		}
		String[] parts = value.trim().split(";");
		String[] nums = parts[0].split("\\.");
		int[] n = new int[4];
		for (int i = 0; i < n.length && i < nums.length; i++) {
			n[i] = Integer.parseInt(nums[i].replaceAll("\\D.*", "").isEmpty() ? "0" : nums[i].replaceAll("\\D.*", ""));
		}
		Date day = Date.NIL;
		if (parts.length > 1 && parts[1].length() == 8) {
			day = Date.valueOf(Integer.parseInt(parts[1].substring(0, 4)), Integer.parseInt(parts[1].substring(4, 6)),
					Integer.parseInt(parts[1].substring(6, 8)));
		}
		RelLCPhase phase = parts.length > 2 ? RelLCPhase.valueOf(parts[2]) : RelLCPhase.GA;
		return new SoftwareVersion(n[0], n[1], n[2], n[3], day, phase);
	}

	public String toPersistent() {
		String day = buildDay.isNIL() ? "" : String.format("%04d%02d%02d", buildDay.getYear(), buildDay.getMonth(), buildDay.getDay());
		return majorVersion + "." + minorVersion + "." + serviceRelease + "." + buildID + ";" + day + ";" + relLCPhase.name();
	}

	/** The text form for a client of version ourVersion; older clients know only numeric revision ids. */
	public String toPersistent(SoftwareVersion ourVersion, SVNRevisionIDLegacyHandler idHandler) {
		if (ourVersion != null && ourVersion.majorVersion < 10) {
			return majorVersion + "." + minorVersion + "." + serviceRelease + "." + idHandler.getOrCreateRevisionID(getTechnicalReleaseLabel());
		}
		return toPersistent();
	}

	public static Data<?> getStateData(byte state) {
		RelLCPhase[] phases = RelLCPhase.values();
		return UIText.GLOBAL(state >= 0 && state < phases.length ? phases[state].name() : Byte.toString(state));
	}

	public int getMajorVersion() {
		return majorVersion;
	}

	public int getMinorVersion() {
		return minorVersion;
	}

	public int getServiceRelease() {
		return serviceRelease;
	}

	public int getBuildID() {
		return buildID;
	}

	public Date getBuildDay() {
		return buildDay;
	}

	public RelLCPhase getRelLCPhase() {
		return relLCPhase;
	}

	public boolean isLTSRelease() {
		return relLCPhase == RelLCPhase.LTS;
	}

	/** An LTS release is supported for three years after its build; true if that ends in the current year. */
	public boolean willBeEOLThisYear() {
		return !buildDay.isNIL() && buildDay.getYear() + 3 == java.time.LocalDate.now().getYear();
	}

	public String getReleaseLabel() {
		return majorVersion + "." + minorVersion + "." + serviceRelease;
	}

	public String getTechnicalReleaseLabel() {
		return getReleaseLabel() + "." + buildID;
	}

	/** The technical label in the older form, with the phase of the release (e.g. "5.2.1.1234 RELEASE"). */
	public String getLegacyTechnicalName() {
		return getTechnicalReleaseLabel() + (relLCPhase == null ? "" : " " + relLCPhase);
	}

	public SwReleaseId toSwReleaseID() {
		return SwReleaseId.of(majorVersion, minorVersion, serviceRelease, null, buildID);
	}

	/**
	 * The newest candidate newer than this version: with toNextReleaseTrain one of the next release train (next major
	 * version; an LTS release unless toNonLTS), else, for an update, one of this release train. Null if none fits.
	 */
	public SoftwareVersion calcUpdateVersion(java.util.List<SoftwareVersion> candidates, boolean update, boolean toNextReleaseTrain,
			boolean toNonLTS) {
		SoftwareVersion best = null;
		for (SoftwareVersion v : candidates) {
			boolean fits = toNextReleaseTrain ? v.majorVersion == majorVersion + 1 && (toNonLTS || v.isLTSRelease())
					: update && v.majorVersion == majorVersion;
			if (fits && v.compareTo(this) > 0 && (best == null || v.compareTo(best) > 0)) {
				best = v;
			}
		}
		return best;
	}

	/** Data of version v can be imported if v is not newer than this version and of the same major version. */
	public boolean isValidImportVersion(SoftwareVersion v) {
		return v != null && v.majorVersion == majorVersion && v.compareTo(this) <= 0;
	}

	@Override
	public int compareTo(SoftwareVersion o) {
		int c = Integer.compare(majorVersion, o.majorVersion);
		if (c == 0) {
			c = Integer.compare(minorVersion, o.minorVersion);
		}
		if (c == 0) {
			c = Integer.compare(serviceRelease, o.serviceRelease);
		}
		if (c == 0) {
			c = Integer.compare(buildID, o.buildID);
		}
		return c;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SoftwareVersion && compareTo((SoftwareVersion) o) == 0;
	}

	@Override
	public int hashCode() {
		return ((majorVersion * 31 + minorVersion) * 31 + serviceRelease) * 31 + buildID;
	}

	@Override
	public String toString() {
		return getTechnicalReleaseLabel();
	}
}

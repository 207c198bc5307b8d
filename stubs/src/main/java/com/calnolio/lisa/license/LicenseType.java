// Stand-in for the maker's library com.calnolio.lisa.license: the kind of a licence (full, test, partner, employee).
package com.calnolio.lisa.license;

public enum LicenseType {
	FULL_VERSION((byte) 0), TEST_VERSION((byte) 1), PARTNER_VERSION((byte) 2), EMPLOYEE_VERSION((byte) 3), CONSULTING_VERSION((byte) 4), EDUCATION_VERSION((byte) 5);

	private final byte identifier;

	LicenseType(byte identifier) {
		this.identifier = identifier;
	}

	/** Test, partner and employee versions of older licences run out; full versions do not. */
	public boolean isLegacyLicenseTypeExpirable() {
		return this != FULL_VERSION;
	}

	/** After how many months a licence of this type locks itself; NIL for a full version, which does not. */
	public ln.base_data.time.period.Months getAutomaticLockTime() {
		switch (this) {
		case FULL_VERSION:
			return ln.base_data.time.period.Months.NIL;
		case TEST_VERSION:
			return ln.base_data.time.period.Months.valueOf(1);
		default:
			return ln.base_data.time.period.Months.valueOf(12);
		}
	}

	public byte getIdentifier() {
		return identifier;
	}

	public static LicenseType getByIdentifier(byte identifier) {
		for (LicenseType t : values()) {
			if (t.identifier == identifier) {
				return t;
			}
		}
		throw new IllegalArgumentException("Unknown licence type " + identifier);
	}

	/** Reads a stored identifier; an unknown one counts as a test version. */
	public static LicenseType enhanceLicenseType(byte identifier) {
		for (LicenseType t : values()) {
			if (t.identifier == identifier) {
				return t;
			}
		}
		return TEST_VERSION;
	}
}

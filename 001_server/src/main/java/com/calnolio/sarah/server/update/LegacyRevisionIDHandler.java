package com.calnolio.sarah.server.update;

import com.calnolio.lisa.util.SVNRevisionIDLegacyHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Legacy implementation of the revision ID generator. The resulting IDs start with 90000.
 */
class LegacyRevisionIDHandler implements SVNRevisionIDLegacyHandler {

	/**
	 * First ID used when generating new revision IDs for release labels.
	 */
	private static final int LEGACY_ID_START = 90000;

	/**
	 * Pattern used to recognize a revision ID (five digits).
	 */
	private static final Pattern LEGACY_ID_PATTERN = Pattern.compile("\\d{5}");

	private final Map<String, Integer> idsByLabel;
	private final Map<Integer, String> labelsById;

	LegacyRevisionIDHandler() {
		this.idsByLabel = new ConcurrentHashMap<>();
		this.labelsById = new ConcurrentHashMap<>();
	}

	@Override // javadoc inherited from interface
	public synchronized int getOrCreateRevisionID(String label) {
		int revision;

		// A five-digit label is its own ID and is never registered; for example "00042" gives 42.
		if (LEGACY_ID_PATTERN.matcher(label).matches()) {
			revision = Integer.parseInt(label);
		} else {
			Integer result = idsByLabel.get(label);
			if (result == null) {
				// new release label => create new ID
				// get next ID
				revision = LEGACY_ID_START;
				// make sure that ID is not used, increment on collision
				while (labelsById.containsKey(revision)) {
					revision++;
				}
				labelsById.put(revision, label);
				idsByLabel.put(label, revision);
			} else {
				revision = result;
			}
		}
		return revision;
	}

	@Override // javadoc inherited from interface
	public String convertIfLegacy(String revisionIDStr) {
		String label = revisionIDStr;

		// Five-digit strings with no registered label are returned unchanged.
		if (LEGACY_ID_PATTERN.matcher(label).matches()) {
			int id = Integer.parseInt(revisionIDStr);
			String registeredLabel = labelsById.get(id);
			if (registeredLabel != null) {
				label = registeredLabel;
			}
		}

		return label;
	}

	@Override // javadoc inherited from interface
	public String modifyReleaseLabel(String releaseName, String label) {
		// Only labels that received a generated ID are appended, as "name (label)".
		if (idsByLabel.containsKey(label)) {
			return releaseName + " (" + label + ")";
		} else {
			return releaseName;
		}
	}
}

// Stand-in for the maker's library com.calnolio.lisa.util: maps release labels to the numeric revision ids of older versions.
package com.calnolio.lisa.util;

public interface SVNRevisionIDLegacyHandler {

	int getOrCreateRevisionID(String label);

	String convertIfLegacy(String revisionIDStr);

	String modifyReleaseLabel(String releaseName, String label);
}

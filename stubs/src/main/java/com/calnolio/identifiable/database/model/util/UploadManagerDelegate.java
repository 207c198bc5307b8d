// Stand-in for the maker's library com.calnolio.identifiable: UploadManagerDelegate, kept in memory.
package com.calnolio.identifiable.database.model.util;

public interface UploadManagerDelegate {
}

// Stand-in for the maker's library com.calnolio.identifiable: the interface UploadManagerDelegate: the members that the project's classes implement or call, no state of its own.
package com.calnolio.identifiable.database.model.util;

public interface UploadManagerDelegate {
}

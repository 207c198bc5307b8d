// Stand-in for the maker's library com.calnolio.user: ModelLocaleHolder, kept in memory.
package com.calnolio.user.database.model;

public interface ModelLocaleHolder {
}

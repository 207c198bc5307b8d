// Stand-in for the maker's library com.calnolio.user: ModelLocaleHolder with the members the project calls, values held in memory.
package com.calnolio.user.database.model;

public interface ModelLocaleHolder {
}

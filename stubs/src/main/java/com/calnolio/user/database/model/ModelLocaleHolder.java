// Stand-in for the maker's library com.calnolio.user: the interface ModelLocaleHolder: the members that the project's classes implement or call, no state of its own.
package com.calnolio.user.database.model;

public interface ModelLocaleHolder {
}

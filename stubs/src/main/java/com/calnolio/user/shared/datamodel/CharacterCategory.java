// Stand-in for the maker's library com.calnolio.user: CharacterCategory, kept in memory.
package com.calnolio.user.shared.datamodel;

public enum CharacterCategory {
	;
}

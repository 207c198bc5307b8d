// Stand-in for the maker's library com.calnolio.user: CharacterCategory with the members the project calls, values held in memory.
package com.calnolio.user.shared.datamodel;

public enum CharacterCategory {
	;
}

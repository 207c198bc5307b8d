// Stand-in for the maker's library com.calnolio.user: the constants of CharacterCategory that the project names.
package com.calnolio.user.shared.datamodel;

public enum CharacterCategory {
	;
}

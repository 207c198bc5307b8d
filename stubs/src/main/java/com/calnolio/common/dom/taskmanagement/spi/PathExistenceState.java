// Stand-in for the maker's library com.calnolio.common: PathExistenceState with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.spi;

public enum PathExistenceState {
	PATH_DOESNT_EXIST, PATH_EXISTS_AND_IS_DIRECTORY, PATH_EXISTS_AND_IS_NON_DIRECTORY;
}

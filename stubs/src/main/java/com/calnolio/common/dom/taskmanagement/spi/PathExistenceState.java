// Stand-in for the maker's library com.calnolio.common: the constants of PathExistenceState that the project names.
package com.calnolio.common.dom.taskmanagement.spi;

public enum PathExistenceState {
	PATH_DOESNT_EXIST, PATH_EXISTS_AND_IS_DIRECTORY, PATH_EXISTS_AND_IS_NON_DIRECTORY;
}

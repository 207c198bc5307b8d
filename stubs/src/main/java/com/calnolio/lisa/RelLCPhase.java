// Stand-in for the maker's library com.calnolio.lisa: the life-cycle phase of a software release.
package com.calnolio.lisa;

public enum RelLCPhase {
	DEV, BETA, GA, LTS, EOL
}

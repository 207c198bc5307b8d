// Stand-in for the maker's library com.calnolio.lisa.application: a validator that holds resources and is released with kill().
package com.calnolio.lisa.application.viewconfig;

public interface KillableViewConfigValidator extends ViewConfigValidator {

	void kill();
}

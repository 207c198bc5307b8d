// Stand-in for the maker's library com.calnolio.lisa.application: checks a view setting when it is read and turns it into its stored form when it is saved.
package com.calnolio.lisa.application.viewconfig;

public interface ViewConfigValidator {

	Object validate(String key, Object value);

	Object transformToPersistent(String key, Object value);
}

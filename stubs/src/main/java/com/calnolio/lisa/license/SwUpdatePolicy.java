// Stand-in for the maker's library com.calnolio.lisa.license: which software releases a licence may update to.
package com.calnolio.lisa.license;

public enum SwUpdatePolicy {
	Forbidden, GA, FeatureComplete, UnderConstruction
}

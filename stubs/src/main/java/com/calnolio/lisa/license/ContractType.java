// Stand-in for the maker's library com.calnolio.lisa.license: the kind of contract a licence is sold under.
package com.calnolio.lisa.license;

public enum ContractType {
	PURCHASE, RENTAL, SUBSCRIPTION
}

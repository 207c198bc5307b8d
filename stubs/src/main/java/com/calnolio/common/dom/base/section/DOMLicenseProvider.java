// Stand-in for the maker's library com.calnolio.common: gives the DOM editor the licence it checks its features against.
package com.calnolio.common.dom.base.section;

public interface DOMLicenseProvider {

	com.calnolio.lisa.license.License getLicense();
}

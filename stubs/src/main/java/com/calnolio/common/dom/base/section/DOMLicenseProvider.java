// Stand-in for the maker's library com.calnolio.common: DOMLicenseProvider, kept in memory.
package com.calnolio.common.dom.base.section;

public class DOMLicenseProvider {
}

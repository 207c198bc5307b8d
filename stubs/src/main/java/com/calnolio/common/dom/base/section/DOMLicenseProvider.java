// Stand-in for the maker's library com.calnolio.common: DOMLicenseProvider with the members the project calls, values held in memory.
package com.calnolio.common.dom.base.section;

public class DOMLicenseProvider {
}

// Stand-in for the maker's library com.calnolio.common: Dashboard, kept in memory.
package com.calnolio.common.dom.dashboard.elements;

public class Dashboard {
}

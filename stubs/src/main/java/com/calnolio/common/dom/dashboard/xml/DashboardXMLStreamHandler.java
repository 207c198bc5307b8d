// Stand-in for the maker's library com.calnolio.common: DashboardXMLStreamHandler, kept in memory.
package com.calnolio.common.dom.dashboard.xml;

public class DashboardXMLStreamHandler {
}

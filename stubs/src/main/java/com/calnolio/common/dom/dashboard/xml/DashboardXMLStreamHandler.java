// Stand-in for the maker's library com.calnolio.common: DashboardXMLStreamHandler with the members the project calls, values held in memory.
package com.calnolio.common.dom.dashboard.xml;

public class DashboardXMLStreamHandler {
}

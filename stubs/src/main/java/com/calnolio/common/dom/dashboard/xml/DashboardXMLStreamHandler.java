// Stand-in for the maker's library com.calnolio.common: the XML document of a dashboard (root tag "Dashboard").
package com.calnolio.common.dom.dashboard.xml;

import com.calnolio.common.dom.base.io.DOMXMLStreamHandler;
import com.calnolio.common.dom.dashboard.elements.Dashboard;

public class DashboardXMLStreamHandler extends DOMXMLStreamHandler<Dashboard> {

	public DashboardXMLStreamHandler() {
		super("Dashboard", Dashboard.class);
	}
}

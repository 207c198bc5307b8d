// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.processlogger;

public class HTTPMonitorLogElement  {

	public Object getXMLElement() {
		return null;
	}

	public HTTPMonitorLogElement(Object a) {
	}
}

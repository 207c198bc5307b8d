// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger: an entry of the HTTP monitor: a request and its response, as a log element.
package com.calnolio.lisa.widgets.processlogger;

public class HTTPMonitorLogElement  {

	private final Object requestResponse;

	public HTTPMonitorLogElement(Object requestResponse) {
		this.requestResponse = requestResponse;
	}

	/** The monitored request and response as a log element. */
	public ln.xml.LNElement getXMLElement() {
		ln.xml.LNElement element = new ln.xml.LNElement("HTTPMonitor");
		element.setAttribute("requestResponse", String.valueOf(requestResponse));
		return element;
	}
}

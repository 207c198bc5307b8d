// Stand-in for the maker's library com.calnolio.lisa.widgets.processlogger: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.processlogger;

public class ProcessLogElement  {

	public ProcessLogElement(Object a, boolean b, ln.base_data.text.Text c) {
	}
}

// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.section;

public class ErrorMessageSection  {

	private ln.base_data.Data message;

	public ErrorMessageSection(Object a, ln.base_data.Data<?> b, String c) {
	}

	public void setMessage(ln.base_data.Data a) {
		this.message = a;
	}
}

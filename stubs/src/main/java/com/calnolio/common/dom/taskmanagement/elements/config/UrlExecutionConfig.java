// Stand-in for the maker's library com.calnolio.common: UrlExecutionConfig with the members the project calls, values held in memory.
package com.calnolio.common.dom.taskmanagement.elements.config;

public class UrlExecutionConfig {

	public Object getValue(java.lang.String a0) {
		return null;
	}

	public java.lang.String getUrlWithoutHostAndProtocol() {
		return null;
	}
}

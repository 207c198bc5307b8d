// Stand-in for the maker's library com.calnolio.common: names the XML document of one kind of DOM (root tag) and creates its empty root.
package com.calnolio.common.dom.base.io;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;

public abstract class DOMXMLStreamHandler<T extends AbstractDOMRootNode> {

	private final String rootTag;
	private final Class<T> rootType;

	protected DOMXMLStreamHandler(String rootTag, Class<T> rootType) {
		this.rootTag = rootTag;
		this.rootType = rootType;
	}

	public String getRootTag() {
		return rootTag;
	}

	public Class<T> getRootType() {
		return rootType;
	}
}

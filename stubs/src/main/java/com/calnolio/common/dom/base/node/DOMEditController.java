// Stand-in for the maker's library com.calnolio.common: changes the attributes of a DOM node (within an edit context).
package com.calnolio.common.dom.base.node;

public class DOMEditController {

	private final AbstractDOMNode node;

	public DOMEditController(AbstractDOMNode node) {
		this.node = node;
	}

	public void setValue(Object context, String attribute, Object value) {
		node.setValue(context, attribute, value);
	}

	public Object getValue(String attribute) {
		return node.getValue(attribute);
	}
}

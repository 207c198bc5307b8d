// Stand-in for the maker's library com.calnolio.identifiable: a view node of a tree with children, parent and display settings, sent to clients.
package com.calnolio.identifiable.shared.datamodel;

import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

public class TreeDataNode<T> extends TreeDataNodeBase {

	private static final long serialVersionUID = 1L;

	public TreeDataNode(NameData nameData, String delegateClass) {
		super(nameData, delegateClass);
	}

	public TreeDataNode(long objectID, NameData nameData, String delegateClass, URIPath uriPath) {
		super(objectID, nameData, delegateClass, uriPath);
	}

	public TreeDataNode(long objectID, NameData nameData, String delegateClass, boolean taskable, URIPath uriPath) {
		super(objectID, nameData, delegateClass, taskable, uriPath);
	}

	public TreeDataNode(long objectID, NameData nameData, String delegateClass,
			TaskableComponentConfiguration taskableComponentConfiguration, URIPath uriPath) {
		super(objectID, nameData, delegateClass, taskableComponentConfiguration, uriPath);
	}
}

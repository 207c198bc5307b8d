// Stand-in for the maker's library com.calnolio.identifiable: the view node of a folder.
package com.calnolio.identifiable.shared.datamodel;

import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

public class FolderTreeDataNode extends TreeDataNode {

	private static final long serialVersionUID = 1L;

	private final boolean generalPropertiesEditEnabled;

	public FolderTreeDataNode(long objectID, NameData nameData, String delegateClass, boolean generalPropertiesEditEnabled,
			URIPath uriPath) {
		super(objectID, nameData, delegateClass, uriPath);
		this.generalPropertiesEditEnabled = generalPropertiesEditEnabled;
	}

	public boolean isGeneralPropertiesEditEnabled() {
		return generalPropertiesEditEnabled;
	}
}

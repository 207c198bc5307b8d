// Stand-in for the maker's library com.calnolio.identifiable: the view node of an attribute (key, type, model locale flag).
package com.calnolio.identifiable.shared.datamodel;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

public class AttributeNode extends TreeDataNode {

	private static final long serialVersionUID = 1L;

	/** Stands for "no model locale". */
	public static final AttributeNode GLOBAL_NODE = new AttributeNode(-1L, (NameData) Name.valueOf("Global"), null, (byte) 0,
			"____ global_key___", true, URIPath.NIL);

	private final byte type;
	private final String key;
	private final boolean modelLocale;

	public AttributeNode(long objectID, NameData nameData, String delegateClass, Byte type, String key,
			Boolean modelLocale, URIPath uriPath) {
		super(objectID, nameData, delegateClass, uriPath);
		this.type = type == null ? 0 : type;
		this.key = key;
		this.modelLocale = modelLocale != null && modelLocale;
	}

	public byte getType() {
		return type;
	}

	public String getKey() {
		return key;
	}

	public boolean isModelLocale() {
		return modelLocale;
	}
}

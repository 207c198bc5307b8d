/*
 * Common abstract base for corporate design tree nodes; it adds nothing to TreeDataNode but a
 * constructor that forwards the object ID, name data, delegate class and URI path.
 */
package com.calnolio.sarah.shared.corporatedesign;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;

import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

public abstract class CorporateDesignTreeDataNode extends TreeDataNode {

	public CorporateDesignTreeDataNode(long oid, @NotNull NameData nameData, String delegateClass, URIPath uriPath) {

		super(oid, nameData, delegateClass, uriPath);
	}
}

/*
 * A fixed-style tree node built from just an ID and name data, using a NIL URI path, the report
 * symbol and the bold black content row format.
 */
package com.calnolio.sarah.shared.datamodel;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.util.Resources;

import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

public class OverviewTreeDataNode extends TreeDataNode {
	public OverviewTreeDataNode(final long objectID, final @NotNull NameData nameData ) {
		super(objectID  ,nameData, null, URIPath.NIL);
		setSymbol(Symbol.REPORT_16);
		setRowFormatID(Resources.FORMAT_CONTENT_BLACK_BOLD);
	}
}

package com.calnolio.sarah.admin.database;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

/**
 * A format model for the database explorer formats the database node in italics if it is the dummy node.
 * 
 */
public class DatabaseFormatModel extends NodeFormatModel {

	@Override
	public LNCellFormat getRowFormat(Object userObject, boolean selected) {

		LNCellFormat format = super.getRowFormat(userObject, selected);

		// The dummy node is the one whose default user object is the string "noDatabases". Its
		// format is cloned first so the superclass format is not modified.
		if ("noDatabases".equals(((TreeDataNode) userObject).getUserObject("defaultUserObject"))) {
			format = format.cloneFormat();
			format.setFont(LookAndFeel.FONT_STANDARD_ITALIC);
		}
		return format;
	}

}

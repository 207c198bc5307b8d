/*
 * Groups state nodes for one state type into a folder whose children stand for problem items. With
 * no children the folder shows an OK symbol and is not in error. With one or more it shows a
 * warning symbol, reports an error state and can list the children in a one-column table.
 */
package com.calnolio.sarah.shared.state;

import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.report.ColumnValue;
import com.calnolio.lisa.report.ColumnValueHandler;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.Resources;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.NotNull;

public abstract class StateFolderTreeDataNode extends TreeDataNode implements StateDPSectionClassNameHolder {

	private final StateTypeInterface stateType;

	public StateFolderTreeDataNode(long id, @NotNull NameData nameData, StateTypeInterface stateType) {
		// A folder has no delegate class and no URI path.
		super(id, nameData, null, URIPath.NIL);
		this.stateType = stateType;
	}

	protected Symbol doGetSymbol() {
		// Zero children means nothing is wrong, so OK is shown; any child turns the symbol into a
		// warning.
		return getChildCount() == 0 ? Symbol.OK_16 : Symbol.WARNING_16;
	}

	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
	}

	@NotNull
	public Data getTooltipText() {
		return getNameData();
	}

	public SimpleTableReport getChildrenReport() {
		ColumnValueHandler columnValues = new ColumnValueHandler();
		// Each row is labelled with the "Name" column from this text.
		Data name = UIText.DE("Name");
		for (int i = 0; i < getChildCount(); i++) {
			TreeDataNode node = getChild(i);
			// Each child becomes one row with column ID 1, the node itself, its symbol and its
			// object ID as text.
			columnValues.addColumnValues(new ColumnValue[]{new ColumnValue((byte) 1, name, node, node.getSymbol(),
														 String.valueOf(node.getObjectID()))});
		}
		SimpleTableReport report = new SimpleTableReport();
		// The collected column values are written into a fresh report.
		columnValues.fill(report, true);

		return report;
	}

	public boolean isErrorState() {
		// Matches doGetSymbol: an empty folder is not in error.
		return getChildCount() > 0;
	}

	/**
	 * @return the stateType
	 */
	public StateTypeInterface getStateType() {
		return stateType;
	}
}

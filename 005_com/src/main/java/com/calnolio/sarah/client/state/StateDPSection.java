/*
 * Shows a read-only summary of the state folder that is the current explorer node. The constructor
 * lays out the widgets once; initDPSection binds them to the keys "headline" and "childrenReport",
 * which MyModel.loadData fills from that node. Title, help ID and model data all cast the current
 * node to StateFolderTreeDataNode, so the section only works while a state folder is selected; any
 * other node type throws a ClassCastException.
 */
package com.calnolio.sarah.client.state;

import com.calnolio.lisa.applicationframe.section.detailpanel.AbstractDPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel;
import com.calnolio.lisa.applicationframe.section.detailpanel.LoadDataException;
import com.calnolio.lisa.applicationframe.section.detailpanel.NonScrollingDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.report.SimpleTableReportViewer;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.sarah.shared.state.StateFolderTreeDataNode;

import ln.base_data.Data;

import org.jetbrains.annotations.Nullable;

/**
 * Detail panel section of a state folder, named by the folder's getDPSectionClassName: the headline
 * of its state type (error headline while the folder has children) and one row per child.
 */
public class StateDPSection extends NonScrollingDPSection {

	/**
	 * One panel holds both rows: the headline at row 0 and the children table at row 1 below it.
	 */
	private final FormPanel summaryPanel = new FormPanel(true);
	private final PanelLabel headlineLabel = new PanelLabel();
	private final SimpleTableReportViewer childrenTableViewer = new SimpleTableReportViewer();

	public StateDPSection() {
		headlineLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		summaryPanel.add(0, 0, headlineLabel);
		summaryPanel.add(0, 1, childrenTableViewer, FormPanel.BOTH_FILL);
		// Gives spare width to the table's column, so the table widens with the panel.
		summaryPanel.addColToFillIfSpaceAvailable(childrenTableViewer);
		VerticalFormFlowLayout.createForDetailPanel(this).addRow(summaryPanel);
	}

	@Override
	public void initDPSection() {
		// These keys must match the ones MyModel.loadData sets, or the widgets show nothing.
		headlineLabel.setModelAndKey(model, "headline");
		childrenTableViewer.setModelAndKey(model, "childrenReport");
	}

	@Override
	public Data getTitle() {
		return getFolder().getNameData();
	}

	/**
	 * The help ID of the folder's state type.
	 */
	@Nullable
	@Override
	public HelpID getHelpID() {
		return getFolder().getStateType().getHelpID();
	}

	public Class getDPSectionModelClass() {
		return MyModel.class;
	}

	private StateFolderTreeDataNode getFolder() {
		return (StateFolderTreeDataNode) context.getCurrentExplorerNode();
	}

	/**
	 * Read-only; the data comes from the folder node itself.
	 */
	public static class MyModel extends AbstractDPSectionModel {

		protected void doAbortChanges() {
		}

		/**
		 * Nothing is ever edited here, so nothing is written back.
		 */
		protected boolean doCommitChanges() {
			return false;
		}

		@Override
		public void loadData() throws LoadDataException {
			// The headline depends on isErrorState: when it is true, the state type's error
			// headline is shown; otherwise its OK headline.
			StateFolderTreeDataNode folder = (StateFolderTreeDataNode) context.getCurrentExplorerNode();
			set("headline", folder.isErrorState() ? folder.getStateType().createErrorStateHeadline()
					: folder.getStateType().createOkStateHeadline());
			set("childrenReport", folder.getChildrenReport());
		}

		@Override
		public DPSectionModel.DPSectionMode getDPSectionMode() {
			return DPSectionModel.DPSectionMode.READ_ACCESS;
		}
	}
}

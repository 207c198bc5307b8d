// Stand-in for the maker's library com.calnolio.lisa.applicationframe: the panel right of the explorer that shows the sections of the current node.
package com.calnolio.lisa.applicationframe.section.detailpanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;

public class DetailPanel extends JPanel {

	private final PanelStateController panelStateController = new PanelStateController();
	private DetailPanelContext detailPanelContext;
	private DPSectionModel dpSectionModel;

	public DetailPanel() {
		super(new BorderLayout());
	}

	public PanelStateController getPanelStateController() {
		return panelStateController;
	}

	public DetailPanelContext getDetailPanelContext() {
		return detailPanelContext;
	}

	public void setDetailPanelContext(DetailPanelContext context) {
		this.detailPanelContext = context;
	}

	public DPSectionModel getDPSectionModel() {
		return dpSectionModel;
	}

	public void setDPSectionModel(DPSectionModel model) {
		this.dpSectionModel = model;
	}

	/** Ends an edit in progress: the panel goes back to viewing, unless its edit controller keeps unsaved changes from being dropped. */
	public void stopEditing() throws com.calnolio.lisa.applicationframe.editcontrol.KeepsEditingException {
		PanelStateController.DPEditController controller = panelStateController.getDPEditController();
		if (controller != null && controller.dataHasChanged() && controller.vetoAbortChanges()) {
			throw new com.calnolio.lisa.applicationframe.editcontrol.KeepsEditingException("the panel keeps editing");
		}
		panelStateController.setState(PanelStateController.STATE_VIEW);
	}
}

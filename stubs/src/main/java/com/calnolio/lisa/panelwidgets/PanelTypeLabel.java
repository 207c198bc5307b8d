// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a label showing the type of an element of a panel model.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.applicationframe.context.DetailPanelContext;

public class PanelTypeLabel extends PanelLabel {

	private final DetailPanelContext context;
	private String uriPathKey;

	private PanelTypeLabel(DetailPanelContext context) {
		this.context = context;
	}

	public static PanelTypeLabel createForElementConfiguration() {
		return new PanelTypeLabel(null);
	}

	public static PanelTypeLabel createForElementConfigurationWithURIPath(DetailPanelContext context) {
		return new PanelTypeLabel(context);
	}

	public void setModelAndKey(PanelModel model, String typeKey, String uriPathKey) {
		this.uriPathKey = uriPathKey;
		setModelAndKey(model, typeKey);
	}

	public void activate() {
	}

	public void deactivate() {
	}
}

// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: base of the panel model of a list of user action buttons: a panel model as its base class.
package com.calnolio.lisa.panelwidgets;

public abstract class AbstractUserActionListButtonPanelModel extends AbstractPanelModel {
}

// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section: one section (work area) of the application frame.
package com.calnolio.lisa.applicationframe.section;

import com.calnolio.lisa.applicationframe.navigation.NavigationController;
import com.calnolio.lisa.applicationframe.toolbar.DimensionGrid;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.print.HeaderFooter;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.menu.LNMenuController;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;

public interface Section<C, P> {

	String getKey();

	NavigationController getNavigationController();

	default LNPanel getPanel() {
		return this instanceof LNPanel ? (LNPanel) this : null;
	}

	default UIContext getUIContext() {
		return null;
	}

	default NameData<?> getSectionName() {
		return null;
	}

	default Symbol getSymbol() {
		return null;
	}

	default Data<?> getApplicationFrameTitle() {
		return getSectionName();
	}

	default String getMnemonic() {
		return null;
	}

	default HelpID getHelpID() {
		return null;
	}

	default LNMenuController getEditMenuController() {
		return null;
	}

	default DimensionGrid getDimensionGrid() {
		return null;
	}

	default boolean isRemovable() {
		return true;
	}

	default boolean isPrintable() {
		return false;
	}

	default PrintableComponent getPrintableComponent() {
		return null;
	}

	default HeaderFooter getHeader() {
		return null;
	}

	default void selected() {
	}

	default void deselected() {
	}

	default void refresh() {
	}

	default void destroy() {
	}

	default void loadPropertiesFromViewConfiguration() {
	}

	default void storePropertiesInViewConfiguration() {
	}
}

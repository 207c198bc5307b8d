// Stand-in for the maker's library com.calnolio.identifiable: an object that hands the values for its detail panel.
package com.calnolio.identifiable.server.model;

import java.util.Map;

public interface PanelDataProvider {

	Map<String, Object> getPanelData();
}

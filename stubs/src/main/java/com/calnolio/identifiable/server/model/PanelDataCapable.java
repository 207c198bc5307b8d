// Stand-in for the maker's library com.calnolio.identifiable: an object that takes the values edited in its detail panel.
package com.calnolio.identifiable.server.model;

import java.util.Map;

public interface PanelDataCapable extends PanelDataProvider {

	void setPanelData(Map<String, Object> data);
}

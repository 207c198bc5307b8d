// Stand-in for the maker's library com.calnolio.common: IDEMapDelegatingDataProvider with the members the project calls, values held in memory.
package com.calnolio.common.ide.dashboard;

public class IDEMapDelegatingDataProvider extends calnolio.api.dashboard.fidataaccess.DataProvider {

	public IDEMapDelegatingDataProvider(com.calnolio.common.ide.dashboard.IDEDashboardDataProvider a0) {
	}
}

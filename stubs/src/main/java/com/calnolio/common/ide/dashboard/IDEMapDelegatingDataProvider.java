// Stand-in for the maker's library com.calnolio.common: a data provider that hands on to a program's dashboard data (a plain stand-in of the app platform): it keeps nothing, as no program runs here.
package com.calnolio.common.ide.dashboard;

public class IDEMapDelegatingDataProvider extends calnolio.api.dashboard.fidataaccess.DataProvider {

	public IDEMapDelegatingDataProvider(com.calnolio.common.ide.dashboard.IDEDashboardDataProvider dataProvider) {
	}
}

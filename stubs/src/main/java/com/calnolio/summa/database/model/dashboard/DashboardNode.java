// Stand-in for the maker's library com.calnolio.summa: DashboardNode, kept in memory.
package com.calnolio.summa.database.model.dashboard;

public class DashboardNode {
}

// Stand-in for the maker's library com.calnolio.summa: ChangeEventReportConfig, kept in memory.
package com.calnolio.summa.database.model.report.changeevent;

public class ChangeEventReportConfig {
}

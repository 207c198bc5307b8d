// Stand-in for the maker's library com.calnolio.summa: ConsolidationStatusReportConfig, kept in memory.
package com.calnolio.summa.database.model.report.consolidation;

public class ConsolidationStatusReportConfig {
}

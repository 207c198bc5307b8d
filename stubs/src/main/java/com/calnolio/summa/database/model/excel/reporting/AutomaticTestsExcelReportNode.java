// Stand-in for the maker's library com.calnolio.summa: AutomaticTestsExcelReportNode, kept in memory.
package com.calnolio.summa.database.model.excel.reporting;

public class AutomaticTestsExcelReportNode {
}

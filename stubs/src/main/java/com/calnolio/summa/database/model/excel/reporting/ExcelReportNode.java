// Stand-in for the maker's library com.calnolio.summa: ExcelReportNode, kept in memory.
package com.calnolio.summa.database.model.excel.reporting;

public class ExcelReportNode {
}

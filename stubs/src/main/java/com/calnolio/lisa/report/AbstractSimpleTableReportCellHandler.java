// Stand-in for the maker's library com.calnolio.lisa.report: base of a cell handler of a report table.
package com.calnolio.lisa.report;

public abstract class AbstractSimpleTableReportCellHandler implements SimpleTableReportCellHandler {
}

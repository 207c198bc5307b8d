// Stand-in for the maker's library com.calnolio.summa: RDBMSExportConfig, kept in memory.
package com.calnolio.summa.database.model.report.export.database.rdbms;

public class RDBMSExportConfig {
}

package com.calnolio.sarah.database.model.export;

import com.calnolio.sarah.database.report.AbstractReportConfig;
import com.calnolio.sarah.database.report.ReportNode;

import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;

/**
 * Base element for export configurations
 */
public abstract class AbstractExportConfig extends AbstractReportConfig implements DefaultObjectGraphMember {

  private static int Counter = 0;

  /**
   * Creates the config for a report node. All state is kept by AbstractReportConfig.
   */
  public AbstractExportConfig(ReportNode reportNode) {
    super(reportNode);
  }

  /**
   * Check if necessary configuration for report is present
   *
   * @return true if the configuration is complete
   */
  public abstract boolean configurationComplete();

  /**
   * Pass-through constructors to AbstractReportConfig; no export-specific state is set up here.
   */
  public AbstractExportConfig(LogConstructorElement sce) {
    super(sce);
  }

  public AbstractExportConfig(InstanceConstructorElement ice) {
    super(ice);
  }
}

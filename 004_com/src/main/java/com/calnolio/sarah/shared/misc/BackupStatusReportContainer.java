/*
 * Serializable pair of a simple table report and its headline text, set in the constructor and
 * exposed through getters. The headline is marked non-null, the report is not.
 */
package com.calnolio.sarah.shared.misc;

import com.calnolio.lisa.report.SimpleTableReport;

import java.io.Serializable;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Summa general report logging backup progress.
 */
public class BackupStatusReportContainer implements Serializable {

  private SimpleTableReport report;
  private UIText headline;

  public BackupStatusReportContainer(SimpleTableReport report, @NotNull UIText headline) {
    this.report = report;
    this.headline = headline;
  }

  public SimpleTableReport getReport() {
    return report;
  }

  @NotNull
  public UIText getHeadline() {
    return headline;
  }
}

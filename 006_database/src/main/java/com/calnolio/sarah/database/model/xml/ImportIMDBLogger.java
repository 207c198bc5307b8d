/*
 * LisaIMDBLogger for XML restore contexts that reports a settable maximum LNID, which stays -1
 * until setMaxLNID is called.
 */
package com.calnolio.sarah.database.model.xml;

import java.io.File;

import ln.imdb.module.ModuleKey;

import calnolio.plaf.jre.service.imdb.LisaIMDBLogger;

final class ImportIMDBLogger extends LisaIMDBLogger<XMLRestoreContext> {

  private int maxLNID = -1;
  
  ImportIMDBLogger(File file, ModuleKey moduleName) {
    super(file, moduleName);
  }
  
  public void setMaxLNID(int lnid) {
    this.maxLNID = lnid;
  }

  @Override
  protected Object getMaxLNID() {
    return maxLNID;
  }
}

/*
 * Gathers two separate lists: database-side program file containers and newly created server
 * program files. Each add overload picks its list by argument type, and the getters return the
 * lists themselves, so changes made through them change this object.
 */
package com.calnolio.sarah.server.config.persistent.customerprogram;

import com.calnolio.sarah.shared.datamodel.DatabaseCustomerProgramFileContainer;

import java.util.ArrayList;
import java.util.List;

public class ExtJarLegacyImportInformation {

  private final List<DatabaseCustomerProgramFileContainer> databaseProgramFiles = new ArrayList<>();
  private final List<CustomerProgramFile> newServerProgramFiles = new ArrayList<>();

  public List<DatabaseCustomerProgramFileContainer> getDatabaseProgramFiles() {
    return databaseProgramFiles;
  }

  public List<CustomerProgramFile> getNewServerProgramFiles() {
    return newServerProgramFiles;
  }

  public void add(DatabaseCustomerProgramFileContainer container) {
    databaseProgramFiles.add(container);
  }

  public void add(CustomerProgramFile file) {
    newServerProgramFiles.add(file);
  }

}

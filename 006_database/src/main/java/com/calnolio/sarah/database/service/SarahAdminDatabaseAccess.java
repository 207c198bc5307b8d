/*
 * Answers admin queries against the current model: filtering the persistent change event log,
 * listing module ids and looking up an identifiable's name by id.
 */
package com.calnolio.sarah.database.service;

import com.calnolio.changeevent.database.model.ChangeEventManager;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.service.database.AdminDatabaseAccess;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;

import ln.base_data.num.Int32;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public class SarahAdminDatabaseAccess implements AdminDatabaseAccess {

  /**
   * filters the persistent ChangeEvent log file.
   */
  @Override
  public void filterPersistentChangeEvents() throws SQLException, UserAbortedException {
    ChangeEventManager.current().filterPersistentChangeEventLogFile();
  }

  @Override
  public Collection<Int32> getModuleIDs() {
    HashSet<Int32> ids = new HashSet<>();
    // The set drops duplicate module ids, so each id appears once, in no fixed order.
    ModelRoot.current().getModuleInformations(false).forEach(v -> ids.add(v.getModuleID()));

    return ids;
  }

  @Override
  public NameData getIdentifiableName(long identifiableID) {
    try {
      return IdentifiableManager.current().getIdentifiable(identifiableID).getNameData();
    }
    catch (IdentifiableNotFoundException e) {
      // A missing identifiable yields Name.NIL instead of an exception, so callers always get a
      // name value.
      return Name.NIL;
    }
  }
}

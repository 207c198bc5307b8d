/*
 * Serves the change-event report for one object by resolving its ID, asking the change-event
 * manager for a report creator for that object, and building a simple table report sorted with a
 * new comparator instance.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet.changeevent;

import com.calnolio.changeevent.database.model.ChangeEventManager;
import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.server.modelaccess.IdentifiableNotFoundException;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.database.model.changeevent.SarahChangeEventComparator;
import com.calnolio.sarah.servlet.communication.framework.AbstractIMDBServlet;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.imdb.ChangeEventPanelServlet;

/**
 * The implementation of the {@link ChangeEventPanelServlet}.
 */
public final class ChangeEventPanelServletImpl extends AbstractIMDBServlet implements ChangeEventPanelServlet {
  @Override
  public SimpleTableReport readChangeEventReport(long oid, boolean showWorkspace) throws ServerAccessException {
    try {
      Identifiable identifiable = IdentifiableManager.current().getIdentifiable(oid);
      // showWorkspace is passed unchanged to the report creator, and a fresh comparator is built
      // on every call.
      return ChangeEventManager.current().getChangeEventSimpleTableReportCreatorForIdentifiable(identifiable, showWorkspace).create(new SarahChangeEventComparator());
    } catch (IdentifiableNotFoundException e) {
      // A missing object is wrapped in the checked ServerAccessException that the interface
      // declares.
      throw new ServerAccessException(e);
    }
  }
}

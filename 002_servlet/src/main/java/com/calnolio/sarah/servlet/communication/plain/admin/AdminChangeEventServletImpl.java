/*
 * Builds table reports of persisted change events for administrators, either for one owner object
 * ID or for a whole database named by its model key. Both paths get the change event handler from
 * the system database root inside SystemDatabase's read access. They turn the events into a
 * SimpleTableReport with the normal protocol columns, sorted by SarahChangeEventComparator.
 */
package com.calnolio.sarah.servlet.communication.plain.admin;

import com.calnolio.changeevent.server.ChangeEventReadWriteHandler;
import com.calnolio.changeevent.server.PersistentChangeEventReadWriteHandler;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.sarah.database.model.changeevent.SarahChangeEventComparator;
import com.calnolio.sarah.database.model.changeevent.SarahChangeEventSimpleTableReportCreator;
import com.calnolio.sarah.server.communication.framework.servlet.AbstractPlainServlet;
import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.SystemDatabaseRoot;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminChangeEventServlet;

import java.util.Collections;
import java.util.List;

import ln.base_data.text.Name;
import ln.base_util.IteratorUtil;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

public class AdminChangeEventServletImpl extends AbstractPlainServlet implements AdminChangeEventServlet
{
    @Override
    public SimpleTableReport executeReadChangeEventsFor(final long ownerOID)
    {
        // The iterator is created inside the read access but consumed after it returns.
        // Try-with-resources closes it once the report has been built.
        try(final IteratorUtil.ClosableIterator iterator = SystemDatabase.ensureReadAccessOnSystemIMDB(
                () -> SystemDatabaseRoot.current().getChangeEventReadWriteHandler()
                        .readPersistentChangeEventsByOwnerOIDs(Collections.singleton(ownerOID))))
        {
            final SarahChangeEventSimpleTableReportCreator simpleTableReportCreator = SarahChangeEventSimpleTableReportCreator
                    .createWithNormalProtocolColumns(iterator);
            return simpleTableReportCreator.create(new SarahChangeEventComparator());
        }
    }

    @Override
    public SimpleTableReport executeReadChangeEventsForDatabase(final String dbModelKeyString) throws ServerAccessException
    {
        final ModelKey dbModelKey;
        try
        {
            // A key string with characters ModelKey rejects becomes a ServerAccessException before
            // any change event database is opened.
            dbModelKey = new ModelKey(Name.valueOf(dbModelKeyString));
        }
        catch(final WrongCharacterException e)
        {
            throw new ServerAccessException(e);
        }
        // Unlike the owner path, the events are copied into a list inside the read access. This
        // lets the connection and the iterator close before the report is built outside it.
        final List changeEvents = SystemDatabase
                .ensureReadAccessOnSystemIMDB(() -> {
                    final PersistentChangeEventReadWriteHandler changeEventReadWriteHandler = SystemDatabaseRoot
                            .current().getChangeEventReadWriteHandler();
                    // The change event database for this key is opened for reading. The iterator
                    // and the connection close in reverse order when the lambda returns the list.
                    try(final JDBCConnection connection = changeEventReadWriteHandler.openChangeEventDatabase(dbModelKey,
                            ChangeEventReadWriteHandler.AccessType.READ))
                    {
                        try(final IteratorUtil.ClosableIterator iterator = changeEventReadWriteHandler
                                .readPersistentChangeEventsByModelKey(connection))
                        {
                            return IteratorUtil.buildList(iterator);
                        }
                    }
                });
        final SarahChangeEventSimpleTableReportCreator simpleTableReportCreator = SarahChangeEventSimpleTableReportCreator
                .createWithNormalProtocolColumns(changeEvents.iterator());
        return simpleTableReportCreator.create(new SarahChangeEventComparator());
    }
}

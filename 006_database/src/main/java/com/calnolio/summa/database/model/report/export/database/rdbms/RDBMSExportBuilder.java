/*
 * Exports the report node's tree into the table SARAH_EXPORT over JDBC within one database
 * transaction. generate opens a connection, creates the table if needed, deletes the rows of this
 * report OID, walks the tree from its root and queues one insert per node in a batch, then
 * commits. An SQLException or DBExportException is returned as an ExceptionReportResultContainer
 * rather than thrown. On success the row count and the database URL are logged and returned in an
 * RDBMSExportResultContainer.
 */
package com.calnolio.summa.database.model.report.export.database.rdbms;

import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.sarah.database.model.util.HierarchyElement;
import com.calnolio.sarah.database.report.ExportAdditionalParams;
import com.calnolio.sarah.database.report.ReportNode;
import com.calnolio.sarah.server.model.export.DBExportException;
import com.calnolio.sarah.server.model.export.ExportBuilder;
import com.calnolio.sarah.server.report.ReportExecutor;
import com.calnolio.sarah.shared.container.report.ExceptionReportResultContainer;
import com.calnolio.sarah.shared.container.report.RDBMSExportResultContainer;
import com.calnolio.sarah.shared.container.report.ReportAdditionalParams;
import com.calnolio.sarah.shared.container.report.ReportResultContainer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Iterator;

import ln.base_data.i18n.UIText;

/**
 * Writes the nodes of the report node's tree into the table SARAH_EXPORT of the configured JDBC
 * database: one row a node (report OID, OID, parent OID, name, node type). The rows of an earlier
 * run of the same report are replaced; all values go in as parameters.
 */
public class RDBMSExportBuilder extends ExportBuilder {

    /**
     * IF NOT EXISTS lets every run issue this statement, the first one and all later ones alike.
     */
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS SARAH_EXPORT (REPORT_OID BIGINT NOT NULL, OID BIGINT NOT NULL, "
            + "PARENT_OID BIGINT, NAME VARCHAR(1000), NODE_TYPE VARCHAR(200))";

    private final JDBCDatabaseConfig databaseConfig;

    public RDBMSExportBuilder(final long reportNodeOID, final ReportExecutor reportExecutor, final JDBCDatabaseConfig databaseConfig) {
        super(reportNodeOID, reportExecutor);
        this.databaseConfig = databaseConfig;
    }

    @Override
    public ReportResultContainer generate(final ProcessLogger processLogger, final ReportAdditionalParams reportParams) throws UserAbortedException {
        // Only ExportAdditionalParams carries an abort controller; for other parameters null goes
        // to checkAbort.
        final AbortController abortController = reportParams instanceof ExportAdditionalParams
                ? ((ExportAdditionalParams) reportParams).getAbortController() : null;
        final ReportNode reportNode = (ReportNode) IdentifiableManager.current().getIdentifiableThrowRuntimeException(reportNodeOID);
        int rows = 0;
        try (Connection connection = databaseConfig.openConnection()) {
            // With auto commit off, nothing of the delete and the inserts is committed before the
            // commit after the batch, so an earlier failure or an abort does not reach the commit.
            connection.setAutoCommit(false);
            try (Statement create = connection.createStatement()) {
                create.execute(CREATE_TABLE);
            }
            try (PreparedStatement delete = connection.prepareStatement("DELETE FROM SARAH_EXPORT WHERE REPORT_OID = ?");
                 PreparedStatement insert = connection.prepareStatement(
                         "INSERT INTO SARAH_EXPORT (REPORT_OID, OID, PARENT_OID, NAME, NODE_TYPE) VALUES (?, ?, ?, ?, ?)")) {
                delete.setLong(1, reportNodeOID);
                delete.executeUpdate();
                // The iterator starts at the root, whose null parent becomes a NULL PARENT_OID
                // below.
                final Iterator<HierarchyElement> nodes = reportNode.getTree().getRoot().getTreeIterator();
                while (nodes.hasNext()) {
                    // A UserAbortedException from here leaves generate as declared, before the
                    // batch runs and before the commit.
                    checkAbort(abortController);
                    final HierarchyElement node = nodes.next();
                    insert.setLong(1, reportNodeOID);
                    insert.setLong(2, node.getObjectID());
                    if (node.getParent() == null) {
                        insert.setNull(3, Types.BIGINT);
                    } else {
                        insert.setLong(3, node.getParent().getObjectID());
                    }
                    insert.setString(4, node.getNameAsString());
                    // The node type is stored as the decimal text of getNodeID.
                    insert.setString(5, String.valueOf(node.getNodeID()));
                    insert.addBatch();
                    // Rows are counted as they are queued, so the count covers every node handed
                    // to the batch.
                    rows++;
                }
                insert.executeBatch();
            }
            connection.commit();
        } catch (SQLException | DBExportException e) {
            // A DBExportException is passed on unchanged; an SQLException is wrapped in one whose
            // message names the database URL.
            return new ExceptionReportResultContainer(e instanceof DBExportException ? e
                    : new DBExportException(UIText.textDE("Der Export nach %1 ist fehlgeschlagen!").param("%1", databaseConfig.getURL()).build(), e));
        }
        processLogger.logInfo(UIText.textDE("%1 Zeilen nach %2 exportiert").param("%1", rows).param("%2", databaseConfig.getURL()).build());
        return new RDBMSExportResultContainer(rows, databaseConfig.getURL());
    }
}

package com.calnolio.sarah.shared.container.imdb;

import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.util.RevisionMetaData;
import com.calnolio.lisa.util.UnitNumber;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.UTC;
import ln.imdb.util.TransactionMetaData;

/**
 * This container supplies all information of an IMDB.
 * 
 * 
 */
public class IMDBContainer implements Serializable {

    /**
     * Amount of revision rows that could be displayed in the
     * {@link #createRevisionReport()}
     */
    private static final int MAX_FULL_REVISION_ROWS = 20;

    /**
     * Index of the column containing the transaction IDs
     * in {@link #createTransactionReport(List, boolean)}
     */
    public static final int TRANSACTION_ID_COLUMN_INDEX = 0;

    /**
     * Index of the column containing the transaction names in
     * {@link #createTransactionReport(List, boolean)}
     */
    public static final int TRANSACTION_NAME_COLUMN_INDEX = 3;

    /**
     * Index of the column containing the revision IDs in
     * {@link #createTransactionReport(List, boolean)}
     */
    public static final int REVISION_ID_COLUMN_INDEX = 5;

    /**
     * User object of the tree node shown when no databases exist.
     */
    public static final String NO_DATABASES_USER_OBJECT = "noDatabases";


    /**
     * Create a table for the transactions of the same kind.
     * <p>
     * The {@link SimpleTableReport.Row#getKey()} of the created rows will be
     * the revision IDs.
     *
     * @param transactionList  the list containing the transactions to show
     * @param showTransferSize whether to show the column with the stored transactionLog size
     */
    public static SimpleTableReport createTransactionReport(
            List<TransactionMetaData> transactionList, boolean showTransferSize) {
        final SimpleTableReport report = new SimpleTableReport();
        // An empty list yields a single placeholder column and no rows. A null list throws
        // NullPointerException here.
        if (transactionList.size() == 0) {
            report.addLeftColumn(UIText.DE("Keine Transaktionen vorhanden"));
        } else {
            // This column order must stay in step with TRANSACTION_ID_COLUMN_INDEX (0),
            // TRANSACTION_NAME_COLUMN_INDEX (3) and REVISION_ID_COLUMN_INDEX (5).
            report.addLeftColumn(UIText.DE("Transaktion ID"));
            report.addLeftColumn(UIText.DE("Typ"));
            report.addLeftColumn(UIText.DE("Benutzer (DE:EZ)"));
            report.addLeftColumn(UIText.DE("Name"));
            report.addLeftColumn(UIText.DE("Status"));
            report.addLeftColumn(UIText.DE("Revision ID"));
            report.addLeftColumn(UIText.DE("Startzeit"));
            report.addLeftColumn(UIText.DE("letzte Änderung"));
            if (showTransferSize) {
                report.addLeftColumn(UIText.DE("Größe in Datei"));
            }

            for (TransactionMetaData transaction : transactionList) {
                final String tname = transaction.getName();
                // Only the first colon splits the name. "u1:Import" gives user "u1" and name
                // "Import", and "a:b:c" gives "a" and "b:c". With no colon, indexOf returns -1, so
                // the user is "-" and the whole text is the name. A leading colon also gives "-"
                // and drops the colon. A null name throws.
                final int positionOfColon = tname.indexOf(":");
                final String userName = positionOfColon > 0 ? tname.substring(0, positionOfColon)
                        : "-";
                final String name = tname.substring(positionOfColon + 1);

                final SimpleTableReport.Row row = report.addRow();
                row.addValue(transaction.getId());
                row.addValue(transaction.getClassName());
                row.addValue(userName);
                row.addValue(name);
                row.addValue(transaction.getTransactionState());
                row.addValue(transaction.getRevisionID());
                final long startTime = transaction.getStartTime();
                // Non-positive timestamps are shown as "-" instead of being converted.
                row.addValue(startTime <= 0 ? "-" : UTC.valueOf(startTime).toLocalDateTime());
                final long lastChangeTime = transaction.getLastChangeTime();
                row
                        .addValue(lastChangeTime <= 0 ? "-" : UTC.valueOf(lastChangeTime)
                                .toLocalDateTime());
                // The size cell is appended last, and only when its header was added, so values
                // and headers stay aligned.
                if (showTransferSize) {
                    row.addValue(new UnitNumber(transaction.getSizeInTransactionFileInBytes(), 3,
                            true, "kB"));
                }

                // The key is the revision ID, not the transaction ID, so transactions sharing a
                // revision get equal keys.
                row.setKey(transaction.getRevisionID());
            }
        }
        return report;
    }

    /**
     * The loaded state stored in the IMDB.
     * <ul>
     * <li>No DB: Never loaded or created</li>
     * <li>Loading: loading generally but no related info about specific loading
     * stage</li>
     * <li>Loaded: The DB is there and fully loaded</li>
     * </ul>
     *
     */
    public enum DatabaseLoadState {
        NOT_LOADED, LOADING, LOADED
    }

    /**
     * The blocked states reflect the state of the blocking managing of the
     * access processor.
     * <ul>
     * <li>Block all: No access is allowed on this connector</li>
     * <li>Block write: Read- but no write access is allowed on this
     * connector</li>
     * <li>Block nothing: Standard operation mode without any restriction</li>
     * </ul>
     *
     */
    public enum DatabaseBlockState {
        BLOCK_ALL, BLOCK_WRITE, BLOCK_NOTHING
    }

    /**
     * Any longer running flow action on an IMDB is flagged by the expected
     * operation that is currently executed.
     *
     * @see DatabaseLoadState
     */
    public enum DatabaseAdminState {
        IDLE, CREATING, LOADING, SAVING
    }

    private DatabaseLoadState databaseLoadState;

    private DatabaseBlockState databaseBlockState;

    private String databaseRunningState;

    private String databaseTransactionState;

    private DatabaseAdminState databaseAdminState;

    /**
     * The three log file lists are parallel by index, and only addLogFile appends to them.
     */
    private final List<String> logFilePaths = new ArrayList<String>();

    private final List<Long> logFileSizes = new ArrayList<Long>();

    private final List<Long> logFileTimes = new ArrayList<Long>();

    private final List<TransactionMetaData> transactions = new ArrayList<TransactionMetaData>();

    private final List<RevisionMetaData> revisions = new ArrayList<RevisionMetaData>();


    public DatabaseLoadState getDatabaseLoadState() {
        return databaseLoadState;
    }

    public DatabaseBlockState getDatabaseBlockState() {
        return databaseBlockState;
    }

    public String getDatabaseRunningState() {
        return databaseRunningState;
    }

    public String getDatabaseTransactionState() {
        return databaseTransactionState;
    }

    public DatabaseAdminState getDatabaseAdminState() {
        return databaseAdminState;
    }

    /**
     * The instance report never includes the transfer size column.
     */
    public SimpleTableReport createTransactionReport() {
        return createTransactionReport(transactions, false);
    }

    public SimpleTableReport createRevisionReport() {
        final SimpleTableReport report = new SimpleTableReport();
        if (revisions.size() == 0) {
            report.addLeftColumn(UIText.DE("Keine Revisionen vorhanden"));
        } else {
            report.addCenterColumn(VarChar.valueOf("#"));
            report.addLeftColumn(UIText.DE("Revision ID"));
            report.addLeftColumn(UIText.DE("Typ"));
            report.addLeftColumn(UIText.DE("letzte Änderung"));
            final RevisionMetaData lastRevision = revisions.isEmpty() ? null : revisions.get(revisions.size() - 1);
            // Below 20 revisions every row is shown. Otherwise the report shows the first 10, one
            // ellipsis row and the last 10. For example, with 25 revisions it shows indices 0 to
            // 9, "...", then 15 to 24.
            if (revisions.size() < MAX_FULL_REVISION_ROWS) {
                for (RevisionMetaData revision : revisions) {
                    addRevisionRow(report, lastRevision, revision);
                }
            } else {
                for (RevisionMetaData revision : revisions.subList(0, MAX_FULL_REVISION_ROWS / 2)) {
                    addRevisionRow(report, lastRevision, revision);
                }
                addEllipsisRow(report);

                for (RevisionMetaData revision : revisions.subList(revisions.size() - (MAX_FULL_REVISION_ROWS / 2),
                        revisions.size())) {
                    addRevisionRow(report, lastRevision, revision);
                }
            }
        }
        return report;
    }

    /**
     * The paths of the added log files.
     *
     * @return List of supplied and found trace files. May be empty but not
     * null.
     */
    public List<String> getLogFilePaths() {
        // The live list is returned. Adding to it directly, instead of through addLogFile, breaks
        // the parallel order with sizes and times.
        return logFilePaths;
    }

    /**
     * A parallel list to {@link #getLogFilePaths()} with the log file sizes
     *
     * @return List of the file lengths
     * @see #getLogFilePaths()
     */
    public List<Long> getLogFileSizes() {
        return logFileSizes;
    }

    /**
     * A parallel list to {@link #getLogFilePaths()} with the log file
     * timestamps
     *
     * @return List of the last modified times of each file.
     * @see #getLogFilePaths()
     */
    public List<Long> getLogFileTimes() {
        return logFileTimes;
    }

    /**
     * Set load state, viewed from DB perspective
     *
     * @param databaseLoadState database load state
     */
    public void setDatabaseLoadState(DatabaseLoadState databaseLoadState) {
        this.databaseLoadState = databaseLoadState;
    }

    /**
     * Set database block state, viewed from DB persepctive
     *
     * @param databaseBlockState database block state
     */
    public void setDatabaseBlockState(DatabaseBlockState databaseBlockState) {
        this.databaseBlockState = databaseBlockState;
    }

    /**
     * Set state, viewed from DB persepctive
     *
     * @param string state
     */
    public void setDatabaseRunningState(String string) {
        this.databaseRunningState = string;
    }

    /**
     * Set database transaction state, viewed from DB persepctive
     *
     * @param string database transaction state
     */
    public void setDatabaseTransactionState(String string) {
        this.databaseTransactionState = string;
    }

    /**
     * Set database admin state, viewed from DB persepctive
     *
     * @param databaseAdminState database admin state
     */
    public void setDatabaseAdminState(DatabaseAdminState databaseAdminState) {
        this.databaseAdminState = databaseAdminState;
    }

    public void addLogFile(File logFile) {
        // All three lists must grow together to stay parallel. For a missing file, File.length and
        // lastModified return 0 rather than throwing.
        logFilePaths.add(logFile.getAbsolutePath());
        logFileSizes.add(logFile.length());
        logFileTimes.add(logFile.lastModified());
    }

    public void addRevision(RevisionMetaData revisionMetaData) {
        revisions.add(revisionMetaData);
    }

    public void addTransaction(TransactionMetaData transactionMetaData) {
        transactions.add(transactionMetaData);
    }

    private void addRevisionRow(SimpleTableReport report, RevisionMetaData lastRevision,
                                RevisionMetaData revision) {
        final SimpleTableReport.Row revisionRow = report.addRow();
        // The "#" column is the offset from the last added revision. IDs 5, 7 and 9 show as -4, -2
        // and 0, and the last row always shows 0.
        revisionRow.addValue(revision.getRevisionID() - lastRevision.getRevisionID());
        revisionRow.addValue(revision.getRevisionID());
        revisionRow.addValue(revision.getClassName());
        final long lastChangeTime = revision.getLastChangeTime();
        revisionRow.addValue(lastChangeTime <= 0 ? "-" : UTC.valueOf(lastChangeTime).toLocalDateTime());
    }

    private void addEllipsisRow(SimpleTableReport report) {
        final SimpleTableReport.Row row = report.addRow();
        // Four values match the four columns of the revision report.
        row.addValue("...");
        row.addValue("...");
        row.addValue("...");
        row.addValue("...");
    }
}

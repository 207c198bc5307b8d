/*
 * Builds a database size report by restoring and analysing each backup listed in a backup
 * definition file. The file's lines are parsed into LNBackupDefinitionFile, which supplies the
 * backups with their secrets, the limits and the output directories. Each backup is restored,
 * backed up again, measured and optionally deep sized, and its numbers are added to a cumulative
 * SizeInformation. Its database is then deleted, and a per-backup Excel table is written if
 * requested. Afterwards combined and summary workbooks go to every output directory. Progress goes
 * to the current CalnoLioClientSession, so build needs a current session of that type.
 */
package com.calnolio.sarah.servlet.communication.imdb.servlet;

import com.calnolio.lisa.excel.export.ExcelExportObject;
import com.calnolio.lisa.excel.export.ExcelExportTable;
import com.calnolio.lisa.excel.export.ExcelExporter;
import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.util.filehandling.FileUtil;
import com.calnolio.lisa.util.status.EmptyStatusListener;
import com.calnolio.lisa.util.status.Status;
import com.calnolio.sarah.server.memory.info.LNBackupDefinitionFile;
import com.calnolio.sarah.server.memory.info.LNBackupDefinitionFile.Backup;
import com.calnolio.sarah.server.memory.info.MemoryAgent;
import com.calnolio.sarah.server.memory.info.SizeInformation;
import com.calnolio.sarah.server.memory.info.SummaryReport;
import com.calnolio.sarah.server.modelaccess.BackupRestoreUtils;
import com.calnolio.sarah.server.modelaccess.DatabaseUtils;
import com.calnolio.sarah.server.modelaccess.IMDBManager;
import com.calnolio.sarah.server.session.CalnoLioClientSession;
import com.calnolio.sarah.server.session.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_data.time.period.formats.TimeFormats;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.formats.DateFormats;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.base_util.ThreadUtil;
import ln.imdb.DatabaseException;
import ln.imdb.DatabaseType;
import ln.imdb.ModuleIMDB;
import ln.imdb.util.TimeStamp;

import calnolio.service.excel.ExcelVersion;

/**
 * Creates a summary report of the database size for all backups in a backup definition file.<br>
 * For each backup, the following tasks are executed:
 * <ol>
 *     <li>restore backup</li>
 *     <li>backup database again</li>
 *     <li>determine IMDB size information</li>
 *     <li>deep size database (optional)</li>
 *     <li>perform creation of Excel report for this backup (optional)</li>
 *     <li>delete database</li>
 * </ol>
 */
public class LNDatabaseSummaryReportBuilder
{

    /**
     * Raw lines of the backup definition file; they are parsed only when build runs.
     */
    private final List<String> lines;
    /**
     * Passed to LNBackupDefinitionFile, which pairs each backup with its own LoginSecret.
     */
    private final LoginSecret securityForRestoringAndStorage;

    public LNDatabaseSummaryReportBuilder(List<String> backupDefinitionFileLines, LoginSecret securityForRestoringAndStorage)
    {
        this.lines = backupDefinitionFileLines;
        this.securityForRestoringAndStorage = securityForRestoringAndStorage;
    }

    /**
     * @param configFile backup definition file
     */
    public LNDatabaseSummaryReportBuilder(File configFile, LoginSecret securityForRestoringAndStorage) throws IOException
    {
        // Reads the whole definition file eagerly, so IO errors surface here and not in build.
        this.lines = FileUtil.readFileLineContent(configFile);
        this.securityForRestoringAndStorage = securityForRestoringAndStorage;
    }

    /**
     * Returns the cumulative size information, which also records the errors of backups whose
     * analysis failed.
     */
    public SizeInformation build() throws Exception
    {

        // Accumulates stats across all successfully analysed backups and collects per-model
        // errors.
        SizeInformation summaryInformation = new SizeInformation("Gesamt");

        LNBackupDefinitionFile backupColl = new LNBackupDefinitionFile(lines, securityForRestoringAndStorage);

        ArrayList<SizeInformation> modelInfos = new ArrayList<>();
        // The Breakdown and Backups folders live only under the first output directory, while the
        // combined and summary workbooks go to every output directory.
        File breakdownDir = new File(backupColl.getFirstOutputDir(), "Breakdown");
        File backupDir = new File(backupColl.getFirstOutputDir(), "Backups");
        // Must run before the loop: it clears the Backups folder and makes sure every directory
        // exists or is writable.
        prepareOutputDirectories(breakdownDir, backupDir, backupColl.getOutputDirs());

        TimeStamp totalStamp = new TimeStamp();
        int count = 0;
        // Denominator shown in the status text. Example: maxLines 5 with 3 backups gives 3.
        int total = Math.min(backupColl.getMaxLines(), backupColl.getBackups().size());

        List<ExcelExportObject> tables = new ArrayList<>();
        // iterate through the backups in the backup definition file, at most getMaxLines() of them
        for (Entry<Backup, LoginSecret> entry : backupColl.getBackups().entrySet())
        {
            // Post-increment makes count the 1-based position. Example: with maxLines 2, the third
            // entry sees 2 == 2 and stops, so exactly two backups are analysed.
            if (count++ == backupColl.getMaxLines())
            {
                break;
            }
            Backup backup = entry.getKey();
            ((CalnoLioClientSession) SessionManager.currentSession()).statusChanged(new Status("ESTIMATE_DATABASE_SIZES", UIText.textDE("Analysiere Datenbank (%1/%2): %3").param("%1", count).param("%2", total).param("%3", backup.getModelKey().getName()).build(), (byte) 3));

            // create size information for this backup
            SizeInformation modelInfo = new SizeInformation(entry.getKey().getModelKey().toString());
            // Everything from restore to Excel export is in one try, so any failure is recorded
            // for this backup and the loop moves on.
            Logger.info(TextBlock.safeValueOf("analysing backup: " + backup));
            try
            {
                // restore backup
                final long restoreStart = System.currentTimeMillis();
                TimeStamp analyseStamp = new TimeStamp();
                // The restore time includes deleting any database already present under this model
                // key.
                restoreBackupModel(entry);
                final long restoreDuration = System.currentTimeMillis() - restoreStart;

                final long backupStart = System.currentTimeMillis();

                // Writes a fresh backup of the restored model into the Backups folder, using the
                // entry's LoginSecret; the duration of this step feeds updateStats.
                BackupRestoreUtils.backupModel(
                        SessionManager.currentSession().getSessionUser().getAnonymousUser(),
                        backup.getModelKey(), backupDir,
                        EmptyStatusListener.INSTANCE,
                        entry.getValue(), false, BackupRestoreUtils.BackupType.REAL);

                final long backupDuration = System.currentTimeMillis() - backupStart;

                ModuleIMDB mdb = IMDBManager.instance().getBaseIMDB(backup.getModelKey());

                // update size information
                modelInfo.updateStats(mdb, restoreDuration, backupDuration);

                // determine deep size if required
                if (backupColl.isExactAnalyse())
                {
                    try
                    {
                        // Deep sizing failures are not fatal: the deep size is set to 0 and the
                        // rest of the analysis continues.
                        long deepSize = MemoryAgent.getInstance().deepSizeOf(mdb.getRoot());
                        modelInfo.setDeepTotalSize(deepSize);
                    }
                    catch (Exception dex)
                    {
                        modelInfo.setDeepTotalSize(0L);
                    }
                }
                // add summary size information
                summaryInformation.addStats(modelInfo);
                // Only models that got this far are listed for the SummaryReport; failed ones
                // appear only as errors in summaryInformation.
                modelInfos.add(modelInfo);
                // delete database
                DatabaseUtils.deleteDatabase(backup.getModelKey());

                // create output for this database if requested
                if (!backupColl.isIgnoreExcel())
                {
                    // If this export fails, the catch records an error even though this model's
                    // stats were already added to the summary.
                    Logger.info(TextBlock.safeValueOf("Exporting to Excel: " + backup.getModelKey()));
                    ExcelExportTable xlTable = modelInfo.createExcelExportTable(backup.getModelKey().toString(), analyseStamp.toString(), backupColl.getPersistentObjectSize(), backupColl.getBuildDay(), backupColl.getValuationLevel());
                    tables.add(xlTable);
                    // One workbook per model in the Breakdown folder, named after the model key;
                    // the table is also kept for the combined workbook.
                    ExcelExporter.createExporter(ExcelVersion.EXCEL_2007).execute(xlTable, new File(breakdownDir, backup.getModelKey().toString() + ".xlsx"), false, true);
                }
            }
            catch (Exception ex)
            {
                // Records the failure against the model key, so the returned summary shows which
                // backups could not be analysed.
                summaryInformation.addError(backup.getModelKey(), ex);
                Logger.fatal(Text.safeValueOf(entry.getKey().toString()), ex);
            }
            finally
            {
                // Runs whether or not the analysis succeeded. After a one-second pause the model's
                // database is deleted, so no restored database is left behind.
                ThreadUtil.sleep(1000);
                DatabaseUtils.deleteDatabase(entry.getKey().getModelKey());
            }
        }
        // write combined Excel file with all single breakdown files
        if (!backupColl.isIgnoreExcel())
        {
            // A failure for one output directory is only logged, and the remaining directories are
            // still written.
            for (File outDir : backupColl.getOutputDirs())
            {
                try
                {
                    // Gathers every per-model table collected in the loop into one workbook; the
                    // timestamp is computed again for each directory.
                    ExcelExporter.createExporter(ExcelVersion.EXCEL_2007)
                            .execute(tables.toArray(new ExcelExportObject[tables.size()]), new File(outDir, "Breakdowns_zusammen" + getDateTimeStamp() + ".xlsx"), false, true);
                }
                catch (Exception e)
                {
                    Logger.fatal(Text.valueOf("Could not create output"), e);
                }
            }
        }

        // create summary Excel output
        if (!backupColl.isIgnoreExcel())
        {
            List<ExcelExportObject> summaryTables = new ArrayList<>();
            // Cumulative table over all analysed models, stamped with the time measured since
            // build started.
            summaryTables.add(summaryInformation.createExcelExportTable("Kumuliert", totalStamp.toString(), backupColl.getPersistentObjectSize(), backupColl.getBuildDay(), backupColl.getValuationLevel()));

            SummaryReport summaryReport = new SummaryReport(modelInfos, backupColl);
            // Inserted at index 0 so the SummaryReport comes before the cumulative table in the
            // export.
            summaryTables.add(0, summaryReport);
            for (File outDir : backupColl.getOutputDirs())
            {
                try
                {
                    ExcelExporter.createExporter(ExcelVersion.EXCEL_2007)
                            .execute(summaryTables.toArray(new ExcelExportObject[summaryTables.size()]), new File(outDir, "total_estimation_" + getDateTimeStamp() + ".xlsx"), false, true);
                }
                catch (Exception e)
                {
                    Logger.fatal(Text.valueOf("Could not create output"), e);
                }
            }
        }

        ((CalnoLioClientSession) SessionManager.currentSession()).statusChanged(new Status("ESTIMATE_DATABASE_SIZES", UIText.DE("Berichte wurden erzeugt."), (byte) 2));
        // Returned even when some backups failed; the callers find those failures inside it.
        return summaryInformation;
    }

    private String getDateTimeStamp()
    {
        DateTime dt = DateTime.now();
        // Joins the date formatted with DD_MM_YYYY_UNDERSCORED and the time formatted with
        // HH_MM_UNDERSCORED by an underscore, for use in output file names.
        return DateFormats.DD_MM_YYYY_UNDERSCORED.format(dt.getDate()).stringValue() + "_" +
                TimeFormats.HH_MM_UNDERSCORED.format(dt.getTimeOfDay()).stringValue();
    }

    private void restoreBackupModel(Entry<Backup, LoginSecret> backupEntry) throws DatabaseException
    {
        Backup bu = backupEntry.getKey();
        // Deletes any database already under this model key, so the restore starts from nothing.
        DatabaseUtils.deleteDatabase(bu.getModelKey());
        // Restores from the backup file, using its file name and the entry's LoginSecret, as a
        // WRITE database.
        BackupRestoreUtils.restoreModel(bu.getFile().getName(), bu.getFile(), bu.getModelKey(), EmptyStatusListener.INSTANCE, false, backupEntry.getValue(), DatabaseType.WRITE);

    }

    /**
     * Fails fast with an IllegalArgumentException carrying a German "no write permission" message
     * when a directory cannot be created or written.
     */
    private void prepareOutputDirectories(File breakdownDir, File resultBackupDir, List<File> outputDirs) throws FileNotDeletedException
    {
        // The Backups folder is deleted with its contents before each run, whereas the Breakdown
        // folder is kept and only created if missing.
        FileSupport.deleteFile(resultBackupDir, true);
        if (!breakdownDir.exists() && !breakdownDir.mkdirs())
        {
            throw new IllegalArgumentException(DisplayDataFormatContextManager.toDisplayString(UIText.textDE("Keine Schreibberechtigung in '%1'").param("%1", Text.safeValueOf(breakdownDir.getAbsolutePath())).build()));
        }
        if (!resultBackupDir.exists() && !resultBackupDir.mkdirs())
        {
            throw new IllegalArgumentException(DisplayDataFormatContextManager.toDisplayString(UIText.textDE("Keine Schreibberechtigung in '%1'").param("%1", Text.safeValueOf(resultBackupDir.getAbsolutePath())).build()));
        }
        for (File outDir : outputDirs)
        {
            // Output directories are only checked for write access, never created, so each must
            // already exist.
            if (!outDir.canWrite())
            {
                throw new IllegalArgumentException(DisplayDataFormatContextManager.toDisplayString(UIText.textDE("Keine Schreibberechtigung in '%1'").param("%1", Text.safeValueOf(outDir.getAbsolutePath())).build()));
            }
        }
    }
}

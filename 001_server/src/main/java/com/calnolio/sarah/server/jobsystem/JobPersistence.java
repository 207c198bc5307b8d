/*
 * Keeps the list of saved jobs and the last scheduling time in memory and mirrors them to an XML
 * file. load fills both fields from the file in the current version directory, and readJobs
 * accepts an older attribute layout as well as the one writeJobs produces. save serialises both
 * fields and writes the same bytes into every directory the configuration returns for the current
 * and next version. Callers read or replace the state through the accessors between load and save,
 * and delete removes the file from the current version directory only.
 */
package com.calnolio.sarah.server.jobsystem;

import com.calnolio.lisa.time.LisaTimeLegacyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.time.point.DateTime;
import ln.base_encode.Encodings;
import ln.base_io_old.FileNotDeletedException;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the persistence of saved jobs and the last scheduling time.
 */
class JobPersistence {

    /**
     * Name of the file holding the saved jobs and the last scheduling time.
     */
    private static String fileName = "savedJobs.xml";

    /**
     * Starts empty and stays so when load finds no file; getSavedJobs returns this list itself, so
     * changes made to it are what the next save writes.
     */
    private List<SavedJob> savedJobs = new ArrayList<>();
    private DateTime lastSchedulingTime = DateTime.NIL;

    private final JobPersistenceConfiguration configuration;

    JobPersistence(JobPersistenceConfiguration configuration) {
        this.configuration = configuration;
    }

    void load() {

        File currentVersionPath = configuration.createCurrentVersionPath();
        // Without a current version directory there is nothing to read, and both fields keep their
        // previous values; the same holds when the file does not exist.
        if (currentVersionPath == null) return;
        var savedJobsFile = new File(currentVersionPath, fileName);
        if (savedJobsFile.exists()) {
            try {
                byte[] fileBytes = FileSupport.loadBytes(savedJobsFile);
                final LNElement doc = XMLUtil.transformByteArrayToXMLElement(fileBytes);
                savedJobs = readJobs(doc);
                lastSchedulingTime = readLastSchedulingTime(doc);
            } catch (IOException e) {
                // Read and parse failures abort loading with an unchecked exception, unlike save
                // and delete, which only log.
                throw new RuntimeException("could not load saved jobs file: " + savedJobsFile.getAbsolutePath(), e);
            }
        }
    }

    void save() {
        final LNElement doc = new LNElement("SavedJobs");
        writeJobs(doc);
        saveLastSchedulingTime(doc);

        // Encoded once with the platform default charset, since String.getBytes() is called
        // without one, and the same bytes are reused for each target directory.
        var fileBytes = XMLUtil.transformXMLElementToString(doc).getBytes();
        // Each target directory is written on its own; a failure on one is logged and the
        // remaining directories are still written.
        configuration.createCurrentAndNextVersionPath().forEach(path -> {
            File savedJobsFile = new File(path, fileName);
            try {
                FileSupport.saveBytes(savedJobsFile, fileBytes, true);
            } catch (IOException e) {
                Logger.fatal(Text.safeValueOf("could not create saved jobs file: " + savedJobsFile.getAbsolutePath()),
                        e);
            }
        });
    }

    List<SavedJob> getSavedJobs() {
        return savedJobs;
    }

    void setSavedJobs(List<SavedJob> savedJobs) {
        this.savedJobs = savedJobs;
    }

    @NotNull DateTime getLastSchedulingTime() {
        return lastSchedulingTime;
    }

    void setLastSchedulingTime(@NotNull DateTime lastSchedulingTime) {
        this.lastSchedulingTime = lastSchedulingTime;
    }

    void delete() {
        // Only the current version directory is cleaned; a copy that save wrote into the next
        // version directory stays.
        File currentVersionPath = configuration.createCurrentVersionPath();
        if (currentVersionPath == null) return;
        var savedJobsFile = new File(currentVersionPath, fileName);
        try {
            FileSupport.deleteFile(savedJobsFile);
        } catch (FileNotDeletedException e) {
            Logger.fatal(Text.safeValueOf("could not delete saved jobs file: " + savedJobsFile.getAbsolutePath()), e);
        }
    }

    /**
     * Each job element yields one SavedJob. The identifier comes from jobDefinitionID when
     * present, otherwise from jobID. The time is decoded from nextExecutionDayTime in the legacy
     * time format when that attribute exists, otherwise from the encoded nextExecutionDateTime. A
     * document without a savedJobs element gives an empty list.
     */
    private List<SavedJob> readJobs(LNElement XMLElement) {
        var jobs = new ArrayList<SavedJob>();
        LNElement xmlSavedJobs = XMLElement.getChild("savedJobs");
        if (xmlSavedJobs == null) return jobs;
        for (LNElement xmlJob : xmlSavedJobs.getChildren("job")) {
            UUID jobId = XMLUtil.getUUIDOrNull(xmlJob, "jobID");
            UUID jobDefinitionId = XMLUtil.getUUIDOrNull(xmlJob, "jobDefinitionID");
            DateTime nextExecutionTime;
            if (XMLUtil.containsAttribute(xmlJob, "nextExecutionDayTime")) {
                nextExecutionTime = LisaTimeLegacyUtil.decodeLisaTimeToDateTimeData(
                        XMLUtil.getString(xmlJob, "nextExecutionDayTime"));
            } else {
                nextExecutionTime = (DateTime) Encodings.decodeFromXML(
                        XMLUtil.getString(xmlJob, "nextExecutionDateTime"));
            }
            if (jobDefinitionId == null) {
                jobs.add(new SavedJob(jobId, nextExecutionTime));
            } else {
                jobs.add(new SavedJob(jobDefinitionId, nextExecutionTime));
            }
        }

        return jobs;
    }

    /**
     * Uses the same fallback as for jobs: a dayTime attribute is decoded from the legacy format,
     * otherwise dateTime is decoded with the XML encoding that save uses.
     */
    private DateTime readLastSchedulingTime(LNElement XMLElement) {
        LNElement xmlLastSchedulingTime = XMLElement.getChild("lastSchedulingTime");
        if (XMLUtil.containsAttribute(xmlLastSchedulingTime, "dayTime")) {
            return LisaTimeLegacyUtil.decodeLisaTimeToDateTimeData(
                    XMLUtil.getString(xmlLastSchedulingTime, "dayTime"));
        }
        return (DateTime) Encodings.decodeFromXML(
                XMLUtil.getString(xmlLastSchedulingTime, "dateTime"));
    }

    /**
     * Always writes the newer attribute names, so a file loaded in the legacy layout is rewritten
     * in the current layout on the next save.
     */
    private void writeJobs(LNElement xml) {
        var xmlSavedJobs = new LNElement("savedJobs");
        xml.addChild(xmlSavedJobs);
        for (var savedJob : savedJobs) {
            var xmlJob = new LNElement("job");
            xmlJob.setAttribute("jobDefinitionID", XMLUtil.toString(savedJob.jobId));
            xmlJob.setAttribute("nextExecutionDateTime", Encodings.encodeToXML(savedJob.nextExecutionTime));
            xmlSavedJobs.addChild(xmlJob);
        }
    }

    public void saveLastSchedulingTime(LNElement xml) {
        var xmlLastSchedulingTime = new LNElement("lastSchedulingTime");
        xmlLastSchedulingTime.setAttribute("dateTime", Encodings.encodeToXML(lastSchedulingTime));
        xml.addChild(xmlLastSchedulingTime);
    }

    /**
     * One persisted job, made of an identifier and the time the job is next due. jobId holds
     * whichever identifier readJobs chose, which for files without jobDefinitionID is the job's
     * own ID.
     */
    static class SavedJob {
        private final UUID jobId;
        @NotNull
        private final DateTime nextExecutionTime;

        SavedJob(UUID jobDefinitionId, @NotNull DateTime nextExecutionTime) {
            this.jobId = jobDefinitionId;
            this.nextExecutionTime = nextExecutionTime;
        }

        UUID getJobId() {
            return jobId;
        }

        @NotNull DateTime getNextExecutionTime() {
            return nextExecutionTime;
        }
    }
}

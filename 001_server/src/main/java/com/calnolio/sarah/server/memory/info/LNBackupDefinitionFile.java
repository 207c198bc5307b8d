/*
 * Reads a list of definition lines, given directly or taken from a file, that choose the backups
 * to analyse and set the options for the analysis. Lines starting with "#" and blank lines are
 * skipped. A line starting with a known keyword sets the matching field, and any other line is
 * taken as a file or directory path. Each backup file found is stored in a sorted map together
 * with the single secret given to the constructor. If no "out:" line appears, the working
 * directory becomes the only output directory.
 */
package com.calnolio.sarah.server.memory.info;

import com.calnolio.lisa.security.LoginSecret;
import com.calnolio.lisa.util.filehandling.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ln.base_data.exception.LNIOException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.NotNull;

public class LNBackupDefinitionFile {

    private static final String BACKUP_EXTENSION = ".lnarc";

    private static final String COMMENT_PREFIX = "#";

    private static final String MAX_DB_PREFIX = "maxdb:";

    private static final String OUT_PREFIX = "out:";

    private static final String EXACT_ANALYSE_PREFIX = "deep";

    private static final String NO_EXCEL_PREFIX = "noexcel";

    private static final String PERSISTENT_OBJECT_SIZE_PREFIX = "persistentobjectsize:";

    private static final String BUILD_DAY_PREFIX = "buildday:";

    private static final String VALUATION_LEVEL_PREFIX = "valuationlevel:";

    /**
     * Orders files by ascending last-modified time, so after sorting, the last element is the most
     * recently modified.
     */
    private static Comparator<File> modifiedTimeComparator = (file, file2) -> {
        if(file.lastModified() < file2.lastModified()) {
            return -1;
        }
        if(file.lastModified() > file2.lastModified()) {
            return 1;
        }
        return 0;
    };

    /**
     * Matches by name only, and endsWith is case-sensitive, so a name ending in ".LNARC" is not
     * picked up.
     */
    private static FileFilter BACKUP_FILE_FILTER = (f) -> f.getName().endsWith(BACKUP_EXTENSION);

    private static FileFilter DIRECTORY_FILTER = File::isDirectory;

    /** Backup files that should be analysed, with their secrets */
    private Map<Backup, LoginSecret> backups = new TreeMap<>();

    /** Maximum of lines to be analysed */
    private int maxLines = Integer.MAX_VALUE;

    /**
     * Directory to place the statistics
     */
    private List<File> outputDirs = new ArrayList<>();
    /**
     * Determine whether backup should be analysed exactly
     */
    private boolean exactAnalyse = false;

    /**
     * Object size of each persistent object (on average)
     */
    private long persistentObjectSize = 150;

    /**
     * Determine whether the Excel output is ignored
     */
    private boolean ignoreExcel = false;

    /**
     * The build day of the model
     */
    private String buildDay = "";

    /**
     * Info text for the valuation level
     */
    private String valuationLevel = "Originale Softwaredaten";

    public LNBackupDefinitionFile(File backupDefinitionFile, LoginSecret password) throws IOException {
        this(FileUtil.readFileLineContent(backupDefinitionFile), password);
    }

    public LNBackupDefinitionFile(List<String> definitions, LoginSecret password) throws IOException {
        parseLines(definitions, password);
    }

    /**
     * The secret is the same one for every path found. Lines are handled in order, so when a
     * keyword appears more than once, the last value wins, except for "out:", where every line
     * adds another directory.
     */
    private void parseLines(List<String> pathes, LoginSecret password) throws IOException {
        LoginSecret secret = password;
        for(String currentPath : pathes) {
            // The comment check runs on the raw line, so a line like "  #x" is not a comment and
            // falls through to be used as a path.
            if(currentPath.startsWith(COMMENT_PREFIX)) {continue;}
            if(currentPath.trim().isEmpty()) {continue;}
            // The keyword is matched on the lowercased line, but the value is cut from the
            // original line, so "MaxDB:500" gives 500. A space after the colon makes parseInt
            // throw NumberFormatException.
            if(currentPath.toLowerCase().startsWith(MAX_DB_PREFIX)) {
                String lines = currentPath.substring(MAX_DB_PREFIX.length());
                maxLines = Integer.parseInt(lines);
            }
            else if(currentPath.toLowerCase().startsWith(NO_EXCEL_PREFIX)) {
                ignoreExcel = true;
            }
            else if(currentPath.toLowerCase().startsWith(OUT_PREFIX)) {
                String outDir = currentPath.substring(OUT_PREFIX.length());
                outputDirs.add(new File(outDir));
            }
            else if(currentPath.toLowerCase().startsWith(PERSISTENT_OBJECT_SIZE_PREFIX)) {
                String size = currentPath.substring(PERSISTENT_OBJECT_SIZE_PREFIX.length());
                persistentObjectSize = Long.parseLong(size);
            }
            else if(currentPath.toLowerCase().startsWith(EXACT_ANALYSE_PREFIX)) {
                exactAnalyse = true;
            }
            else if(currentPath.toLowerCase().startsWith(BUILD_DAY_PREFIX)) {
                buildDay = currentPath.substring(BUILD_DAY_PREFIX.length());
            }
            else if(currentPath.toLowerCase().startsWith(VALUATION_LEVEL_PREFIX)) {
                valuationLevel = currentPath.substring(VALUATION_LEVEL_PREFIX.length());
            }
            else {
                // Every unrecognised line is used as a path. A line that is neither a directory
                // nor an existing file makes the constructor throw.
                addPath(new File(currentPath), secret);
            }
        }
        if(outputDirs.isEmpty()) {
            // new File("") has the process working directory as its absolute path.
            File out = new File("");
            System.out.println("No output directory specified, using "+out.getAbsolutePath());
            outputDirs.add(out);
        }
    }

    public long getPersistentObjectSize() {
        return persistentObjectSize;
    }

    public boolean isExactAnalyse() {
        return exactAnalyse;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public List<File> getOutputDirs() {
        return outputDirs;
    }

    /**
     * Never empty after construction, because parseLines adds a default directory when none was
     * given.
     */
    public File getFirstOutputDir() {
        return outputDirs.get(0);
    }

    public boolean isIgnoreExcel() {
        return ignoreExcel;
    }

    /**
     * Returns a read-only view of the map, which is still backed by it.
     */
    public Map<Backup, LoginSecret> getBackups() {
        return Collections.unmodifiableMap(backups);
    }

    public String getBuildDay() {
        return buildDay;
    }

    public String getValuationLevel() {
        return valuationLevel;
    }

    /**
     * Any path that is not a directory, including one that does not exist, goes to addBackupFile.
     * That method throws if the path is not an existing file.
     */
    private void addPath(File pathToAdd, LoginSecret secret) throws IOException {
        if(pathToAdd.isDirectory()) {
            addDirectory(pathToAdd, secret);
        }
        else {
            addBackupFile(pathToAdd, secret);
        }
    }

    private void addDirectory(File directory, LoginSecret secret) throws IOException {
        if(!directory.isDirectory()) {
            throw new LNIOException(UIText.textDE("Die angegebene Datei ist kein Verzeichnis: '%1'!").param("%1", Text.safeValueOf(directory.getName())).build());
        }
        // Only backup files lying directly in this directory are added. Deeper levels are reached
        // only through the one subdirectory chosen below.
        File[] backupFiles = directory.listFiles(BACKUP_FILE_FILTER);
        for(File backupFile : backupFiles) {
            addBackupFile(backupFile, secret);
        }
        File[] subDirectories = directory.listFiles(DIRECTORY_FILTER);
        if(subDirectories.length > 0) {
            // only use the most recently modified sub directory
            Arrays.sort(subDirectories, modifiedTimeComparator);
            // Recursing through addPath repeats the same rule in the chosen subdirectory, so only
            // one branch of the tree is walked, always the most recently modified one.
            addPath(subDirectories[subDirectories.length-1], secret);
        }
    }

    /**
     * The checks run in this order: an existing file, then the extension, then the secret. So a
     * null secret causes an error only when an actual backup file is reached.
     */
    private void addBackupFile(File backupFile, LoginSecret secret) throws IOException {
        if(!backupFile.isFile()) {
            throw new LNIOException(UIText.textDE("Die angegebene Datei ist nicht vorhanden: '%1'!").param("%1", Text.safeValueOf(backupFile.getName())).build());
        }
        if(!backupFile.getName().endsWith(BACKUP_EXTENSION)) {
            System.out.println("Skipping modelFile: "+backupFile);
            return;
        }
        if(secret == null) {
            throw new LNIOException(UIText.textDE("Kein Kennwort f\u00fcr die Datei: '%1'!").param("%1", Text.safeValueOf(backupFile.getName())).build());
        }
        backups.put(new Backup(backupFile), secret);
    }

    public static class Backup implements Comparable<Backup> {

        private final File file;
        private final ModelKey modelKey;

        /**
         * The model key is the file name without the extension: "model1.lnarc" gives "model1". A
         * name that ModelKey rejects becomes an unchecked RuntimeException.
         */
        Backup(File backupFile) {
            this.file = backupFile;
            String fileName = backupFile.getName();
            String modelKey = fileName.substring(0, fileName.length()-BACKUP_EXTENSION.length());
            try {
                this.modelKey = new ModelKey(modelKey);
            }
            catch (WrongCharacterException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public int compareTo(@NotNull LNBackupDefinitionFile.Backup backup) {
            return file.compareTo(backup.file);
        }

        public File getFile() {
            return file;
        }

        @Override
        public String toString() {
            return file.getAbsolutePath();
        }

        public ModelKey getModelKey() {
            return modelKey;
        }
    }
}

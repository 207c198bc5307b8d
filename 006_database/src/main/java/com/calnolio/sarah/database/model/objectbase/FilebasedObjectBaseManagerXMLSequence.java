/*
 * Backs up and restores the file-based objectbases of the current database as the XML sequence
 * step named ObjectBaseManager. Backup writes one snapshot per registered holder under the
 * objectbases folder, named by the holder's sub-path. When the Youniversal apps component runs,
 * backup also writes one snapshot per app objectbase and lists each app path in an
 * ObjectBaseManager XML file. Restore reads the same files back. Holder snapshots go to the
 * directory the life-cycle manager computes, while app snapshots are located through the XML list
 * and path-checked before being written below the apps' base directory.
 */
package com.calnolio.sarah.database.model.objectbase;

import com.calnolio.actor.objectbase.ObjectbaseActor;
import com.calnolio.base.io.JdkIoBridge;
import com.calnolio.base.io.particle.ParticleTunnels;
import com.calnolio.base.io.particle.RParticleTunnel;
import com.calnolio.base.io.particle.WParticleTunnel;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.ShallClearDirectoryCallback;
import com.calnolio.file.ShallCreateDirectoryCallback;
import com.calnolio.objectbase.ObjectbaseException;
import com.calnolio.objectbase.ObjectbaseOptions;
import com.calnolio.objectbase.Objectbases;
import com.calnolio.platform.runtime.underthehood.YouniversalAppObjectbase;
import com.calnolio.sarah.database.model.ModelRoot;
import com.calnolio.sarah.server.model.xml.BackupFile;
import com.calnolio.sarah.server.model.xml.DefaultXMLSequence;
import com.calnolio.sarah.server.model.xml.RestoreFile;
import com.calnolio.sarah.server.model.xml.XMLFileReader;
import com.calnolio.sarah.server.model.xml.XMLFileWriter;
import com.calnolio.sarah.server.model.xml.XMLSequence;
import com.calnolio.sarah.server.youniversal_apps.YouniversalAppsComponent;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;
import ln.imdb.DatabaseAccess;
import ln.imdb.TimeoutException;
import ln.xml.LNElement;

/**
 * Backups and restores filebased objectbases
 */
public final class FilebasedObjectBaseManagerXMLSequence extends DefaultXMLSequence {

    /**
     * Top-level folder inside the backup for every snapshot; backup and restore must use the same
     * name for the files to be found.
     */
    private static final String objectbasesDirName = "objectbases";
    /**
     * Passed as the number of file generations when a restored objectbase is initialized.
     */
    private static final int generationCount = 2;

    public FilebasedObjectBaseManagerXMLSequence() {
        super("ObjectBaseManager");
    }

    @Override
    protected boolean doExecuteRestore(XMLSequence.RestoreContext rc, RestoreFile restoreFile) throws IOException, TimeoutException {
        InternalFileBasedObjectBaseLifeCycleManager lifeCycleManager = ModelRoot.current().getInternalObjectBaseLifeCycleManager();
        for (FileBasedObjectbaseActorHolder holder : lifeCycleManager.getObjectbaseHolders()) {
            File snapshotFile = restoreFile.getFile(objectbasesDirName, holder.getSubPath());
            // A missing holder snapshot is only logged, so restore goes on with the other holders
            // and leaves this holder's directory as it is.
            if (snapshotFile == null) {
                String msg = "found no objectbase file during restore for " + holder.getSubPath();
                Logger.debug((Data) VarChar.valueOf(msg));
                continue;
            }
            restoreObjectbase(snapshotFile, lifeCycleManager.getDatamodelActorPath(holder));
        }

        // App objectbases are restored only when the apps component runs and the backup holds the
        // ObjectBaseManager entry; otherwise this part is skipped and restore still reports
        // success.
        if (YouniversalAppsComponent.isRunning() && restoreFile.containsSubModelKey("ObjectBaseManager")) {
            DirectoryPath baseDirectory = YouniversalAppsComponent.getBaseDirectory(DatabaseAccess.current().getModelKey());
            try (XMLFileReader xfr = new XMLFileReader(restoreFile, "ObjectBaseManager")) {
                xfr.load();
                for (LNElement element : (List<LNElement>) (List) xfr.getRootElement().getChildren("YouniversalAppObjectbase")) {
                    String directoryPath = element.getAttribute("directoryPath");
                    assert directoryPath != null;
                    // The path comes from backup content, so it must stay below the base
                    // directory; unlike a missing holder snapshot, a bad path or a missing app
                    // snapshot aborts the restore.
                    if (!isRelativeSubPath(directoryPath)) {
                        throw new IllegalStateException("Invalid objectbase directory path '" + directoryPath + "'!");
                    }
                    File snapshotFile = restoreFile.getFile(objectbasesDirName, directoryPath);
                    if (snapshotFile == null) {
                        throw new IllegalStateException("No objectbase snapshot found at '" + directoryPath + "'!");
                    }
                    restoreObjectbase(snapshotFile, baseDirectory.directoryPathOf(directoryPath));
                }
            }
        }

        return true;
    }

    @Override
    protected boolean doExecuteBackup(XMLSequence.BackupContext backupContext, BackupFile backupFile) throws IOException {
        for (FileBasedObjectbaseActorHolder holder : ModelRoot.current().getInternalObjectBaseLifeCycleManager().getObjectbaseHolders()) {
            // Each registered holder must have a running actor, because requireNonNull throws
            // otherwise; the snapshot is taken from that live actor, not copied from its files.
            backupObjectbase(backupFile, holder.getSubPath(), Objects.requireNonNull(holder.getRunningObjectbaseActor()));
        }

        if (YouniversalAppsComponent.isRunning()) {
            // The list lets restore find the app snapshots, since their names cannot be derived
            // from the registered holders.
            XMLFileWriter xfw = backupFile.getXMLFileWriter("ObjectBaseManager");
            xfw.setVersionID("1.0");
            Iterable<YouniversalAppObjectbase> apps = (Iterable<YouniversalAppObjectbase>) (Iterable) YouniversalAppsComponent.getInstance().getObjectbasePathsForModelKey(DatabaseAccess.current().getModelKey());
            for (YouniversalAppObjectbase app : apps) {
                String path = app.getSubPath().toString();
                backupObjectbase(backupFile, path, app.getRunningActor());

                LNElement lnElement = new LNElement("YouniversalAppObjectbase");
                lnElement.setAttribute("directoryPath", path);
                xfw.getRootElement().addChild(lnElement);
            }
            xfw.close();
        }
        return true;
    }

    /**
     * Rejects paths that are invalid, rooted, start with a slash or backslash, or contain a ".."
     * segment. For example "apps/a" passes, while "\\x" and "a\\..\\b" fail. Both separators are
     * checked by hand because Paths applies only the rules of the running platform.
     */
    private static boolean isRelativeSubPath(String subPath) {
        try {
            if (Paths.get(subPath).getRoot() != null) {
                return false;
            }
        } catch (InvalidPathException e) {
            return false;
        }
        if (subPath.startsWith("/") || subPath.startsWith("\\")) {
            return false;
        }
        for (String segment : subPath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    private void restoreObjectbase(File objectbaseFile, DirectoryPath targetDirectory) throws IOException {
        // Restore runs in three steps: replay the snapshot stream into the target directory,
        // create the directory if absent, and clear old content first. The objectbase is closed
        // right after initialization, so restore leaves no objectbase open.
        try (RParticleTunnel tunnel = ParticleTunnels.read(JdkIoBridge.asYdkRByteTunnel(Files.newInputStream(objectbaseFile.toPath()), "objectbase input stream"))) {
            ObjectbaseOptions options = ObjectbaseOptions.of()
                    .shallCreateDirectoryCallback(ShallCreateDirectoryCallback.CREATE)
                    .shallClearDirectoryCallback(ShallClearDirectoryCallback.CLEAR)
                    .numberOfFileGenerations(generationCount);
            Objectbases.initFileBasedFromTunnel(targetDirectory, options, tunnel).close();
        } catch (InterruptedException | ObjectbaseException e) {
            // Interruption and objectbase errors are wrapped so both methods keep the IOException
            // signature of the sequence.
            throw new IOException("Could not restore objectbases", e);
        }
    }

    private void backupObjectbase(BackupFile backupFile, String filename, ObjectbaseActor actor) throws IOException {
        try (OutputStream fileStream = backupFile.addFile(objectbasesDirName, filename)) {
            // The nested try-with-resources closes the tunnel before the backup entry stream it
            // writes into.
            try (WParticleTunnel tunnel = ParticleTunnels.write(JdkIoBridge.asYdkWByteTunnel(fileStream, "backup objectbase stream"))) {
                actor.createSnapshot(tunnel);
            }
        } catch (InterruptedException | ObjectbaseException e) {
            throw new IOException("Could not backup objectbases", e);
        }
    }

}

/*
 * Saves a new program descriptor and works out which program resources still have to be fetched.
 * saveProgramDescriptor writes the incoming stream to a temporary file, parses it and registers it
 * in the installation's new-programs area. It then copies the custom JDK parameters into the
 * shared descriptor temp dir and moves the file there. collectProgramResources then walks the
 * parsed descriptor and returns each resource without a verified local copy. The temp dir comes
 * from CreateTempProgramDescriptorDirStep, whose createTempDir must run first; rollback deletes
 * the new-programs directory if registration produced one.
 */
package com.calnolio.sarah.server.task.update;

import com.calnolio.base.io.bytes.RRandomAccessByteTunnel;
import com.calnolio.file.DirectoryPath;
import com.calnolio.file.FilePath;
import com.calnolio.file.FileTunnels;
import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_update.cleanup.CleanupUtils;
import com.calnolio.lnswmgr_update.util.VerificationException;
import com.calnolio.lnswmgr_update.util.VerificationUtil;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.ProgramResource;
import com.calnolio.sarah.server.misc.CustomJDKParameters;
import com.calnolio.sarah.server.misc.SarahPathes;
import com.calnolio.singleinstance.lock.LockInterruptedException;
import com.calnolio.singleinstance.lock.LockTimeoutException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Set;

import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_io_old.IOService;
import ln.base_io_old.util.filehandling.FileSupport;
import ln.base_log.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates the process of downloading and saving program descriptor.
 */
class DownloadProgramDescriptorStep implements UpdateStep {

    private final CreateTempProgramDescriptorDirStep tempDirStep;
    private ProgramDescriptor programDescriptor;
    /**
     * Set only when registration succeeds. If registration hits a lock exception it stays null,
     * and rollback then has nothing to clean up.
     */
    private DirectoryPath newProgramsDir;

    DownloadProgramDescriptorStep(final CreateTempProgramDescriptorDirStep tempDirStep) {
        this.tempDirStep = tempDirStep;
    }

    @Override public UpdatePhase getUpdatePhase() {
        return UpdatePhase.DOWNLOAD_PROGRAM_DESCRIPTOR;
    }

    @Override public void rollback() {
        try {
            if (newProgramsDir != null) {
                if (newProgramsDir.exists()) {
                    CleanupUtils.deleteNewProgramsDir(newProgramsDir);
                }
            }
        } catch (LockTimeoutException | LockInterruptedException | IOException e) {
            Logger.fatal(UITextBlock.textGlobal("error during cleanup of resources: '%1'")
                                    .param("%1", Text.safeValueOf(e.getMessage()))
                                    .build(),
                         e);
        }
    }

    void saveProgramDescriptor(final InputStream inputStream,
            final String programDescriptorName) throws IOException
    {
        final File tmpProgramDescriptor =
                FileSupport.newTempFile(SarahPathes.getInstance().getTempDir(),
                                        programDescriptorName,
                                        null);
        final Path tmpProgramDescriptorPath = tmpProgramDescriptor.toPath();
        // The stream is written to disk first, so the descriptor is parsed and registered from the
        // same local file.
        IOService.get().copyAndCloseStreams(inputStream,
                                            Files.newOutputStream(tmpProgramDescriptorPath));

        final RRandomAccessByteTunnel t =
                FileTunnels.read(JdkFileBridge.toYdkFilePath(tmpProgramDescriptorPath.toUri()));

        // The parsed descriptor is kept here; collectProgramResources and getProgramDescriptor
        // depend on it, so they are only meaningful after this call.
        programDescriptor = ProgramDescriptor.read(programDescriptorName,
                                                   ProgramPaths.get().resourceVerifierLookup(),
                                                   t);
        try {
            newProgramsDir =
                    CleanupUtils.addProgramDescriptorToNewPrograms(ProgramEnvironment.get().installationDir.name(),
                                                                   JdkFileBridge.toYdkFilePath(tmpProgramDescriptorPath.toUri()),
                                                                   programDescriptorName);
        } catch (LockTimeoutException | LockInterruptedException e) {
            Logger.fatal(UITextBlock.textGlobal("error during copy of the given program descriptor: '%1'")
                                    .param("%1", Text.safeValueOf(e.getMessage()))
                                    .build(),
                         e);
        }

        final Path tempDirPath = tempDirStep.getTempDir();
        CustomJDKParameters.copyCustomizableJDKParameters(tempDirPath);

        // Moved last and with REPLACE_EXISTING, so a file of the same name already in the temp dir
        // is overwritten.
        Files.move(tmpProgramDescriptorPath,
                   tempDirPath.resolve(programDescriptorName),
                   StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Requires saveProgramDescriptor to have run. The LinkedHashSet keeps the descriptor's
     * resource order and drops duplicates.
     */
    Set<ProgramResource> collectProgramResources() {
        final LinkedHashSet<ProgramResource> resourceCollector = new LinkedHashSet<>();
        // Records resources already checked, so a resource listed twice is verified only once.
        final LinkedHashSet<ProgramResource> alreadyAnalyzedResourcesCollector =
                new LinkedHashSet<>();
        collectResources(programDescriptor, resourceCollector, alreadyAnalyzedResourcesCollector);

        return resourceCollector;
    }

    ProgramDescriptor getProgramDescriptor() {
        return programDescriptor;
    }

    /**
     * Example: a descriptor listing A, B, A checks A once and B once. If only B has no valid local
     * copy, the collector ends up holding just B.
     */
    private static void collectResources(final ProgramDescriptor programDescriptor,
            final Set<ProgramResource> collector,
            final Set<ProgramResource> alreadyAnalyzedResourcesCollector)
    {
        for (final ProgramResource programResource : programDescriptor.programResources) {
            if (!alreadyAnalyzedResourcesCollector.contains(programResource)) {
                collectResource(programResource, collector);
                alreadyAnalyzedResourcesCollector.add(programResource);
            }

        }
    }

    private static void collectResource(final ProgramResource resource,
            final Set<ProgramResource> collector)
    {
        try {
            // A local file found under the resource's relative path counts as present only if it
            // matches the descriptor's checksum and length.
            final @Nullable FilePath existingResource = SarahPathes.findExistingProgramResource(resource.relativePath.toString());
            if (existingResource != null) {
                VerificationUtil.checkFile(existingResource, resource.checksum, resource.length);
            } else {
                collector.add(resource);
            }
        } catch (final IOException | VerificationException e) {
            collector.add(resource);
        }
    }
}

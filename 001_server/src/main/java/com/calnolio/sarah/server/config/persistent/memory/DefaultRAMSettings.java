/*
 * Enum of per-program default min, max and relative-max heap values, each fixed once when the enum
 * class is initialised. Every constant but UNKNOWN_PROGRAM gets its RamSettings from
 * DevelopmentService when one is present, passing true only for SERVER, whose app is null. Without
 * that service, loadRamSettings reads the program descriptor instead. UNKNOWN_PROGRAM uses
 * RamSettings.DEFAULT directly, and ClientMemoryConfig uses these values as its fallbacks.
 */
package com.calnolio.sarah.server.config.persistent.memory;

import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.development.DevelopmentService;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramEnvironment;
import com.calnolio.program.ProgramPaths;
import com.calnolio.program.RamSettings;
import com.calnolio.sarah.server.misc.Applications;
import com.calnolio.sarah.server.misc.SarahPathes;

import java.io.IOException;

import ln.base_log.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * Enumeration for default ram values per program
 */
public enum DefaultRAMSettings {
    /**
     * The cast picks the Applications constructor; null marks the server itself, which reads the
     * local descriptor rather than an online one.
     */
    SERVER((Applications) null),
    FINANCIAL_CLIENT(Applications.CALNOLIO_FINANCIAL_CLIENT),
    ADMIN_CLIENT(Applications.CALNOLIO_ADMIN_CLIENT),
    ATC(Applications.CALNOLIO_ATC),
    UNKNOWN_PROGRAM(RamSettings.DEFAULT);

    public final int DEFAULT_MIN_MEMORY;
    public final int DEFAULT_MAX_MEMORY;
    public final int DEFAULT_MAX_RELATIVE_MEMORY;

    DefaultRAMSettings(@Nullable Applications app) {
        this(DevelopmentService.get()
                .map(service -> service.getDefaultRAMSettings(app == null))
                .orElseGet(() -> loadRamSettings(app)));
    }

    /**
     * Copies the three values out of the RamSettings, so later changes to that object do not reach
     * the enum.
     */
    DefaultRAMSettings(RamSettings ramSettings){
        this.DEFAULT_MIN_MEMORY = ramSettings.minHeapSize;
        this.DEFAULT_MAX_MEMORY = ramSettings.maxHeapSize;
        this.DEFAULT_MAX_RELATIVE_MEMORY = ramSettings.maxHeapSizeRel;
    }

    /**
     * With an app, reads that program's online descriptor for the release of the running software.
     * With null, reads the local descriptor at the path given by ProgramEnvironment.
     */
    private static RamSettings loadRamSettings(@Nullable Applications app) {
        try {
            ProgramDescriptor progDesc;
            if (app != null) {
                progDesc = SarahPathes.getOnlineProgramDescriptor(
                        app,
                        VersionService.getSoftwareVersion().toSwReleaseID());
            } else {
                progDesc = ProgramDescriptor.read(ProgramEnvironment.get().programDescriptorPath, ProgramPaths.get().resourceVerifierLookup());
            }
            return progDesc.ramSettings;
        } catch (IOException | RuntimeException ex) {
            Logger.fatal(ex);
            return RamSettings.DEFAULT;
        }
    }
}

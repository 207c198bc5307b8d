package com.calnolio.sarah.server.config.persistent.memory;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.identifiable.server.modelaccess.IllegalUserActionException;
import com.calnolio.program.RamSettings;
import com.calnolio.sarah.server.changeevent.SystemChangeEventInfo;
import com.calnolio.sarah.server.changeevent.parameter.AbsoluteMemoryParameter;
import com.calnolio.sarah.server.changeevent.parameter.RelativeMemoryParameter;
import com.calnolio.sarah.server.misc.SarahPathes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Properties;

import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;

import org.jetbrains.annotations.NotNull;

/**
 * Memory settings of the server and its clients: the physical memory of the computer, the checks of
 * new settings, the heap settings of the server for its next start, and the change events of
 * memory settings. Figures are in MB; a relative maximum is a percentage of the physical memory.
 */
public final class MemoryUtil {

    /**
     * The physical memory of the computer; not valid if it could not be found out, then the figure
     * is the memory the server may use now.
     */
    public static final PhysicalServerRAMHandler MAXIMUM_ABSOLUTE_SERVER_MEMORY_MB = findPhysicalMemory();

    private static final String RAM_SETTINGS_FILE = "server_ram.properties";
    private static final long MEGABYTE = 1024L * 1024L;

    private MemoryUtil() {
    }

    private static PhysicalServerRAMHandler findPhysicalMemory() {
        try {
            java.lang.management.OperatingSystemMXBean bean = ManagementFactory.getOperatingSystemMXBean();
            if (bean instanceof com.sun.management.OperatingSystemMXBean) {
                long bytes = ((com.sun.management.OperatingSystemMXBean) bean).getTotalMemorySize();
                return new PhysicalServerRAMHandler((int) (bytes / MEGABYTE), true);
            }
        } catch (RuntimeException | LinkageError e) {
            // falls back to the heap limit below
        }
        return new PhysicalServerRAMHandler((int) (Runtime.getRuntime().maxMemory() / MEGABYTE), false);
    }

    /**
     * @return the change event of a new absolute memory setting
     */
    @NotNull
    public static SystemChangeEventInfo createMemoryChangeEvent(long userID, int actionID, int memoryInMB) {
        return createMemoryChangeEvent(userID, actionID, memoryInMB, false);
    }

    /**
     * @return the change event of a new memory setting, in MB or, if relative, in percent
     */
    @NotNull
    public static SystemChangeEventInfo createMemoryChangeEvent(long userID, int actionID, int memory, boolean relative) {
        return new SystemChangeEventInfo(userID, (short) 22, -14L, actionID,
                Collections.singleton(relative ? new RelativeMemoryParameter(memory) : new AbsoluteMemoryParameter(memory)));
    }

    /**
     * Checks memory settings of a program.
     *
     * @throws IllegalUserActionException if the minimum is not positive, a relative maximum is no
     *             percentage, or an absolute maximum is below the minimum
     */
    public static void validateMemoryValues(int minMemory, int maxMemory, boolean isMaxMemoryRelative, @NotNull UIText programName) {
        if (minMemory <= 0) {
            throw new IllegalUserActionException(UIText.textDE("Der minimale Arbeitsspeicher für '%1' muss größer als 0 MB sein.")
                    .param("%1", programName).build());
        }
        if (isMaxMemoryRelative ? maxMemory <= 0 || maxMemory > 100 : maxMemory < minMemory) {
            throw new IllegalUserActionException(UIText.textDE("Der maximale Arbeitsspeicher für '%1' ist ungültig.")
                    .param("%1", programName).build());
        }
    }

    /**
     * Checks memory settings of a program that runs on the server's computer.
     *
     * @return the memory the settings take of the computer at most, in MB
     * @throws IllegalUserActionException if the settings are invalid or take more than the computer
     *             has
     */
    public static int validateServerMemoryValues(int minMemory, int maxMemory, boolean isMaxMemoryRelative, @NotNull UIText programName) {
        validateMemoryValues(minMemory, maxMemory, isMaxMemoryRelative, programName);
        int physical = MAXIMUM_ABSOLUTE_SERVER_MEMORY_MB.getPhysicalMaxRamInMB();
        int needed = isMaxMemoryRelative ? (int) ((long) physical * maxMemory / 100L) : maxMemory;
        if (MAXIMUM_ABSOLUTE_SERVER_MEMORY_MB.isValid() && (needed > physical || minMemory > physical)) {
            throw new IllegalUserActionException(UIText.textDE("Der Arbeitsspeicher für '%1' übersteigt den Arbeitsspeicher des Computers (%2 MB).")
                    .param("%1", programName).param("%2", Int32.valueOf(physical)).build());
        }
        return Math.max(needed, minMemory);
    }

    /**
     * @return the heap settings the server starts with next time; the defaults of the server while
     *         none are stored
     */
    @NotNull
    public static RamSettings getServerRAMSettings() throws IOException {
        Path file = settingsFile();
        if (!Files.isRegularFile(file)) {
            return RamSettings.of(DefaultRAMSettings.SERVER.DEFAULT_MIN_MEMORY, DefaultRAMSettings.SERVER.DEFAULT_MAX_MEMORY,
                    DefaultRAMSettings.SERVER.DEFAULT_MAX_RELATIVE_MEMORY);
        }
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        try {
            return RamSettings.of(Integer.parseInt(properties.getProperty("minHeapSize")),
                    Integer.parseInt(properties.getProperty("maxHeapSize")),
                    Integer.parseInt(properties.getProperty("maxHeapSizeRel")));
        } catch (NumberFormatException e) {
            throw new IOException("Invalid heap settings in " + file, e);
        }
    }

    /**
     * Stores the heap settings the server starts with next time.
     *
     * @param necessaryMachineMemory the memory the settings take of the computer at most, in MB
     */
    public static void setServerRAMSettings(@NotNull RamSettings settings, int necessaryMachineMemory) throws IOException {
        Properties properties = new Properties();
        properties.setProperty("minHeapSize", Integer.toString(settings.minHeapSize));
        properties.setProperty("maxHeapSize", Integer.toString(settings.maxHeapSize));
        properties.setProperty("maxHeapSizeRel", Integer.toString(settings.maxHeapSizeRel));
        properties.setProperty("necessaryMachineMemory", Integer.toString(necessaryMachineMemory));
        Path file = settingsFile();
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file)) {
            properties.store(out, "heap settings of the server");
        }
    }

    private static Path settingsFile() {
        return JdkFileBridge.toJdkPath(SarahPathes.getInstance().getRamSettingsDirectory()).resolve(RAM_SETTINGS_FILE);
    }
}

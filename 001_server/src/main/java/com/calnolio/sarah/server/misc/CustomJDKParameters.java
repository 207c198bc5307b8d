package com.calnolio.sarah.server.misc;

import com.calnolio.program.JdkParameter;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import ln.base_data.text.VarChar;
import ln.base_log.Logger;
import ln.base_util.FormatUtil;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Assists in customization of JDK parameters, which can only be read on server
 * startup.
 * <p>
 * This class manages a text file and also may create a new file if necessary.
 * The text file is located in the
 * {@link SarahPathes#getProgramDescriptorDir} directory, and provides a
 * list of JDK parameters in the form
 *
 * <pre>
 * <code>
 * memory1=-Xmx500
 * memory2=-Xms100
 * memory3=-Xms200
 * memoryX=-XX:MaxPermSize=250m
 * </code>
 * </pre>
 *
 */
public final class CustomJDKParameters
{
    /**
     * The filename of the current list of parameters.
     */
    private static final String PARAMETER_FILE_NAME = "CustomizedJDKParameters.ln4";

    /**
     * Gets a list of parameters defined by JdkParameter given in the text file.
     *
     * @return New list of parameters, or no parameters.
     */
    public static List<JdkParameter> getCustomJDKParameters()
    {
        final Path parameterFilePath = getParameterFilePath();
        if (Files.isRegularFile(parameterFilePath))
        {
            try
            {
                // Unparsable lines are dropped. A read error is logged and yields an empty list,
                // the same result as a missing file.
                return Files.readAllLines(parameterFilePath).stream().map(CustomJDKParameters::parseJdkParameter)
                        .filter(Objects::nonNull).collect(Collectors.toList());
            }
            catch (IOException e)
            {
                Logger.fatal(e);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Overwrites the current list with the new list of parameters.
     *
     * @param params
     *            New parameters that should be returned on later call to
     *            {@link #getCustomJDKParameters()}
     * @throws IOException
     */
    public static void setCustomJDKParameters(final List<JdkParameter> params) throws IOException
    {
        // CREATE with TRUNCATE_EXISTING replaces the whole file, writing one "name=value" line per
        // parameter.
        Files.write(getParameterFilePath(), () -> IteratorUtil.getTypeFilterIterator(params.iterator(),
                param -> String.format("%s=%s", param.name, param.value)), StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING);
    }

    /**
     * Replaces possibly existing parameter with the new one. After call
     * {@link #getCustomJDKParameters()} will return a list with parameters
     * sharing the same {@link JdkParameter#name} but using new instance of
     * {@link JdkParameter}
     *
     * @param param
     *            A new parameter which should replace the existing one
     * @throws IOException
     */
    public static void replaceExistingJDKParameter(final JdkParameter param) throws IOException
    {
        // Every entry with the same name is dropped, duplicates included. The new one is appended
        // last, so it moves to the end of the file. The read and the write are separate steps.
        final List<JdkParameter> existingParameters = getCustomJDKParameters();
        final List<JdkParameter> replacingList = new ArrayList<>();
        for (final JdkParameter existingParameter : existingParameters)
        {
            if (!existingParameter.name.equals(param.name))
            {
                replacingList.add(existingParameter);
            }
        }
        replacingList.add(param);

        setCustomJDKParameters(replacingList);
    }

    public static String getServerVMOptionsStatus()
    {
        final StringBuilder str = new StringBuilder();

        appendParameterFileStatus(str);

        str.append("\n");
        appendVmOptions(str);

        str.append("\n");
        appendSystemProperties(str);

        return str.toString();
    }

    /**
     * Copies the customizable JDK parameters file of the current version to the
     * given path if not already existing in the given path.
     *
     * @param targetDirectory Path where JDK parameters file should be stored.
     * @throws IOException If something was wrong while copying.
     */
    public static void copyCustomizableJDKParameters(final Path targetDirectory) throws IOException
    {
        final Path publishJDKParameters = getParameterFilePath();
        final Path targetJDKParameters = targetDirectory.resolve(PARAMETER_FILE_NAME);

        // Nothing is copied if the source file is absent, and an existing target is never
        // overwritten.
        if (!Files.isRegularFile(publishJDKParameters))
        {
            return;
        }
        if (Files.notExists(targetJDKParameters))
        {
            Files.copy(publishJDKParameters, targetJDKParameters);
        }
    }

    /**
     * Sets the initial memory of the Java VM at server startup.
     *
     * @param minHeapSize
     *            Initial memory in megabytes (e.g. 1500 for 1.5(GB)).
     * @throws IOException
     */
    public static void setCustomMinMemory(final int minHeapSize) throws IOException
    {
        // The value is in megabytes, stored under the name "minMem". For example, 1500 gives
        // "-Xms1500m".
        upsertParameter(JdkParameter.of("minMem", "-Xms" + minHeapSize + "m"));
    }

    public static void setCustomMaxMemory(final int maxHeapSize) throws IOException
    {
        // Stored under the name "mem". For example, 4096 gives "-Xmx4096m".
        upsertParameter(JdkParameter.of("mem", "-Xmx" + maxHeapSize + "m"));
    }

    private static void upsertParameter(@NotNull final JdkParameter newParam) throws IOException
    {
        // Works like replaceExistingJDKParameter, but also logs the new value at debug level.
        List<JdkParameter> existingParameters = getCustomJDKParameters();
        List<JdkParameter> loggingList = new ArrayList<>();
        for (final JdkParameter loggingParameter : existingParameters)
        {
            if (!loggingParameter.name.equals(newParam.name))
            {
                loggingList.add(loggingParameter);
            }
        }

        Logger.debug(VarChar
                .valueOf(String.format("Custom parameter '%s' set to value '%s'", newParam.name, newParam.value)));

        loggingList.add(newParam);
        writeParameters(loggingList);
    }

    /**
     * @return The file containing the current list of JDK parameters.
     */
    private static Path getParameterFilePath()
    {
        final SarahPathes pathes = SarahPathes.getInstance();
        // The file sits in the program descriptor directory of the current version, so each
        // version reads its own file.
        return pathes.getProgramDescriptorDir(pathes.getCurrentVersion()).resolve(PARAMETER_FILE_NAME);
    }

    private static void writeParameters(final List<JdkParameter> parameters) throws IOException
    {
        Files.write(CustomJDKParameters.getParameterFilePath(), () -> IteratorUtil.getTypeFilterIterator(parameters.iterator(),
                parameter -> String.format("%s=%s", parameter.name, parameter.value)), StandardOpenOption.CREATE,
                StandardOpenOption.TRUNCATE_EXISTING);
    }

    private static void appendParameterFileStatus(final StringBuilder str)
    {
        final Path path = getParameterFilePath();
        final String absPath = path.toAbsolutePath().toString();
        str.append("[").append(absPath).append("]\n");

        // The underline is two longer than the path to cover the brackets.
        FormatUtil.repeat(str, "=", absPath.length() + 2);
        str.append("\n");

        if (Files.isRegularFile(path))
        {
            for (final JdkParameter param : getCustomJDKParameters())
            {
                str.append("name = '").append(param.name).append("' value = '").append(param.value).append("'\n");
            }
        }
        else
        {
            str.append("file not found\n");
        }
    }

    private static void appendVmOptions(final StringBuilder str)
    {
        str.append("[VM Options]\n");
        str.append("============\n");

        final List<String> vmOptions = getVmOptionArguments();
        // Sorting is allowed because getVmOptionArguments returns a newly built list.
        Collections.sort(vmOptions);
        for (final String arg : vmOptions)
        {
            str.append(arg).append("\n");
        }
    }

    private static void appendSystemProperties(final StringBuilder str)
    {
        str.append("[System Properties]\n");
        str.append("===================\n");
        appendProperties(str, System.getProperties());
    }

    private static void appendProperties(final StringBuilder str, final Properties props)
    {
        // The longest name is found before output so every name is laid out to the same width.
        int nameColumnWidth = 0;
        final List<String> propertyNames = new ArrayList<>(props.stringPropertyNames());
        for (final String name : propertyNames)
        {
            nameColumnWidth = Math.max(nameColumnWidth, name.length());
        }
        Collections.sort(propertyNames);
        for (final String name : propertyNames)
        {
            str.append(FormatUtil.left(name, nameColumnWidth));
            str.append(" = ");
            str.append(props.get(name));
            str.append("\n");
        }
    }

    /**
     * Creates a list with all VM arguments.<br>
     * This list may be shorter than original list of VM arguments, because this
     * method knows that some arguments belong together, for example
     * <code>-Xmx256m</code> will be returned as one String only, whereas the VM
     * options add these as two arguments <code>-Xmx</code> and <code>256m</code>
     * .
     *
     * @return List of VmArguments, each argument starting with a
     *         <code>-</code> sign,
     * possibly followed by more letters without hyphen.
     */
    private static List<String> getVmOptionArguments()
    {
        // A token starting with '-' begins a new argument. Other tokens are appended to it with no
        // separator, and a leading non-dash token starts its own entry. For example, ["-Xmx",
        // "256m", "-ea"] gives ["-Xmx256m", "-ea"].
        final List<String> vmArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();

        final List<String> vmArgumentsList = new ArrayList<>();
        StringBuilder current = null;
        for (final String el : vmArguments)
        {
            if (el.startsWith("-"))
            {
                if (current != null)
                {
                    vmArgumentsList.add(current.toString());
                }
                current = new StringBuilder(el);
            }
            else
            {
                if (current != null)
                {
                    current.append(el);
                }
                else
                {
                    current = new StringBuilder(el);
                }
            }
        }

        if (current != null)
        {
            vmArgumentsList.add(current.toString());
        }
        return vmArgumentsList;
    }

    /**
     * For a given text line, either return <code>null</code>, or return a parsed
     * JdkParameter.
     *
     * @param line The line which should be probed.
     * @return <code>null</code> if nothing found or a new JdkParameter object with
     *         parsed content.
     */
    @Nullable
    private static JdkParameter parseJdkParameter(@Nullable final String line)
    {
        if (line == null)
        {
            return null;
        }
        // Splits at the first '=' only, so the value may hold more. For example,
        // "memoryX=-XX:MaxPermSize=250m" gives name "memoryX" and value "-XX:MaxPermSize=250m".
        // Both parts are trimmed, and an empty name or value drops the line.
        final int index = line.indexOf("=");
        if (index >= 0)
        {
            final String name = line.substring(0, index).trim();
            final String value = line.substring(index + 1).trim();
            if (name.isEmpty())
            {
                return null;
            }
            if (value.isEmpty())
            {
                return null;
            }
            return JdkParameter.of(name, value);
        }
        return null;
    }

    /**
     * Always throws; this class is not meant to be instantiated.
     */
    public CustomJDKParameters()
    {
        // Public, but always throws, so no instance can exist.
        throw new UnsupportedOperationException("No instance necessary.");
    }
}

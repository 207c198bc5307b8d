package com.calnolio.sarah.server.task.taskmanagement.jobs;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.WList;
import com.calnolio.lisa.util.MessageAppender;
import com.calnolio.lisa.util.ProcessExecutor;
import com.calnolio.sarah.shared.autotaskclient.AutoTaskClientException;
import com.calnolio.sarah.shared.autotaskclient.ReturnCode;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Static helpers for starting the auto task client as a separate process; the class holds no
 * state.
 */
public class ATCExecutionUtil {
    private ATCExecutionUtil() {
        // Throwing here keeps the class non-instantiable even through reflection.
        throw new UnsupportedOperationException("not meant to be instantiated!");
    }


    /**
     * Creates a {@link ProcessExecutor} that starts the auto task client locally.
     * <p>
     * The auto task client is started from the module path via the {@code AutoTaskClientStart} class of the
     * assembly module.
     *
     * @param initialJVMOptions JVM options to apply
     * @param taskClientOptions options for the ATC command to apply
     * @param w4mHome           the w4m home passed to the process supplier
     * @param currentDir        the work directory in which the execution is started
     * @return the executer for the command
     * @throws AutoTaskClientException if the command could not be created
     * @see TaskClientProcessSupplier
     */
    @NotNull
    public static synchronized ProcessExecutor createLocalATCExecutor(RList<String> initialJVMOptions,
                                                                      @NotNull RList<String> taskClientOptions,
                                                                      String w4mHome,
                                                                      String currentDir,
                                                                      MessageAppender messageAppender)
            throws AutoTaskClientException {

        // Build the call as "--module <ATC module>/<ATC main class>" so it runs from the module path

        WList<String> optionsWithModule = WList.of();
        // "--module" must directly precede the module/main-class pair, and that pair must precede
        // the client options, because the java launcher passes everything after the main class to
        // the program as arguments.
        optionsWithModule.inject("--module");
        optionsWithModule.inject("assembly_summa_autotaskclient/com.calnolio.assembly.summa.autotaskclient.autoexecute.AutoTaskClientStart");
        optionsWithModule.injectAll(taskClientOptions);
        // The argument order differs from this method's signature: createExecutor takes
        // messageAppender before w4mHome and currentDir.
        return createExecutor(initialJVMOptions, optionsWithModule, messageAppender, w4mHome, currentDir);
    }


    /**
     * Returns the ProcessExecutor for the given options.
     */
    @NotNull
    private static ProcessExecutor createExecutor(RList<String> initialJVMOptions,
                                                  RList<String> taskClientOptions,
                                                  MessageAppender messageAppender,
                                                  String w4mHome,
                                                  String currentDir)
            throws AutoTaskClientException {
        // Only an IOException is translated; callers get an AutoTaskClientException carrying
        // ERROR_STARTING_AUTO_TASK_CLIENT with the cause attached.
        try {
            return new ProcessExecutor(new TaskClientProcessSupplier(initialJVMOptions,
                    taskClientOptions, w4mHome, currentDir), messageAppender);

        } catch (IOException e) {
            throw new AutoTaskClientException("error creating auto task client command", e,
                    ReturnCode.ERROR_STARTING_AUTO_TASK_CLIENT);
        }
    }
}

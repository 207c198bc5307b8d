/*
 * Assembles a RuntimeEnvironment for running an IDEProgram in this client. The constructor takes
 * the project node, file header and script name from the program, and creates one environment
 * configuration plus an access manager built on it. Fluent setters either override defaults (empty
 * process logger, headless dashboard handler) or forward system-variable values into an inner
 * builder. build turns that inner builder into system-variable information, wraps it in dashboard
 * data providers and passes everything, with the shared communication handler, to the
 * RuntimeEnvironment constructor.
 */
package com.calnolio.sarah.client.sections.project;

import com.calnolio.common.ide.dashboard.IDEDashboardDataProvider;
import com.calnolio.common.ide.dashboard.IDEMapDelegatingDataProvider;
import com.calnolio.common.ide.execution.ExecutableIDEExternalAccessManager;
import com.calnolio.common.ide.execution.RuntimeEnvironment;
import com.calnolio.common.ide.execution.configuration.DialogExecutionConfiguration;
import com.calnolio.common.ide.external.EnvironmentConfiguration;
import com.calnolio.common.ide.external.IDECommunicationHandler;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEFileHeader;
import com.calnolio.common.ide.io.IDEProgram;
import com.calnolio.common.ide.nodes.mainclasses.DashboardHandler;
import com.calnolio.common.ide.nodes.mainclasses.FormPanelHandler;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Map;
import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.num.Int32;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;
import ln.base_locale.BaseLocaleManager;

import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.engines.ExecutionEngine;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a builder for {@link RuntimeEnvironment} in a Sarah context. This allows centrally declaring which IO
 * mechanisms are used by the IDE.
 */
public final class RuntimeEnvironmentBuilder
{
    private ProjectNode projectNode;
    private IDEFileHeader fileHeader;

    /**
     * Taken from the registered IDE communication component when the builder is created; there is
     * no setter, so every environment built here uses that component's handler.
     */
    private IDECommunicationHandler communicationHandler = createDefaultCommunicationHandler();
    /**
     * There is no setter for this field, so the form panel handler always stays headless.
     */
    private FormPanelHandler formPanelHandler = FormPanelHandler.HEAD_LESS;
    private ProcessLogger processLogger = ProcessLogger.EMPTY;

    private EnvironmentConfiguration environmentConfiguration;
    private IDEExternalAccessManager externalAccessManager;
    /**
     * The default ignores the program name and yields the headless dashboard handler.
     */
    private DashboardHandlerBuilder dashboardHandlerBuilder = name -> DashboardHandler.HEAD_LESS;

    /**
     * Collects script name, master path, execution UUID, module map and lock-key supplier until
     * build creates the system-variable information.
     */
    private SummaClientSystemVariableInformation.SummaClientSystemVariableInformationBuilder systemVariableInformationBuilder;

    /**
     * The engine and the shutdown hook stay null unless their setters are called, and are handed
     * to RuntimeEnvironment unchanged.
     */
    private ExecutionEngine executionEngine;
    private IDEProgram.ShutdownHook shutdownHook;

    public RuntimeEnvironmentBuilder(IDEProgram program)
    {
        // The configuration must exist before the access manager, which is constructed with it.
        this.environmentConfiguration = new SummaClientEnvironmentConfiguration();
        this.externalAccessManager = new ExecutableIDEExternalAccessManager(environmentConfiguration);
        this.projectNode = program.getProjectNode();
        this.fileHeader = program.getFileHeader();
        // The script name is the program's UI name, formatted with the base locale's data format
        // context and converted to VarChar.
        this.systemVariableInformationBuilder = new SummaClientSystemVariableInformation.SummaClientSystemVariableInformationBuilder()
                .setScriptName((VarChar) VarChar.TYPE.convert((Data) fileHeader.getProgramName().format(BaseLocaleManager.getDataFormatContext())));
    }

    public RuntimeEnvironmentBuilder setProcessLogger(ProcessLogger processLogger)
    {
        this.processLogger = processLogger;
        return this;
    }

    /**
     * Forwarded into the inner builder; it only takes effect when build creates the
     * system-variable information.
     */
    public RuntimeEnvironmentBuilder setMasterPath(URIPath masterPath)
    {
        systemVariableInformationBuilder.setMasterPath(masterPath);
        return this;
    }

    public RuntimeEnvironmentBuilder setExecutionInstanceUUID(UUID executionInstanceUUID)
    {
        systemVariableInformationBuilder.setExecutionInstanceUUID(executionInstanceUUID);
        return this;
    }

    public RuntimeEnvironmentBuilder setDashboardHandler(DashboardHandlerBuilder dashboardHandlerBuilder)
    {
        this.dashboardHandlerBuilder = dashboardHandlerBuilder;
        return this;
    }

    /**
     * Stored as given and later exposed as the IMDB module map of the system-variable information.
     */
    public RuntimeEnvironmentBuilder setModuleMap(@NotNull Map<Name, Int32> moduleMap)
    {
        systemVariableInformationBuilder.setModuleMap(moduleMap);
        return this;
    }

    public RuntimeEnvironmentBuilder setRQLLockKeySupplier(Supplier<Text> rqlLockKeySupplier)
    {
        systemVariableInformationBuilder.setRQLLockKeySupplier(rqlLockKeySupplier);
        return this;
    }

    public RuntimeEnvironmentBuilder setExecutionEngine(ExecutionEngine engine)
    {
        this.executionEngine = engine;
        return this;
    }

    public RuntimeEnvironmentBuilder setShutdownHook(IDEProgram.ShutdownHook shutdownHook)
    {
        this.shutdownHook = shutdownHook;
        return this;
    }

    /**
     * Each call creates a new DialogExecutionConfiguration, data provider and dashboard handler,
     * while the access manager and communication handler are shared by all environments from this
     * builder.
     */
    public RuntimeEnvironment build()
    {
        return new RuntimeEnvironment(externalAccessManager, communicationHandler, new DialogExecutionConfiguration(fileHeader), createDataProvider(),
                dashboardHandlerBuilder.build(fileHeader.getProgramName()), formPanelHandler, processLogger, executionEngine, shutdownHook, false);
    }

    private IDECommunicationHandler createDefaultCommunicationHandler()
    {
        return AbstractIDECommunicationApplicationComponent.getInstance().getIDECommunicationHandler();
    }

    /**
     * The dashboard data provider gets the project node, the access manager's node resolver and
     * freshly built system-variable information, and is then wrapped by the map-delegating
     * provider.
     */
    private DataProvider createDataProvider()
    {
        return new IDEMapDelegatingDataProvider(new IDEDashboardDataProvider(projectNode,
                externalAccessManager.getNodeResolver(), systemVariableInformationBuilder.build()));
    }

    /**
     * Creates the dashboard handler for a program from its UI name; build calls it once per
     * environment.
     */
    @FunctionalInterface
    public interface DashboardHandlerBuilder
    {
        DashboardHandler build(UIName programName);
    }
}

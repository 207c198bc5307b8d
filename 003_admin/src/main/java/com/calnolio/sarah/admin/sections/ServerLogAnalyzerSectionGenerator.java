/*
 * Provides the admin client's server log analyzer section and the list of log files it can open.
 * The supplier takes the server's log file names, filters and labels them, and appends a local
 * administrator log last. It maps a chosen entry to a log source: a local merged source, a stage
 * source for the server's main log, or a log book downloaded from the server as a temporary file.
 * generate builds the analyzer around that supplier and starts it on the main-log source.
 */
package com.calnolio.sarah.admin.sections;

import com.calnolio.lisa.applicationframe.section.Section;
import com.calnolio.lisa.applicationframe.section.SectionClass;
import com.calnolio.lisa.applicationframe.section.SectionGenerator;
import com.calnolio.lisa.applicationframe.section.SectionGeneratorConfig;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.locale.UILocaleNameSupport;
import com.calnolio.lisa.log.LogAnalyzer;
import com.calnolio.lisa.log.LogBook;
import com.calnolio.lisa.log.LogFileItem;
import com.calnolio.lisa.log.LogSourceSupplier;
import com.calnolio.lisa.log.MergingLogSource;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.sarah.admin.LogAnalyzerNavigationController;
import com.calnolio.sarah.client.communication.SarahAccessBridge;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.actor.viewer.StageLogSource;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.admin.AdminSessionPlainServlet;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;
import ln.base_log.LogSource;
import ln.base_log.Logger;

public class ServerLogAnalyzerSectionGenerator implements SectionGenerator {

    /**
     * Holds only the UI context, which is used for error dialogs, the please-wait dialog and file
     * downloads; each listing and each download queries the server again.
     */
    private static final class ServerLogSourceSupplier implements LogSourceSupplier {
        private final UIContext uiContext;

        public ServerLogSourceSupplier(UIContext uiContext) {
            this.uiContext = uiContext;
        }

        @Override
        public List<LogFileItem> getAvailableLogFiles() {
            List<LogFileItem> items = new ArrayList<>();
            try {
                AdminSessionPlainServlet plainServlet = ServletAccess.get(AdminSessionPlainServlet.class);
                // Only names equal to "sarah.lnlog" or starting with "autotaskclient_" are kept,
                // both compared ignoring case, and every other file the server reports is dropped.
                plainServlet
                        .executeGetAvailableLogFiles()
                        .stream()
                        .filter(s -> s.toLowerCase().startsWith("autotaskclient_") || s.equalsIgnoreCase(
                                "sarah.lnlog"))
                        .sorted((s1, s2) -> {
                            // This moves "sarah.lnlog" to the front; every other pair compares
                            // equal, and since Stream.sorted is stable for ordered streams, the
                            // task-client logs keep their server order when the source is ordered.
                            if (s1.equalsIgnoreCase("sarah.lnlog")) {
                                return -1;
                            } else if (s2.equalsIgnoreCase("sarah.lnlog")) {
                                return 1;
                            } else {
                                return 0;
                            }
                        })
                        .map(s -> {
                            if (s.equalsIgnoreCase("sarah.lnlog")) {
                                return new LogFileItem(s, UIText.DE("CalnoLio.Financial OLAP Server"));
                            } else if (s.toLowerCase().startsWith("autotaskclient_")) {
                                // The server name is the rest of the lowercased file name after
                                // the prefix; for example "AutoTaskClient_Main" yields "main" in
                                // the label.
                                String serverName = s.toLowerCase().substring("autotaskclient_".length());
                                return new LogFileItem(s, UIText.textDE("CalnoLio.Auto Task Client '%1'")
                                        .param("%1", VarChar.valueOf(serverName))
                                        .build());
                            } else {
                                return null;
                            }
                        })
                        .filter(Objects::nonNull)
                        .forEach(items::add);
            } catch (ServerAccessException e) {
                // After the error is shown the method still completes, so the list then holds only
                // the local entry added below.
                ServerAccessUIUtil.showErrorMessage(uiContext, e);
            }
            // The local administrator log is appended after the server entries on every call, so
            // the returned list is never empty.
            items.add(new LogFileItem("sam.lnlog", UIText.DE("CalnoLio.Server Administrator")));
            return items;
        }

        @Override
        public LogSource retrieveLogSource(LogFileItem item) {
            // The name is lowercased before matching, so "SARAH.LNLOG" selects the same case as
            // "sarah.lnlog"; any other name is downloaded from the server.
            switch (item.getLogFileName().toLowerCase()) {
                case "sam.lnlog":
                    // This combines the local stage log with this process's Logger output under
                    // one administrator label.
                    return new MergingLogSource(StageLogSource.createLocal(), Logger.getLogSource(),
                            UIText.DE("CalnoLio.Server Administrator"));
                case "sarah.lnlog":
                    return new StageLogSource2(uiContext);
                default:
                    return downloadLogBook(item.getLogFileName());
            }
        }

        /**
         * Returns null when the server call fails or the wait dialog reports ExecutionException,
         * so callers of retrieveLogSource must allow for a null source.
         */
        private LogSource downloadLogBook(String logFileName) {
            try {
                AdminSessionPlainServlet plainServlet = ServletAccess.get(AdminSessionPlainServlet.class);
                // The server first returns an ID for the file, and the download service then uses
                // that ID to fetch the content.
                String fileId = plainServlet.executeDownloadLogFile(logFileName);
                return PleaseWaitFactory.showIfNecessary(uiContext, UIText.DE("Lade vom Server..."), () -> {
                    LogBook logBook = new LogBook();
                    try {
                        File file = getAccessBridge().getFileDownloadService().downloadAndSaveToTempFile(uiContext, fileId, 0L, false, true);
                        // The temporary file is deleted right after loading, whether loading
                        // succeeded or not; if deletion fails, it is scheduled for deletion when
                        // the JVM exits.
                        try {
                            logBook.loadFromFile(file);
                        } finally {
                            if (!file.delete()) {
                                file.deleteOnExit();
                            }
                        }
                        // The source name is set only after a successful load, and it uses the
                        // name the server listed.
                        logBook.setSourceName(logFileName);
                        return logBook;
                    } catch (IOException e) {
                        // Download and load failures leave the lambda as an unchecked
                        // IllegalStateException that carries the IOException as its cause.
                        throw new IllegalStateException(e);
                    }
                });
            } catch (ServerAccessException e) {
                ServerAccessUIUtil.showErrorMessage(uiContext, e);
            } catch (ExecutionException e) {
                // This failure is logged as fatal instead of being shown in a dialog, and the
                // method then falls through to return null.
                Logger.fatal(e);
            }
            return null;
        }
    }

    @Override
    public Section generate(SectionGeneratorConfig config, SectionClass sc) {
        // The supplier takes its UI context from the config's UI container, while the initial
        // source below uses the analyzer's own context.
        LogAnalyzer sec = new LogAnalyzer(config, new UILocaleNameSupport(sc.getName()), new ServerLogSourceSupplier(config.getUiContainer().getUIContext()));
        // The initial source matches what the supplier returns for the "sarah.lnlog" entry, which
        // is sorted first in the file list.
        sec.setLogSource(new StageLogSource2(sec.getUIContext()));
        sec.setKey(sc.getKey());
        sec.setHelpID(HelpID.create("ServerLogAnalyzerSection"));
        sec.setSymbol(sc.getSymbol());
        sec.setDividerLocation(250);

        sec.getExplorer().setNavigationController(new LogAnalyzerNavigationController(sec));
        return sec;
    }

    /**
     * This is the same privileged access-bridge lookup as in the configuration section generator,
     * and only downloadLogBook uses it.
     */
    private static SarahAccessBridge getAccessBridge() {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}

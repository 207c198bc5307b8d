/*
 * Stores a model's list of customer program files as an XML config file in that model's customer
 * program database directory. saveCustomerProgramFiles writes every entry together with this
 * installation's id. loadFromConfig reads the entries back and keeps usage permissions only for
 * entries written by the same installation. getConfigFile resolves the path and, before writing,
 * can create the file along with its parent directories.
 */
package com.calnolio.sarah.server.model.customerprogramfile;

import com.calnolio.sarah.server.config.SystemDatabase;
import com.calnolio.sarah.server.config.server.ServerConfig;
import com.calnolio.sarah.shared.config.customerprogram.CustomerProgramFileName;
import com.calnolio.sarah.shared.datamodel.DatabaseCustomerProgramFileContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ln.base_io_old.util.filehandling.FileSupport;
import ln.imdb.string.ModelKey;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class DatabaseCustomerProgramFileConfigHandler {
    public static final String CONFIG_FILE = "customer_program_files.config";

    /**
     * Returns an empty list when the config file does not exist yet, and entries keep the file's
     * order.
     */
    public static List<DatabaseCustomerProgramFileContainer> loadFromConfig(@NotNull ModelKey modelKey) throws IOException {
        List<DatabaseCustomerProgramFileContainer> result = new ArrayList<>();
        File file = getConfigFile(modelKey, false);
        if (file.exists()) {
            LNElement root = XMLUtil.createXMLDocumentGetRoot(new FileInputStream(file), true);
            // The entries are built inside a read access on the system database.
            SystemDatabase.ensureReadAccessOnSystemIMDB(() -> {
                for (LNElement cpFile : (List<LNElement>) (List) root.getChildren("DatabaseCustomerProgramFileContainer")) {
                    String checkSum = XMLUtil.getString(cpFile, "checksum");
                    String filename = XMLUtil.getString(cpFile, "fileName");
                    // An entry stamped by a different installation, such as a config copied from
                    // another server, keeps its file but has both usage permissions forced to
                    // false. Missing permission attributes also default to false.
                    boolean identically = XMLUtil.getString(cpFile, "originatingServerID")
                            .equals(ServerConfig.getInstance().getInstallationId().stringValue());
                    boolean serverAllowed = identically && XMLUtil.getBoolean(cpFile, "useCaseServerAllowed", false);
                    boolean clientAllowed = identically && XMLUtil.getBoolean(cpFile, "useCaseClientAllowed", false);
                    // The stored view name is paired with a unique file name derived from the name
                    // and the checksum.
                    result.add(new DatabaseCustomerProgramFileContainer(new CustomerProgramFileName(filename, CustomerProgramFileName.uniqueFileNameFromDigest(filename, checkSum)), checkSum, serverAllowed, clientAllowed));
                }
            });
        }
        return result;
    }


    /**
     * Replaces the whole config file with the given list; an empty list writes a root element with
     * no entries.
     */
    public static void saveCustomerProgramFiles(ModelKey modelKey, List<DatabaseCustomerProgramFileContainer> customerProgramFile) throws IOException {
        LNElement root = new LNElement("ConfigRootElement");
        for (DatabaseCustomerProgramFileContainer file : customerProgramFile) {
            LNElement element = new LNElement("DatabaseCustomerProgramFileContainer");
            element.setAttribute("checksum", file.getCheckSum());
            element.setAttribute("fileName", file.getFileName().getViewFileName());
            element.setAttribute("useCaseServerAllowed", XMLUtil.toString(file.isUseCaseServerAllowed()));
            element.setAttribute("useCaseClientAllowed", XMLUtil.toString(file.isUseCaseClientAllowed()));
            element.setAttribute("originatingServerID", ServerConfig.getInstance().getInstallationId().stringValue());
            root.addChild(element);
        }
        XMLUtil.flushDocument(root, new FileOutputStream(getConfigFile(modelKey, true)), true);
    }

    @NotNull
    public static File getConfigFile(@NotNull ModelKey modelKey, boolean createIfNotExists) throws IOException {
        File customerProgramDatabaseDir = ServerConfig.getInstance().getDirectoriesConfig().getCustomerProgramDatabaseDir(modelKey);
        File file = new File(customerProgramDatabaseDir, CONFIG_FILE);
        // Without createIfNotExists the returned file may not exist, which is why loadFromConfig
        // checks for it.
        if (!createIfNotExists || file.exists()) {
            return file;
        }
        FileSupport.createFileWithParentStructure(file);
        return file;
    }
}

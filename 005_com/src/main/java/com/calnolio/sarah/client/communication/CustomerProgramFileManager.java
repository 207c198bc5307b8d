package com.calnolio.sarah.client.communication;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.sarah.client.communication.framework.ServerAccessUIUtil;
import com.calnolio.sarah.client.communication.framework.servlet.ServletAccess;
import com.calnolio.sarah.shared.communication.framework.ServerAccessException;
import com.calnolio.sarah.shared.communication.servlet.plain.GeneralSessionPlainServlet;
import com.calnolio.sarah.shared.config.customerprogram.CustomerProgramFileName;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AccessController;
import java.security.PrivilegedAction;

import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps local copies of the customer program files of the server in a folder of the temporary directory, one
 * folder per checksum, so a file is downloaded only once as long as it does not change.
 */
public class CustomerProgramFileManager
{
    private static final Path CACHE_DIRECTORY = Path.of(System.getProperty("java.io.tmpdir"), "sarah-customerprogramfiles");

    /**
     * Not meant to be instantiated.
     */
    private CustomerProgramFileManager()
    {
        throw new IllegalStateException("snh: Not meant to be instantiated.");
    }

    /**
     * Returns the local copy of the file, downloading it first unless a copy with the same checksum is there.
     *
     * @param original whether the file as uploaded is wanted rather than the one the server prepared from it.
     * @return the local copy, {@code null} if it could not be downloaded (the user is told why).
     */
    @Nullable
    public static File synchronouslyDownloadOneFileIfNecessary(@NotNull UIContext uiContext, @NotNull CustomerProgramFileName fileName,
        @Nullable String checkSum, boolean original)
    {
        Path directory = CACHE_DIRECTORY.resolve((checkSum == null ? "unknown" : checkSum) + (original ? "-original" : ""));
        File file = directory.resolve(fileName.getUniqueFileName()).toFile();
        if (checkSum != null && file.isFile())
        {
            return file;
        }
        try
        {
            Files.createDirectories(directory);
            String downloadKey = ServletAccess.get(GeneralSessionPlainServlet.class).executeGetCustomerProgramFile(fileName, original);
            getAccessBridge().getFileDownloadService().downloadFromServerSynchronously(uiContext, downloadKey, file, false);
            return file;
        }
        catch (ServerAccessException e)
        {
            ServerAccessUIUtil.showErrorMessage(uiContext, e);
        }
        catch (IOException e)
        {
            LNExceptionDialogCreator.newDialog(uiContext)
                .withTitle(UIText.DE("Fehler beim Laden der Datei"))
                .withMessage(LNException.getMessageDataFrom(e))
                .withThrowable(e)
                .show();
        }
        // a partly written file must not count as a copy
        if (file.isFile() && !file.delete())
        {
            file.deleteOnExit();
        }
        return null;
    }

    private static SarahAccessBridge getAccessBridge()
    {
        return AccessController.doPrivileged((PrivilegedAction<SarahAccessBridge>) SarahAccessBridge::getInstance);
    }
}

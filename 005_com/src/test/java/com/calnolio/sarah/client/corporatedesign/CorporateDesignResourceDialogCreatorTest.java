/*
 * Checks what CorporateDesignResourceDialogCreator hands on without opening a dialog. With the
 * working folder set to a temp folder and the design resource and help managers running, the test
 * builds the creator by reflection and sets its private selectedFile to a .jpg that holds text. It
 * then calls the private getResultFile, which must return null. The application is disposed and
 * the old paths are set back in finally.
 */
package com.calnolio.sarah.client.corporatedesign;

import static org.junit.jupiter.api.Assertions.assertNull;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.sarah.client.help.SarahClientHelpManager;
import com.calnolio.sarah.shared.workspace.NodeIDs;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import ln.application.Application;
import ln.application.ApplicationPaths;
import ln.modeling.node.NodeID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file that the dialog "Element anlegen" of a corporate design image hands to its caller.
 */
class CorporateDesignResourceDialogCreatorTest {

    @TempDir
    Path tempDir;

    /** A JPEG file that is no image cannot be converted to PNG: no file is handed on. */
    @Test
    void imageThatCannotBeReadGivesNoFile() throws Exception {
        // Kept so that finally can put back the global paths.
        ApplicationPaths oldPaths = Application.getApplicationPaths();
        // Overrides only the working folder, so any file the components write there goes to the
        // temp folder.
        Application.setApplicationPaths(new ApplicationPaths() {
            @Override
            public File getWorkingDir() {
                return tempDir.toFile();
            }
        });
        Application.runWith(CorporateDesignResourceManager.createApplicationComponentBuilder(), SarahClientHelpManager.createApplicationComponentBuilder());
        try {
            // Reflection reaches the declared constructor whatever its access; the UI context is
            // null because no dialog is shown.
            Constructor<CorporateDesignResourceDialogCreator> constructor = CorporateDesignResourceDialogCreator.class
                    .getDeclaredConstructor(UIContext.class, NodeID.class);
            constructor.setAccessible(true);
            CorporateDesignResourceDialogCreator creator = constructor.newInstance(null, NodeIDs.CORPORATE_DESIGN_IMAGE);
            Field selectedFile = CorporateDesignResourceDialogCreator.class.getDeclaredField("selectedFile");
            selectedFile.setAccessible(true);
            // The file has a .jpg name but text content, so reading it as an image fails.
            selectedFile.set(creator, Files.writeString(tempDir.resolve("Logo.jpg"), "kein Bild").toFile());
            Method getResultFile = CorporateDesignResourceDialogCreator.class.getDeclaredMethod("getResultFile");
            getResultFile.setAccessible(true);

            // Null shows that no file, neither the original nor a converted one, is handed on.
            assertNull(getResultFile.invoke(creator));
        } finally {
            // The application is disposed before the paths it ran with are replaced.
            Application.dispose();
            Application.setApplicationPaths(oldPaths);
        }
    }
}

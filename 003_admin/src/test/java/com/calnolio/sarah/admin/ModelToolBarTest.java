/*
 * Builds ModelToolBar's private nested FileListSupplier through reflection and checks what it
 * reports for a list of dropped files. The database name comes from the first file, the import
 * files are the same list instance, and no existing database is replaced.
 */
package com.calnolio.sarah.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.calnolio.sarah.admin.database.DatabaseUserActions.ImportDatabaseAction.AutoImportFileSupplier;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Files dropped on the database explorer are imported under the first file's name, cut at its last dot.
 */
class ModelToolBarTest {

    private static AutoImportFileSupplier dropped(List<File> files) throws Exception {
        // The nested class is reached by its binary name with a $ separator, and its List
        // constructor is opened with setAccessible.
        Constructor<?> constructor = Class.forName(ModelToolBar.class.getName() + "$FileListSupplier")
            .getDeclaredConstructor(List.class);
        constructor.setAccessible(true);
        return (AutoImportFileSupplier) constructor.newInstance(files);
    }

    @Test
    void droppedFilesAreImportedUnderTheFirstNameWithoutReplacingADatabase() throws Exception {
        List<File> files = List.of(new File("/tmp/sales.q1.lnarc"), new File("/tmp/other.jar"));
        AutoImportFileSupplier supplier = dropped(files);
        // Only the last dot cuts, so sales.q1.lnarc gives sales.q1; the second file has no effect
        // on the name.
        assertEquals("sales.q1", supplier.getSingleDatabaseName());
        assertSame(files, supplier.getAutoImportFiles());
        assertFalse(supplier.deleteSingleExistingDatabase());

        // A file name without a dot is kept whole.
        assertEquals("model", dropped(List.of(new File("/tmp/model"))).getSingleDatabaseName());
    }
}

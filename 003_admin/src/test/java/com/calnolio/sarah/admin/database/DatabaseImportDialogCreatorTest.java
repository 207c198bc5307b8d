/*
 * Checks stripExtension on three paths: the part after the last dot is dropped, and a name without
 * a dot stays whole. A name with a space and a second dot is compared with ValidString.makeValid
 * of the whole name without its last extension.
 */
package com.calnolio.sarah.admin.database;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import ln.imdb.string.ValidString;

import org.junit.jupiter.api.Test;

/**
 * The import dialog proposes the database name from the chosen archive or folder.
 */
class DatabaseImportDialogCreatorTest {

    @Test
    void theNameIsTheArchiveNameWithoutItsLastExtension() {
        assertEquals("backup", DatabaseImportDialogCreator.stripExtension(new File("/data/backup.lnarc")));
        // The expectation goes through makeValid, so this case holds only while stripExtension
        // applies the same cleaning.
        assertEquals(ValidString.makeValid("sales q1.2024"),
            DatabaseImportDialogCreator.stripExtension(new File("/data/sales q1.2024.lnarc")));
        assertEquals("model", DatabaseImportDialogCreator.stripExtension(new File("/data/model")));
    }
}

/*
 * Builds a config from a hand-written "DeviantYear" element, exports it, imports the export into a
 * second config and checks only the second config's description; all of this runs inside one write
 * access.
 */
package com.calnolio.sarah.database.model.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ln.imdb.ModuleIMDB;
import ln.imdb.WriteAccess;
import ln.imdb.string.ModelKey;
import ln.xml.LNElement;

import org.junit.jupiter.api.Test;

/**
 * The period model's XML export writes each deviant year config as a "DeviantYear" element, and
 * the import builds the config back from it.
 */
class PersistentDeviantYearConfigTest
{
    @Test
    void theDescriptionSurvivesExportAndImport() throws Exception
    {
        ModuleIMDB imdb = new ModuleIMDB(new ModelKey("PersistentDeviantYearConfigTest"), ModuleIMDB.BASE_MODULE_ID, null);
        String description = imdb.executeParallelAndWait(new WriteAccess<String>("export and import")
        {
            @Override
            protected void execute()
            {
                LNElement imported = new LNElement("DeviantYear");
                imported.setAttribute("oid", "1");
                imported.setAttribute("name", "Geschäftsjahr");
                imported.setAttribute("firstMonthOfCalendarYear", "4");
                imported.setAttribute("mnemonic", "GJ");
                imported.setAttribute("description", "April bis März");
                // The exported element, not the hand-written one, feeds the second import, so a
                // description lost on export would give a different value in the assertion below.
                LNElement exported = new PersistentDeviantYearConfig(imported).getXMLElement("DeviantYear");
                setResult(new PersistentDeviantYearConfig(exported).getDescription());
            }
        });
        // The result leaves the write access through setResult and comes back from
        // executeParallelAndWait.
        assertEquals("April bis März", description);
    }
}

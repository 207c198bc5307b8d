/*
 * Signals that loading a database module would need more memory than the server offers, keeping
 * the shortfall in bytes so it can be turned into a localized DatabaseException. Both factory
 * methods pass the same error key and megabyte amount and set this exception as the cause; they
 * differ only in the German user text.
 */
package com.calnolio.sarah.server.modelaccess;

import com.calnolio.lisa.util.UnitNumber;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.text.Text;
import ln.imdb.DatabaseException;
import ln.imdb.module.ModuleKey;
import ln.imdb.string.ModelKey;

public class InsufficientMemoryException extends Exception {

    private static final long bytesPerMegabyte = 1024L * 1024L;
    private final long missingMemory;

    /**
     * Integer division truncates, so 1,572,864 bytes becomes 1 MB and any shortfall under
     * 1,048,576 bytes shows as 0 MB.
     */
    private static UnitNumber toMegabytes(final long bytes) {
        return new UnitNumber(bytes / bytesPerMegabyte, 0, true, "MB");
    }

    /**
     * Package-private, so only code in this package can raise it; the message names the module and
     * the rounded-down shortfall.
     */
    InsufficientMemoryException(final ModuleKey moduleKey, final long missingMemoryInBytes) {
        super("Could not load database '" + moduleKey + "'. It would need " + toMegabytes(missingMemoryInBytes) + " more memory than the server offers.");
        missingMemory = missingMemoryInBytes;
    }

    /**
     * Text for administrators: names the database, states the shortfall in MB and asks to shut
     * down loaded databases or add memory.
     */
    public DatabaseException createDatabaseExceptionForAdmin(final ModelKey modelKey) {
        final UITextBlockGlobalBuilder uiTextBuilder = UITextBlockGlobalBuilder.create();
        uiTextBuilder.append(
                UITextBlock.textDE("Es steht nicht genügend Arbeitsspeicher für das Laden der Datenbank '%1' zur Verfügung. Die Datenbank verbraucht %2 mehr als den zur Verfügung stehenden Arbeitsspeicher.\nBitte fahren Sie geladene Datenbanken herunter oder erhöhen Sie den Arbeitsspeicher des Acme Analytics Backend!")
                        .param("%1", Text.safeValueOf(modelKey.toString())).param("%2", toMegabytes(missingMemory).toData()).build());
        return new DatabaseException(uiTextBuilder.toUITextBlock(), this, "notEnoughMemoryForLoad", toMegabytes(missingMemory));
    }

    /**
     * Text for execution names only the database and asks for more memory; the MB amount still
     * travels as the exception parameter.
     */
    public DatabaseException createDatabaseExceptionForExecution(final ModelKey modelKey) {
        final UITextBlockGlobalBuilder uiTextBuilder = UITextBlockGlobalBuilder.create();
        uiTextBuilder.append(
                UITextBlock.textDE("Es steht nicht genügend Arbeitsspeicher für das Laden der Datenbank '%1' zur Verfügung. Bitte erhöhen Sie den Arbeitsspeicher des Acme Analytics Backend!")
                        .param("%1", Text.safeValueOf(modelKey.toString())).build());
        return new DatabaseException(uiTextBuilder.toUITextBlock(), this, "notEnoughMemoryForLoad", toMegabytes(missingMemory));
    }
}

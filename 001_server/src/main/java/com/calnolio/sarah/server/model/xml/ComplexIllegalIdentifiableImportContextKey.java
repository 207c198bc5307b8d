/*
 * Declares four ImportHandlerKey constants, named after the import handlers they identify.
 */
package com.calnolio.sarah.server.model.xml;

import com.calnolio.identifiable.database.model.util.ImportHandlerKey;

public enum ComplexIllegalIdentifiableImportContextKey implements ImportHandlerKey {
   FORMULA_IMPORT_HANDLER,
   ACCOUNTS_AND_POSITIONS_IMPORT_HANDLER,
   REFERENCE_POSITIONS_IMPORT_HANDLER,
   COUNTER_BOOKING_IMPORT_HANDLER
}

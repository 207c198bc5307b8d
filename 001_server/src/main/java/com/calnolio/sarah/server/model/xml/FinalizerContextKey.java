package com.calnolio.sarah.server.model.xml;

import com.calnolio.identifiable.database.model.util.ImportHandlerKey;

/**
 * these keys make it possible to get objects from the context for a restore or import run
 */
public enum FinalizerContextKey implements ImportHandlerKey {
   /**
    * Each constant is an ImportHandlerKey for one object held in the context.
    */
   LEGACY_VALUE_PERCENTAGE_FOLDER_FINALIZER,
   RULE_VIOLATIONS_LEGACY_IMPORT_FINALIZER,
   AUDIT_TRAIL_LEGACY_HANDLER
}

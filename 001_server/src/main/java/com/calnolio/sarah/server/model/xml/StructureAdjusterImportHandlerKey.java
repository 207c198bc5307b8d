/*
 * An enum of three ImportHandlerKey constants with no data or behaviour.
 */
package com.calnolio.sarah.server.model.xml;

import com.calnolio.identifiable.database.model.util.ImportHandlerKey;

public enum StructureAdjusterImportHandlerKey implements ImportHandlerKey {
    CURRENCY_MODEL_LEGACY,
    OLD_SALDO_SWITCH_LEGACY,
    BALANCE_DELTA_LEGACY;
}

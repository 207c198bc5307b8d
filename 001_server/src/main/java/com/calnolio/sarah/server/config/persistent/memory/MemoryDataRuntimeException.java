/*
 * Unchecked exception, visible only within this package, that passes a Data payload on to
 * LNRuntimeException.
 */
package com.calnolio.sarah.server.config.persistent.memory;

import ln.base_data.Data;
import ln.base_data.exception.LNRuntimeException;

import org.jetbrains.annotations.NotNull;

final class MemoryDataRuntimeException extends LNRuntimeException {

    MemoryDataRuntimeException(@NotNull final Data<?> data) {
        super((Data) data);
    }
}

/*
 * Identifiable that holds attributables of a single dimension type; it exposes an iterator over
 * them, that dimension type and a non-null name as Data.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.identifiable.database.model.Identifiable;
import com.calnolio.sarah.shared.datamodel.attribute.AttributableDimensionType;

import java.util.Iterator;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

public interface AttributableWorkspace extends Identifiable {
    Iterator<? extends Attributable> getAllAttributables();

    AttributableDimensionType getAttributableDimensionType();
    
    @NotNull Data getAttributableWorkspaceName();
}

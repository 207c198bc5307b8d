/*
 * Keeps imported XML elements for persistent attribute value map entries in the XML restore
 * context, keyed by the long read from each element's identifiableOID value.
 */
package com.calnolio.sarah.database.model.attribute;

import com.calnolio.sarah.database.model.xml.XMLRestoreContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeletedAttributeImportStore {

    private DeletedAttributeImportStore() {
        throw new UnsupportedOperationException("snh");
    }

    public static void storePersistentAttributeValueMapEntry(@NotNull LNElement element){
        long oid = XMLUtil.getLong(element, "identifiableOID");
        XMLRestoreContext.putImportObject(oid, element);
    }

    @Nullable
    public static LNElement getPersistentAttributeValueMapEntry(long oid){
        // The stored import object is cast to LNElement, and null is possible when nothing is
        // stored under this OID.
        return (LNElement)XMLRestoreContext.getImportObjectFor(oid);
    }

}

/*
 * Base class for model folders that adds attribute values and a dimension type to the panel data
 * map built by the identifiable folder base class, and writes edited attribute values back through
 * the attribute value model of the current model root. Every constructor forwards its arguments
 * unchanged to the base class. The ways to build a folder are: by name, by copying an existing
 * folder, from XML, or from ImDB log and instance elements. Subclasses must provide
 * createFolderCopy; child folders read from XML are returned as this type.
 */
package com.calnolio.sarah.database.model;

import com.calnolio.changeevent.database.model.ChangeEventOwner;
import com.calnolio.identifiable.database.model.folder.AbstractIdentifiableFolder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.server.model.Sortable;
import com.calnolio.sarah.database.model.attribute.Attributable;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.NameData;
import ln.imdb.persistent.LogConstructorElement;
import ln.imdb.snapshot.api.DefaultObjectGraphMember;
import ln.imdb.snapshot.api.InstanceConstructorElement;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractFolder extends AbstractIdentifiableFolder implements Attributable, ChangeEventOwner, DefaultObjectGraphMember, Sortable<FolderElement> {

    private static int _counterTESTINJECTION = 0;

    /**
     * Creation outside a transaction is not allowed here (false); use the two-argument constructor
     * to allow it.
     */
    protected AbstractFolder(@NotNull NameData name) {
        super(name, false);
    }

    protected AbstractFolder(@NotNull NameData name, boolean allowCreateOutsideTransaction) {
        super(name, allowCreateOutsideTransaction);
    }

    protected AbstractFolder(long objectID, @NotNull NameData name) {
        super(objectID, name);
    }

    protected AbstractFolder(AbstractFolder original) {
        super(original);
    }

    protected AbstractFolder(long objectID, int internalID, @NotNull NameData name) {
        super(objectID, internalID, name);
    }

    protected AbstractFolder(LNElement xmlData) {
        super(xmlData);
    }

    protected AbstractFolder(LNElement xmlData, String idPrefix) {
        super(xmlData, idPrefix);
    }

    /*
     * ==========================================================================
     * ===== Panel Data
     * =======================================================
     * ==========================================================================
     * =====
     */
    @Override
    @NotNull
    public Map<String, Object> getPanelData() {
        Map<String, Object> data;
        try {
            // The map from super is filled in further, so the attribute entries sit next to the
            // base class's own panel keys.
            data = super.getPanelData();
            // The attribute value map is copied into a new HashMap, so later changes to the panel
            // data do not reach the model's own map.
            data.put("attributeValueMap", new HashMap<>(ModelRoot.current().getAttributeValueModel()
                    .getAttributeValueMap(this)));
            // A null dimension type is sent as an empty string, not as null; otherwise the enum
            // constant's name is stored.
            data.put("attributableDimensionType",
                    getAttributableDimensionType() != null ? getAttributableDimensionType().name() : "");
        } catch (UnsupportedOperationException e) {
            // Any UnsupportedOperationException raised while building the data is rethrown as the
            // same instance.
            throw passThroughException(e);
        }
        return data;
    }

    @Override
    public void setPanelData(Map<String, Object> data) {
        // Base class fields are applied before the attribute values taken from the same map.
        super.setPanelData(data);
        @SuppressWarnings({"unchecked", "rawtypes"})
        Map map = (Map) data.get("attributeValueMap");
        // The raw map is handed on without checking its key or value types; this relies on the
        // panel sending back the structure that getPanelData put under "attributeValueMap".
        ModelRoot.current().getAttributeValueModel().updateAttributeValues(this, map);
    }

    @Override
    @NotNull
    public Data getAttributableTypeDescription() {
        // The folder's type is used as its attribute type description; if getType() does not
        // return a Data, this cast throws ClassCastException.
        return (Data) getType();
    }

    @Override
    public long getWorkspaceOID() {
        throw new UnsupportedOperationException("workspaceOID is not needed in Folders!");
    }

    /*
     * ==========================================================================
     * ===== IdentifiableFolder Methods
     * =====================================================
     * ==========================================================================
     * =====
     */
    @Override
    protected abstract AbstractFolder createFolderCopy();

    @Override
    protected AbstractFolder createChildFolderByXMLElement(LNElement folderElement) {
        // Narrows the return type; the cast fails if the base class builds a child that is not an
        // AbstractFolder.
        return (AbstractFolder) super.createChildFolderByXMLElement(folderElement);
    }

    private static UnsupportedOperationException passThroughException(UnsupportedOperationException e) {
        // Returns the exception it was given, so the throw in getPanelData passes on the original
        // exception.
        return e;
    }

    /*
     * ==========================================================================
     * ===== Constructors required by ImDB
     * =========================================
     * ==========================================================================
     * =====
     */
    public AbstractFolder(LogConstructorElement element) {
        super(element);
    }

    public AbstractFolder(InstanceConstructorElement element) {
        super(element);
    }

}
